/*
 * Checks whether camera calibration results stored under /mnt/vendor/persist/camera are present
 * and plausible, returning a boolean from each public check, and most checks first require a
 * CameraConfig feature flag. Files are loaded through readDataChain, which reads a path with
 * EngineerHalHelper and walks a BackupFileInfo chain until some read returns non-null bytes,
 * leaving them in a FrameData holder. A result is then judged by one of four tests: non-empty
 * data, a length within ±3 bytes of a size from CameraUtil, a byte match against an after-sale
 * copy, or an additive EEPROM checksum. The class holds no fields, so every call rereads the
 * files.
 */
package app.calib;

import app.camera.Camera2Characteristics;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;

public class CameraStateVerifier {

    /**
     * Passing needs only the flag and a non-empty read. The size from getRearMwStereoParamsSize is
     * handed to BackupFileInfo, and the length of the data read is not compared with it.
     */
    public static boolean hasRearTripleMwStereoParams() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.new.triple.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearTripleMwStereoParamsExist, config not support");
            return false;
        }
        byte[] array = readBytes("/mnt/vendor/persist/camera/mwStereoParams.bin", CameraUtil.getRearMwStereoParamsSize());
        return array != null && array.length > 0;
    }

    public static boolean isRearWideFlashCalibrateSuccess() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearWideFlashCalibrateSuccess, config not support");
            return false;
        }
        FrameData frameData = getRearCamera2DualLedBytesChain();
        // The null test comes first so .length is never read on null. The length may match either
        // LED size: with a primary size of 1024, lengths 1021 to 1027 pass.
        boolean checkBinSize = frameData.data != null && (isBinSizeWithinTolerance(frameData.data.length, CameraUtil.getLedCalibrationBinSize()) || 
              isBinSizeWithinTolerance(frameData.data.length, CameraUtil.getSecondaryLedCalibrationBinSize()));
        Logger.d("CameraStateVerifyUtils", "isRearWideFlashCalibrateSuccess, byteArray: " + (frameData.data != null ? frameData.data.length : -1) + ", checkBinSize: " + checkBinSize);
        // The length > 0 test also rejects an empty file in the case where an expected size is 3
        // or less, because the tolerance window would then include 0.
        return (frameData.data != null && frameData.data.length > 0 && checkBinSize);
    }

    /**
     * Either OIS flag is enough to go on to the file check, and the result is true when the tele
     * gyro offset file yields at least one byte.
     */
    public static boolean hasTeleGyroOffsetFile() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.ois_still.support") && 
            !CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.camera.ois.new.support")) {
            return false;
        }
        return (isCalibrationFileExist("/mnt/vendor/persist/camera/cam_tele_gyro_offset.txt") || 
            isCalibrationFileExist("/mnt/vendor/persist/camera/cam_tele_gyro_offset.txt"));
    }

    /**
     * Builds a one-link chain with no backup, so the result is whatever EngineerHalHelper returns
     * for this path, which is null when nothing could be read. The length is stored in the
     * BackupFileInfo but is never passed to the read call, so the whole file comes back.
     */
    public static byte[] readBytes(String path, int length) {
        FrameData frameData = new FrameData();
        readDataChain(new BackupFileInfo(path, length), frameData);
        return frameData.data;
    }

    // Reads the file; if nothing could be read, falls back to the chained backup file.
    private static void readDataChain(BackupFileInfo backupFileModel, FrameData frameData) {
        Logger.d("CameraStateVerifyUtils", "readDataInternal, path: " + backupFileModel.srcPath);
        frameData.data = EngineerHalHelper.readVendorFile(backupFileModel.srcPath);
        // Only null moves on to the backup. A non-null empty array ends the chain, so an empty
        // primary file hides a good backup.
        if (frameData.data == null) {
            BackupFileInfo bakFileModel = backupFileModel.backupModel;
            if (bakFileModel != null) {
                readDataChain(bakFileModel, frameData);
            }
        }
    }

    // addressPairs holds hex start/end addresses, two entries per checked range.
    public static boolean checkEepromChecksums(byte[] data, String[] addressPairs) {
        // result starts true and each failing range clears it. The loop still runs to the end, so
        // every bad range is logged, not just the first.
        boolean result = true;

        // An odd number of entries would leave a start address without an end, so the whole check
        // fails. Empty data fails the same way.
        if (addressPairs == null || data == null || addressPairs.length % 2 != 0 || data.length <= 0) {
            Logger.e("CameraStateVerifyUtils", "checkEeprom, eeprom checksum failed.");
            result = false;
        } else {
            // With {"0x00","0x10","0x20","0x30"} the loop runs twice and checks the ranges 0..16
            // and 32..48.
            for (int i = 0; i < addressPairs.length / 2; i++) {
                int startAddress = parseHexAddress(addressPairs[i * 2]);
                int endAddress = parseHexAddress(addressPairs[i * 2 + 1]);
                if (!verifyEepromChecksum(data, startAddress, endAddress)) {
                    Logger.e("CameraStateVerifyUtils", "checkEeprom, eeprom checksum failed. , startAddress: " + startAddress + ", endAddress: " + endAddress);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * A count of zero or less returns false rather than a trivially true match, and
     * isEepromDataMatch depends on this.
     */
    public static boolean compareBytes(byte[] one, byte[] two, int compareCount) {
        if (one == null || two == null || compareCount <= 0) {
            Logger.e("CameraStateVerifyUtils", "compare, byte is null, so return");
            return false;
        }
        if (one.length < compareCount || two.length < compareCount) {
            Logger.e("CameraStateVerifyUtils", "compare, length is smaller than compareCount");
            return false;
        }
        // Stops at the first differing byte and logs its index and both values. Bytes are compared
        // signed, and that is enough for an equality test.
        for (int i = 0; i < compareCount; i++) {
            if (one[i] != two[i]) {
                Logger.d("CameraStateVerifyUtils", "compare, diff one[" + i + "]: " + one[i] + ", two[" + i + "]: " + two[i]);
                return false;
            }
        }
        return true;
    }

    // The byte before endAddress is a valid-flag (must be 1); the byte at endAddress holds the checksum.
    public static boolean verifyEepromChecksum(byte[] data, int startAddress, int endAddress) {
        // A start equal to the end passes this check. With start 0 and end 4, the flag is data[3],
        // the sum covers data[0..2] and the checksum is data[4].
        if (endAddress < startAddress) {
            Logger.e("CameraStateVerifyUtils", "eepromChecksum, endAddress < startAddress.");
            return false;
        }
        if (1 != (data[endAddress - 1] & 255)) {
            Logger.e("CameraStateVerifyUtils", "eepromChecksum, flag is invalid.");
            return false;
        }
        int sum = 0;
        // Each byte is masked to 0..255 before adding, so 0xFF counts as 255 and not -1.
        for (int i = startAddress; i < endAddress - 1; i++) {
            sum += data[i] & 0xFF;
        }
        // % binds tighter than &, so the sum is reduced mod 255 first. For example, bytes 200,
        // 100, 0 sum to 300, and 300 % 255 = 45, so data[end] must hold 45. A stored 255 can never
        // match, since the remainder stays within 0..254.
        return (sum % 255 & 0xFF) == (data[endAddress] & 0xFF);
    }

    public static byte[] getRearDualLedBytes() {
        return loadRearDualLedCalibration().data;
    }

    private static FrameData loadRearDualLedCalibration() {
        // Lookup order is rear_camera_1, then rear_camera_dual_led, then led_cal.cfg. The first
        // path whose read is non-null supplies the data.
        BackupFileInfo rearDualLedCalibrationModel = new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin", 1, new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_dual_led_calibration.bin", 1, new BackupFileInfo("/mnt/vendor/persist/camera/led_cal.cfg", 1)));
        FrameData frameData = new FrameData();
        readDataChain(rearDualLedCalibrationModel, frameData);
        return frameData;
    }

    public static byte[] getRearCamera2DualLedBytes() {
        return getRearCamera2DualLedBytesChain().data;
    }

    private static FrameData getRearCamera2DualLedBytesChain() {
        // The second rear camera's LED file has no backup, so a failed read leaves data null.
        BackupFileInfo backupFileInfo = new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_2_dual_led_calibration.bin", 1);
        FrameData frameData = new FrameData();
        readDataChain(backupFileInfo, frameData);
        return frameData;
    }

    public static int parseHexAddress(String hexAddress) {
        // Removes every lowercase "0x" and parses the rest as base 16, so "0x1F" and "1F" both
        // give 31. An uppercase "0X" is left in place and Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(hexAddress.replace("0x", ""), 16);
    }

    public static boolean isCalibrationBinSizeSuccess(String filePath, int binSize) {
        // A null read gives false. Otherwise only the length is tested, not the contents.
        byte[] byteArr = readBytes(filePath, 1);
        Logger.d("CameraStateVerifyUtils", "isCalibrationBinSizeSuccess, filePath: " + filePath + ", binSize: " + binSize + ", byteArr: " + (byteArr != null ? byteArr.length : -1));
        return byteArr != null && isBinSizeWithinTolerance(byteArr.length, binSize);
    }

    public static boolean isBinSizeWithinTolerance(int fileSize, int expectedSize) {
        int allowableErr = 3;
        Logger.d("CameraStateVerifyUtils", "isCalibrationBinSizeSuccessByByte, fileSize: " + fileSize + ", binSize: " + expectedSize + ", allowable err range: " + allowableErr);
        // The window is inclusive on both ends: an expected size of 100 accepts 97 through 103.
        return expectedSize - allowableErr <= fileSize && expectedSize + allowableErr >= fileSize;
    }

    /**
     * The master, tele and wide AE sync checks share one flag. Each compares its own file's length
     * with its own CameraUtil size.
     */
    public static boolean isAeSyncMasterBinValid() {
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ae.sync.support")) {
            return isCalibrationBinSizeSuccess("/mnt/vendor/persist/camera/master.bin", CameraUtil.getAeSyncMasterBinSize());
        }
        return false;
    }

    public static boolean isAeSyncTeleBinValid() {
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ae.sync.support")) {
            return isCalibrationBinSizeSuccess("/mnt/vendor/persist/camera/tele.bin", CameraUtil.getAeSyncTeleBinSize());
        }
        return false;
    }

    public static boolean isAeSyncWideBinValid() {
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ae.sync.support")) {
            return isCalibrationBinSizeSuccess("/mnt/vendor/persist/camera/wide.bin", CameraUtil.getAeSyncWideBinSize());
        }
        return false;
    }

    /**
     * The first byte is read as unsigned and must equal exactly 1. An empty or unreadable file, or
     * any other first byte, gives false.
     */
    public static boolean isLaserFocusTestPassed() {
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.laser.focus.support")) {
            byte[] data = readBytes("/mnt/vendor/persist/camera/CameraLaserTestResult", 1);
            if (data != null && data.length > 0 && 1 == (data[0] & 255)) {
                return true;
            }
        }
        return false;
    }

    // Compares everything except the trailing 28 bytes.
    public static boolean isEepromDataMatch(byte[] data, byte[] afterSaleData, int expectedLength) {
        boolean result = false;
        if (data != null && afterSaleData != null) {
            Logger.d("CameraStateVerifyUtils", "isEepromSuccess, binArray.length: " + data.length + ", afterSaleBinArray.length: " + afterSaleData.length);
            // Both arrays must have the same length, and that length must equal expectedLength.
            // With 100, only the first 72 bytes are compared. An expectedLength of 28 or less
            // makes the count zero or negative, so compareBytes returns false.
            if (data.length == afterSaleData.length && data.length == expectedLength) {
                Logger.d("CameraStateVerifyUtils", "isEepromSuccess, binArray.length == afterSaleBinArray.length, length: " + expectedLength);
                result = compareBytes(data, afterSaleData, expectedLength - 28);
            }
        }
        Logger.d("CameraStateVerifyUtils", "isEepromSuccess, compare: " + result);
        return result;
    }

    public static boolean isCalibrationFileExist(String filePath) {
        byte[] byteArr = readBytes(filePath, 1);
        // Only a null read logs an error. An empty but readable file returns false with a debug
        // log.
        if (byteArr == null) {
            Logger.e("CameraStateVerifyUtils", "isFileExist, file is exist but not data, file: " + filePath);
            return false;
        } else {
            Logger.d("CameraStateVerifyUtils", "isFileExist, byteArr: " + byteArr.length);
            return byteArr.length > 0;
        }
    }

    public static boolean isFrontDualEepromSuccess() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.front.dual.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isFrontDualEepromSuccess, config not support");
            return false;
        }
        int binSize = CameraUtil.getFrontStereoParamsSize();
        // The calibrated and after-sale front stereo files are both read with the same expected
        // size, and isEepromDataMatch then requires both to have exactly that length.
        return isEepromDataMatch(readBytes("/mnt/vendor/persist/camera/front_dual_calibration/stereoParams.bin", binSize),
                readBytes("/mnt/vendor/persist/camera/frontStereoParams_aftersale.bin", binSize),
                binSize);
    }

    public static boolean isFrontDualStereoParamsExist() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.front.dual.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isFrontDualStereoParamsExist, config not support");
            return false;
        }
        // Unlike isFrontDualEepromSuccess, only a non-empty read is needed here.
        byte[] array = readBytes("/mnt/vendor/persist/camera/front_dual_calibration/stereoParams.bin", CameraUtil.getFrontStereoParamsSize());
        return array != null && array.length > 0;
    }

    public static boolean isRearOisGyroFilesExist() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.ois_still.support") && 
            !CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.new.support")) {
            return false;
        }
        // The checks stop at the first file that yields data, so later files are not read once an
        // earlier one passes.
        return (isCalibrationFileExist("/mnt/vendor/persist/camera/cam_main_gyro_offset.txt") || 
                isCalibrationFileExist("/mnt/vendor/persist/camera/cam_ois_cal_result.bin") || 
                isCalibrationFileExist("/mnt/vendor/persist/camera/mas_calibration.txt") || 
                isCalibrationFileExist("/mnt/vendor/persist/camera/mas_calibration_bak.txt"));
    }

    public static boolean isMicroscopeFlashCalibrateSuccess() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isMicroscopeFlashCalibrateSuccess, config not support");
            return false;
        }
        BackupFileInfo backupFileModel;
        // rear_camera_3 is read only when the camera registered for type 19 is the third rear
        // camera. Every other camera reads rear_camera_4, and neither path has a backup file.
        if (Camera2Characteristics.findCameraIdByType(19) == Camera2Characteristics.getThirdRearCameraId()) {
            backupFileModel = new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_3_dual_led_calibration.bin", 1);
        } else {
            backupFileModel = new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_4_dual_led_calibration.bin", 1);
        }
        FrameData frameData = new FrameData();
        readDataChain(backupFileModel, frameData);
        // Only presence is tested. The length is not checked against the LED bin sizes, unlike the
        // main and wide flash checks.
        return (frameData.data != null && frameData.data.length > 0);
    }

    public static boolean isRearDualEepromSuccess() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearDualEepromSuccess, config not support");
            return false;
        }
        int binSize = CameraUtil.getRearStereoParamsSize();
        // Same test as the front dual check, using the rear stereo file, its after-sale copy and
        // getRearStereoParamsSize.
        return isEepromDataMatch(readBytes("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin", binSize),
                readBytes("/mnt/vendor/persist/camera/stereoParams_aftersale.bin", binSize),
                binSize);
    }

    public static boolean isRearDualStereoParamsExist() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearDualStereoParamsExist, config not support");
            return false;
        }
        // The rear check requires a length within ±3 of the expected size, whereas the front
        // existence check accepts any non-empty file.
        return isCalibrationBinSizeSuccess("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin", CameraUtil.getRearStereoParamsSize());
    }

    public static boolean isRearMainFlashCalibrateSuccess() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.flash.light.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearMainFlashCalibrateSuccess, config not support");
            return false;
        }
        FrameData loadRearDualLedCalibrationModel = loadRearDualLedCalibration();
        // Same acceptance rule as the wide flash check, but the data comes from the three-file
        // chain, so a backup file can satisfy it.
        boolean checkBinSize = loadRearDualLedCalibrationModel.data != null && (isBinSizeWithinTolerance(loadRearDualLedCalibrationModel.data.length, CameraUtil.getLedCalibrationBinSize()) || 
                isBinSizeWithinTolerance(loadRearDualLedCalibrationModel.data.length, CameraUtil.getSecondaryLedCalibrationBinSize()));
        Logger.d("CameraStateVerifyUtils", "isRearMainFlashCalibrateSuccess, byteArray: " + (loadRearDualLedCalibrationModel.data != null ? loadRearDualLedCalibrationModel.data.length : -1) + ", checkBinSize: " + checkBinSize);
        return (loadRearDualLedCalibrationModel.data != null && loadRearDualLedCalibrationModel.data.length > 0 && checkBinSize);
    }

    public static boolean isRearTripleMtEepromSuccess() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.new.triple.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearTripleMtEepromSuccess, config not support");
            return false;
        }
        int binSize = CameraUtil.getRearMtStereoParamsSize();
        // The MT and MW triple checks share the new.triple flag and differ only in their file pair
        // and expected size.
        return isEepromDataMatch(readBytes("/mnt/vendor/persist/camera/mtStereoParams.bin", binSize),
                readBytes("/mnt/vendor/persist/camera/mtStereoParams_aftersale.bin", binSize),
                binSize);
    }

    public static boolean isRearTripleMtStereoParamsExist() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.new.triple.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearTripleMtStereoParamsExist, config not support");
            return false;
        }
        byte[] array = readBytes("/mnt/vendor/persist/camera/mtStereoParams.bin", CameraUtil.getRearMtStereoParamsSize());
        return array != null && array.length > 0;
    }

    public static boolean isRearTripleMwEepromSuccess() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.new.triple.calibrate.support")) {
            Logger.e("CameraStateVerifyUtils", "isRearTripleMwEepromSuccess, config not support");
            return false;
        }
        int binSize = CameraUtil.getRearMwStereoParamsSize();
        return isEepromDataMatch(readBytes("/mnt/vendor/persist/camera/mwStereoParams.bin", binSize),
                readBytes("/mnt/vendor/persist/camera/mwStereoParams_aftersale.bin", binSize),
                binSize);
    }
}
