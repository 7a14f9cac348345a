/*
 * Gathers the results of this device's camera calibration and verification checks into a
 * DetectResult with 49 slots (0 to 48) and serves them to bound clients. collectVerifyResults
 * reads CameraConfig feature flags and runs only the checks for enabled features. Each check reads
 * persisted calibration data through CameraStateVerifier, EngineerHalHelper or CameraUtil and
 * records a slot index, a config key, a US-English title from getLocalizedText and a pass flag.
 * Clients reach the service through the DetectServiceStub returned by onBind, which is built with
 * a reference to this service. callbackList exists only from onCreate until onDestroy, where it is
 * torn down under lock.
 */
package com.oplus.engineercamera.stateverify;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.oplus.engineercamera.R;

import java.util.Locale;

import app.aidl.CameraDetectCallback;
import app.aidl.CameraDetectServiceStub;
import app.aidl.DetectResult;
import app.calib.CameraStateVerifier;
import app.camera.Camera2Characteristics;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;

/**
 * Bound Android service. It keeps no results between calls: each call to collectVerifyResults
 * builds a new DetectResult from the files on disk at that moment.
 */
public class CameraDetectService extends Service {

    static final String TAG = "CameraDetectService";
    /**
     * Monitor that onDestroy holds while it finishes, kills and clears callbackList, so that
     * teardown runs as a single step on this object.
     */
    Object lock = new Object();
    /**
     * Registry of remote CameraDetectCallback listeners. It stays null until onCreate creates it
     * and is set back to null in onDestroy, so code that uses it must run between those two
     * callbacks.
     */
    RemoteCallbackList<CameraDetectCallback> callbackList = null;
    /**
     * Created once per service instance and given this service, so the same stub is returned to
     * every client that binds.
     */
    private final CameraDetectServiceStub binder = new DetectServiceStub(this);

    public CameraDetectService() {
    }

    /**
     * Runs every enabled check in a fixed order and returns the filled DetectResult; slots whose
     * feature is disabled are never set. Some blocks write to the same slot (2, 6, 12, 13), so
     * when several flags are on, the block that runs later overwrites the earlier value. Slot 15,
     * the sensor-count check from CameraUtil.isSameCameraType, is set on every call, whatever the
     * config says. All checks run synchronously on the caller's thread and include file reads.
     */
    final DetectResult collectVerifyResults() {
        Logger.info(TAG, "cameraStateVerify start");
        // Capacity 49 matches the highest index used below, 48, which holds the wide-flash MD5.
        DetectResult results = new DetectResult(49);

        // Rear Main Flash
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.flash.light.calibrate.support")) {
            // Slot 0 records whether the rear main flash calibration succeeded. The slot 47 entry
            // below depends on the same flag, so it also exists only when this feature is enabled.
            results.set(0, "com.oplus.engineercamera.configure.flash.light.calibrate.support", getLocalizedText(R.string.rear_main_flash_calibration_result_title), CameraStateVerifier.isRearMainFlashCalibrateSuccess());
            String md5 = CameraUtil.getRearMainFlashMd5();
            // This call uses a different argument layout: the MD5 text takes the place of the
            // config key, and a bin.md5 label takes the place of the title. A null MD5 is stored
            // as "no_data" and marks the slot failed.
            results.set(47, md5 != null ? md5 : "no_data", "bin.md5.REAR.MAIN.FLASH.BIN", md5 != null);
        }
        // Rear Aux Flash
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support")) {
            // Second rear flash check. It mirrors the main flash pair, using slot 16 for the
            // calibration result and slot 48 for the MD5.
            results.set(16, "com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support", getLocalizedText(R.string.rear_wide_flash_calibration_result_title), CameraStateVerifier.isRearWideFlashCalibrateSuccess());
            String md5 = CameraUtil.getRearWideFlashMd5();
            results.set(48, md5 != null ? md5 : "no_data", "bin.md5.REAR.WIDE.FLASH.BIN", md5 != null);
        }
        // Microscope Flash
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support")) {
            results.set(17, "com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support", getLocalizedText(R.string.microscope_flash_calibration_result_title), CameraStateVerifier.isMicroscopeFlashCalibrateSuccess());
        }
        // Rear main twin cameras
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.calibrate.support")) {
            // The expected stereo parameter length from CameraUtil is used both as the read size
            // and as the comparison length. The persist copy and the after-sale copy are read with
            // that same length.
            int stereoParamsLength = CameraUtil.getStereoParamsLength();
            byte[] persistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin", stereoParamsLength);
            byte[] aftersaleData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/stereoParams_aftersale.bin", stereoParamsLength);
            // Slot 1, the comparison between the persist and after-sale buffers, is recorded only
            // when the dual calibration also writes EEPROM. Slot 2 is recorded whenever dual
            // calibration is enabled.
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.dual.calibrate.write.eeprom.support")) {
                results.set(1, "com.oplus.engineercamera.configure.dual.calibrate.support", getLocalizedText(R.string.camera_dual_check_eeprom_title), CameraStateVerifier.isEepromDataMatch(persistData, aftersaleData, stereoParamsLength));
            }
            // Passes on any non-null, non-empty read; here the length is not compared with
            // stereoParamsLength. The arcsoft dual block further down can overwrite slot 2.
            results.set(2, "com.oplus.engineercamera.configure.dual.calibrate.support", getLocalizedText(R.string.camera_check_persist_stereoparam_title), persistData != null && persistData.length > 0);
        }
        // Rear main eeproms checksum
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.eeprom.checksum.support")) {
            byte[] eepromData = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_camera_eeprom_data.bin");
            // Passes the raw EEPROM dump and the configured checksum address strings to
            // checkEepromChecksums. The four blocks that follow repeat this pattern for other
            // camera positions, each with its own file path, address list key and slot (28 to 33).
            results.set(28, "com.oplus.engineercamera.configure.rear.eeprom.checksum.support", getLocalizedText(R.string.camera_first_rear_eeprom_checksum_title), CameraStateVerifier.checkEepromChecksums(eepromData, CameraConfig.getStringArray("com.oplus.engineercamera.configure.rear.eeprom.checksum.items.address")));
        }
        // Rear aux eeproms checksum
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.eeprom.checksum.support")) {
            byte[] eepromData = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_second_camera_eeprom_data.bin");
            results.set(30, "com.oplus.engineercamera.configure.second.rear.eeprom.checksum.support", getLocalizedText(R.string.camera_second_rear_eeprom_checksum_title), CameraStateVerifier.checkEepromChecksums(eepromData, CameraConfig.getStringArray("com.oplus.engineercamera.configure.second.rear.eeprom.checksum.items.address")));
        }
        // Front main eeproms checksum
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.front.eeprom.checksum.support")) {
            byte[] eepromData = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/front_camera_eeprom_data.bin");
            results.set(29, "com.oplus.engineercamera.configure.front.eeprom.checksum.support", getLocalizedText(R.string.camera_first_front_eeprom_checksum_title), CameraStateVerifier.checkEepromChecksums(eepromData, CameraConfig.getStringArray("com.oplus.engineercamera.configure.front.eeprom.checksum.items.address")));
        }
        // rear third eeproms checksum
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.eeprom.checksum.support")) {
            byte[] eepromData = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_third_camera_eeprom_data.bin");
            results.set(31, "com.oplus.engineercamera.configure.third.rear.eeprom.checksum.support", getLocalizedText(R.string.camera_third_rear_eeprom_checksum_title), CameraStateVerifier.checkEepromChecksums(eepromData, CameraConfig.getStringArray("com.oplus.engineercamera.configure.third.rear.eeprom.checksum.items.address")));
        }
        // rear fourth eeproms checksum
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.support")) {
            byte[] eepromData = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_fourth_camera_eeprom_data.bin");
            results.set(32, "com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.support", getLocalizedText(R.string.camera_fourth_rear_eeprom_checksum_title), CameraStateVerifier.checkEepromChecksums(eepromData, CameraConfig.getStringArray("com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.items.address")));
        }
        // front second eeproms checksum
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.front.eeprom.checksum.support")) {
            byte[] eepromData = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/front_second_camera_eeprom_data.bin");
            results.set(33, "com.oplus.engineercamera.configure.second.front.eeprom.checksum.support", getLocalizedText(R.string.camera_second_front_eeprom_checksum_title), CameraStateVerifier.checkEepromChecksums(eepromData, CameraConfig.getStringArray("com.oplus.engineercamera.configure.second.front.eeprom.checksum.items.address")));
        }
        // arcsoft single dual cameras
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.single.cal.support")) {
            int stereoParamsLength = CameraUtil.getStereoParamsLength();
            byte[] persistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin", stereoParamsLength);
            // A null read from the primary stereoParams path falls back to the calibration output
            // file under a different persist directory. An empty but non-null array does not
            // trigger the fallback and then fails slot 34.
            if (persistData == null) {
                persistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin", stereoParamsLength);
            }
            results.set(34, "com.oplus.engineercamera.configure.arcsoft.dual.single.cal.support", getLocalizedText(R.string.camera_check_persist_stereoparam_title), persistData != null && persistData.length > 0);
        }
        // arcsoft single rear triple
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.triple.single.cal.support")) {
            boolean persistState = false;
            int mwParamsLength = CameraUtil.getMwStereoParamsLength();
            int mtParamsLength = CameraUtil.getMtStereoParamsLength();
            byte[] rmwPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/dual_calibration/rmwStereoParams.bin", mwParamsLength);
            byte[] rmtPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/dual_calibration/rmtStereoParams.bin", mtParamsLength);
            // The fallback depends only on the mw file. When it is missing, both buffers are
            // re-read from the fallback directory, so the mt result also comes from
            // calibrationOutput_wt.bin, even if the primary mt file had been read.
            if (rmwPersistData == null) {
                rmwPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin", mwParamsLength);
                rmtPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_wt.bin", mtParamsLength);
            }

            // Slot 35 passes on any non-empty mw buffer. Slot 36 applies the same test to the mt
            // buffer, using the persistState flag.
            results.set(35, "com.oplus.engineercamera.configure.arcsoft.triple.single.cal.support", getLocalizedText(R.string.camera_rear_triple_mw_check_persist_stereoparam_title), (rmwPersistData == null || rmwPersistData.length <= 0) ? false : true);
            if (rmtPersistData != null && rmtPersistData.length > 0) {
                persistState = true;
            }
            results.set(36, "com.oplus.engineercamera.configure.arcsoft.triple.single.cal.support", getLocalizedText(R.string.camera_rear_triple_mt_check_persist_stereoparam_title), persistState);
        }
        // arcsoft dual cam
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.cal.support")) {
            byte[] persistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin", CameraUtil.getStereoParamsLength());
            // Writes slot 2 as well. When dual.calibrate is also enabled, this result replaces the
            // one written above.
            results.set(2, "com.oplus.engineercamera.configure.arcsoft.dual.cal.support", getLocalizedText(R.string.camera_check_persist_stereoparam_title), persistData != null && persistData.length > 0);
        }
        // arcsoft triple cameras
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.triple.cal.support")) {
            byte[] persistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/dual_calibration/rmwStereoParams.bin", CameraUtil.getMwStereoParamsLength());
            // Writes slot 6, which the new-triple block below overwrites when that feature is also
            // enabled.
            results.set(6, "com.oplus.engineercamera.configure.arcsoft.triple.cal.support", getLocalizedText(R.string.camera_rear_triple_mw_check_persist_stereoparam_title), persistData != null && persistData.length > 0);
        }
        // front main twin cameras
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.front.dual.calibrate.support")) {
            int frontParamsLength = CameraUtil.getFrontStereoParamsLength();
            byte[] persistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/front_dual_calibration/stereoParams.bin", frontParamsLength);
            byte[] aftersaleData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/frontStereoParams_aftersale.bin", frontParamsLength);
            results.set(3, "com.oplus.engineercamera.configure.front.dual.calibrate.support", getLocalizedText(R.string.camera_front_dual_check_eeprom_title), CameraStateVerifier.isEepromDataMatch(persistData, aftersaleData, frontParamsLength));
            results.set(4, "com.oplus.engineercamera.configure.front.dual.calibrate.support", getLocalizedText(R.string.camera_front_dual_check_persist_stereoparam_title), persistData != null && persistData.length > 0);
        }
        // Rear main triple cameras
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.new.triple.calibrate.support")) {
            // Reads the persist and after-sale copies of the mw and mt stereo parameters, each
            // with its own expected length from CameraUtil.
            int mwParamsLength = CameraUtil.getMwStereoParamsLength();
            byte[] rmwPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mwStereoParams.bin", mwParamsLength);
            byte[] rmwAftersaleData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mwStereoParams_aftersale.bin", mwParamsLength);

            int mtParamsLength = CameraUtil.getMtStereoParamsLength();
            byte[] rmtPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mtStereoParams.bin", mtParamsLength);
            byte[] rmtAftersaleData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mtStereoParams_aftersale.bin", mtParamsLength);

            results.set(5, "com.oplus.engineercamera.configure.new.triple.calibrate.support", getLocalizedText(R.string.camera_rear_triple_mw_check_eeprom_title), CameraStateVerifier.isEepromDataMatch(rmwPersistData, rmwAftersaleData, mwParamsLength));
            // Unlike the non-empty checks elsewhere, slots 6 and 8 require the read length to
            // equal the expected length exactly. For example, with an mw length of 4096 and a file
            // read back as 4000 bytes, slot 6 fails, whereas the arcsoft triple check would have
            // passed on the same data.
            results.set(6, "com.oplus.engineercamera.configure.new.triple.calibrate.support", getLocalizedText(R.string.camera_rear_triple_mw_check_persist_stereoparam_title), (rmwPersistData == null || rmwPersistData.length != mwParamsLength) ? false : true);
            results.set(7, "com.oplus.engineercamera.configure.new.triple.calibrate.support", getLocalizedText(R.string.camera_rear_triple_mt_check_eeprom_title), CameraStateVerifier.isEepromDataMatch(rmtPersistData, rmtAftersaleData, mtParamsLength));
            results.set(8, "com.oplus.engineercamera.configure.new.triple.calibrate.support", getLocalizedText(R.string.camera_rear_triple_mt_check_persist_stereoparam_title), (rmtPersistData == null || rmtPersistData.length != mtParamsLength) ? false : true);
        }
        // Rear main efficiency triple cameras
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.efficiency.triple.calibration.support")) {
            // Uses the same files and the same tests as the new-triple block but writes slots 37
            // to 40. With both flags on, each file is read twice.
            int mwParamsLength = CameraUtil.getMwStereoParamsLength();
            byte[] rmwPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mwStereoParams.bin", mwParamsLength);
            byte[] rmwAftersaleData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mwStereoParams_aftersale.bin", mwParamsLength);

            int mtParamsLength = CameraUtil.getMtStereoParamsLength();
            byte[] rmtPersistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mtStereoParams.bin", mtParamsLength);
            byte[] rmtAftersaleData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/mtStereoParams_aftersale.bin", mtParamsLength);

            // All four results are computed before any slot is written; slots 37 and 39 compare
            // the two copies, and slots 38 and 40 require an exact length match.
            boolean dataMatch = CameraStateVerifier.isEepromDataMatch(rmwPersistData, rmwAftersaleData, mwParamsLength);
            boolean persistData = rmwPersistData != null && rmwPersistData.length == mwParamsLength;
            boolean dataMatch1 = CameraStateVerifier.isEepromDataMatch(rmtPersistData, rmtAftersaleData, mtParamsLength);
            boolean persistData1 = rmtPersistData != null && rmtPersistData.length == mtParamsLength;
            results.set(37, "com.oplus.engineercamera.configure.efficiency.triple.calibration.support", getLocalizedText(R.string.camera_rear_triple_mw_check_eeprom_title), dataMatch);
            results.set(38, "com.oplus.engineercamera.configure.efficiency.triple.calibration.support", getLocalizedText(R.string.camera_rear_triple_mw_check_persist_stereoparam_title), persistData);
            results.set(39, "com.oplus.engineercamera.configure.efficiency.triple.calibration.support", getLocalizedText(R.string.camera_rear_triple_mt_check_eeprom_title), dataMatch1);
            results.set(40, "com.oplus.engineercamera.configure.efficiency.triple.calibration.support", getLocalizedText(R.string.camera_rear_triple_mt_check_persist_stereoparam_title), persistData1);
        }
        // AE Sync
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ae.sync.support")) {
            // The three AE sync validity checks run independently and fill slots 9, 10 and 11.
            boolean isAeSyncMasterBinValid = CameraStateVerifier.isAeSyncMasterBinValid();
            boolean isAeSyncWideBinValid = CameraStateVerifier.isAeSyncWideBinValid();
            boolean isAeSyncTeleBinValid = CameraStateVerifier.isAeSyncTeleBinValid();
            results.set(9, "com.oplus.engineercamera.configure.ae.sync.support", getLocalizedText(R.string.camera_ae_sync_master_verify), isAeSyncMasterBinValid);
            results.set(10, "com.oplus.engineercamera.configure.ae.sync.support", getLocalizedText(R.string.camera_ae_sync_wide_verify), isAeSyncWideBinValid);
            results.set(11, "com.oplus.engineercamera.configure.ae.sync.support", getLocalizedText(R.string.camera_ae_sync_tele_verify), isAeSyncTeleBinValid);
        }
        // First rear Ois
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.ois_still.support")) {
            // Slot 12 is driven by ois_still when that flag is set. The ois.new flag is consulted
            // only otherwise, so at most one of the two writes the slot, and each uses its own
            // config key.
            boolean isRearOisFilesExist = CameraStateVerifier.isRearOisGyroFilesExist();
            results.set(12, "com.oplus.engineercamera.configure.rear.ois_still.support", getLocalizedText(R.string.camera_ois_main_still_verify), isRearOisFilesExist);
        } else {
            // Fallback path for slot 12. It runs the same gyro file check but records the ois.new
            // key.
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.new.support")) {
                boolean isRearOisFilesExist = CameraStateVerifier.isRearOisGyroFilesExist();
                results.set(12, "com.oplus.engineercamera.configure.ois.new.support", getLocalizedText(R.string.camera_ois_main_still_verify), isRearOisFilesExist);
            }
        }
        // third ois
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.ois_still.support")) {
            // Slot 13 follows the same either-or pattern as slot 12, using the tele gyro offset
            // file check.
            boolean offsetFileExist = CameraStateVerifier.hasTeleGyroOffsetFile();
            results.set(13, "com.oplus.engineercamera.configure.third.rear.ois_still.support", getLocalizedText(R.string.camera_ois_tele_still_verify), offsetFileExist);
        } else {
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.camera.ois.new.support")) {
                boolean offsetFileExist = CameraStateVerifier.hasTeleGyroOffsetFile();
                results.set(13, "com.oplus.engineercamera.configure.third.rear.camera.ois.new.support", getLocalizedText(R.string.camera_ois_tele_still_verify), offsetFileExist);
            }
        }
        // Laser Focus
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.laser.focus.support")) {
            // Reads one byte of the laser test result file. The check passes only if that byte
            // equals 1. A missing file, an empty file or any other value fails it.
            byte[] diskData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/CameraLaserTestResult", 1);
            boolean laserFocusCaliRet = diskData != null && diskData.length > 0 && diskData[0] == 1;
            results.set(14, "com.oplus.engineercamera.configure.laser.focus.support", getLocalizedText(R.string.camera_laser_focus_verify), laserFocusCaliRet);
        }
        // check sensor
        results.set(15, "com.oplus.engineercamera.configure.check.sensor.total.number.support", getLocalizedText(R.string.camera_check_sensor_total_number_state), CameraUtil.isSameCameraType());
        // polaris dualcam
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.tof.polaris.dual.calibration.support")) {
            // Slot 18 passes on any non-empty read of the TOF stereo parameters, using the
            // TOF-specific expected length.
            byte[] persistData = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/tof/stereoParams.bin", CameraUtil.getTofStereoParamsLength());
            results.set(18, "com.oplus.engineercamera.configure.tof.polaris.dual.calibration.support", getLocalizedText(R.string.camera_check_persist_stereoparam_title), persistData != null && persistData.length > 0);
        }
        // polaris tof
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.tof.polaris.calibration.support")) {
            // Both TOF calibration files are read with the same expected length. Slots 19 and 20
            // each pass on any non-empty read.
            int tofCalLength = CameraUtil.getTofCalibrationLength();
            byte[] persistData1 = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/tof/tof_cal_oplus_a.bin", tofCalLength);
            byte[] persistData2 = CameraStateVerifier.readBytes("/mnt/vendor/persist/camera/tof/tof_cal_oplus_a+b.bin", tofCalLength);
            results.set(19, "com.oplus.engineercamera.configure.tof.polaris.calibration.support", getLocalizedText(R.string.camera_check_persist_tof_cal_a_title), persistData1 != null && persistData1.length > 0);
            results.set(20, "com.oplus.engineercamera.configure.tof.polaris.calibration.support", getLocalizedText(R.string.camera_check_persist_tof_cal_ab_title), persistData2 != null && persistData2.length > 0);
        }
        // WPE UT
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.wpe.ut.support")) {
            // Slot 21 passes when the WPE UT marker file is present, as reported by
            // isCalibrationFileExist; its contents are not inspected here.
            boolean ut = CameraStateVerifier.isCalibrationFileExist("/mnt/vendor/persist/camera/WPE_UT_PASS.dat");
            results.set(21, "com.oplus.engineercamera.configure.wpe.ut.support", getLocalizedText(R.string.camera_wpe_ut_state), ut);
        }
        // Rear camera information
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.camera.info.support")) {
            // The six camera-info blocks from here on all follow one pattern: a presence check on
            // a per-camera info file under the persist camera directory, recorded in slots 22 to
            // 27.
            boolean rearCameraInfo = CameraStateVerifier.isCalibrationFileExist("/mnt/vendor/persist/camera/Rear_camera_info.bin");
            results.set(22, "com.oplus.engineercamera.configure.rear.camera.info.support", getLocalizedText(R.string.camera_rear_sensor_information_file_check), rearCameraInfo);
        }
        // Front camera information
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.front.camera.info.support")) {
            boolean frontCameraInfo = CameraStateVerifier.isCalibrationFileExist("/mnt/vendor/persist/camera/Front_camera_info.bin");
            results.set(23, "com.oplus.engineercamera.configure.front.camera.info.support", getLocalizedText(R.string.camera_front_sensor_information_file_check), frontCameraInfo);
        }
        // Rear second camera information
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.camera.info.support")) {
            boolean secondRearCameraInfo = CameraStateVerifier.isCalibrationFileExist("/mnt/vendor/persist/camera/Rear_second_camera_info.bin");
            results.set(24, "com.oplus.engineercamera.configure.second.rear.camera.info.support", getLocalizedText(R.string.camera_second_rear_sensor_information_file_check), secondRearCameraInfo);
        }
        // Front second camera information
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.front.camera.info.support")) {
            boolean secondFrontCameraInfo = CameraStateVerifier.isCalibrationFileExist("/mnt/vendor/persist/camera/Front_second_camera_info.bin");
            results.set(25, "com.oplus.engineercamera.configure.second.front.camera.info.support", getLocalizedText(R.string.camera_second_front_sensor_information_file_check), secondFrontCameraInfo);
        }
        // third rear camera information
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.camera.info.support")) {
            boolean thirdRearCameraInfo = CameraStateVerifier.isCalibrationFileExist("/mnt/vendor/persist/camera/Rear_third_camera_info.bin");
            results.set(26, "com.oplus.engineercamera.configure.third.rear.camera.info.support", getLocalizedText(R.string.camera_third_rear_sensor_information_file_check), thirdRearCameraInfo);
        }
        // fourth rear camera information
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.fourth.rear.camera.info.support")) {
            boolean fourthRearCameraInfo = CameraStateVerifier.isCalibrationFileExist("/mnt/vendor/persist/camera/Rear_fourth_camera_info.bin");
            results.set(27, "com.oplus.engineercamera.configure.fourth.rear.camera.info.support", getLocalizedText(R.string.camera_fourth_rear_sensor_information_file_check), fourthRearCameraInfo);
        }

        // SerialNumber
        Context serialNumberContext = this.getApplicationContext();
        // The serial number checks below depend on preferences rather than on CameraConfig flags.
        // The application context is used to open the preferences and is passed to each
        // checkSerialNumber call.
        SharedPreferences sharedPreferences = CameraUtil.getSerialNumberPrefs(serialNumberContext);

        // A missing key returns the "serialNumberNotChecked" default, so the check is skipped.
        // Only a stored value other than that marker causes the camera's serial number to be
        // verified.
        if (!"serialNumberNotChecked".equals(sharedPreferences.getString("com.oplus.engineercamera.first.rear.serial.number.information", "serialNumberNotChecked"))) {
            // Verifies the serial number of the camera ID reported by Camera2Characteristics for
            // this position. The five blocks that follow repeat this for other positions, filling
            // slots 42 to 46.
            boolean checkSerialNumberFirstRearCameraId = CameraUtil.checkSerialNumber(Camera2Characteristics.getRearCameraId(), serialNumberContext);
            results.set(41, "com.oplus.engineercamera.configure.first.rear.serial.number.information.support", getLocalizedText(R.string.camera_first_rear_serial_number_information_check), checkSerialNumberFirstRearCameraId);
        }
        if (!"serialNumberNotChecked".equals(sharedPreferences.getString("com.oplus.engineercamera.second.rear.serial.number.information", "serialNumberNotChecked"))) {
            boolean checkSerialNumberSecondRearCameraId = CameraUtil.checkSerialNumber(Camera2Characteristics.getSecondRearCameraId(), serialNumberContext);
            results.set(42, "com.oplus.engineercamera.configure.second.rear.serial.number.information.support", getLocalizedText(R.string.camera_second_rear_serial_number_information_check), checkSerialNumberSecondRearCameraId);
        }
        if (!"serialNumberNotChecked".equals(sharedPreferences.getString("com.oplus.engineercamera.third.rear.serial.number.information", "serialNumberNotChecked"))) {
            boolean checkSerialNumberThirdRearCameraId = CameraUtil.checkSerialNumber(Camera2Characteristics.getThirdRearCameraId(), serialNumberContext);
            results.set(43, "com.oplus.engineercamera.configure.third.rear.serial.number.information.support", getLocalizedText(R.string.camera_third_rear_serial_number_information_check), checkSerialNumberThirdRearCameraId);
        }
        if (!"serialNumberNotChecked".equals(sharedPreferences.getString("com.oplus.engineercamera.fourth.rear.serial.number.information", "serialNumberNotChecked"))) {
            boolean checkSerialNumberFourthRearCameraId = CameraUtil.checkSerialNumber(Camera2Characteristics.getFourthRearCameraId(), serialNumberContext);
            results.set(44, "com.oplus.engineercamera.configure.fourth.rear.serial.number.information.support", getLocalizedText(R.string.camera_fourth_rear_serial_number_information_check), checkSerialNumberFourthRearCameraId);
        }
        if (!"serialNumberNotChecked".equals(sharedPreferences.getString("com.oplus.engineercamera.first.front.serial.number.information", "serialNumberNotChecked"))) {
            boolean checkSerialNumberFrontCameraId = CameraUtil.checkSerialNumber(Camera2Characteristics.getFrontCameraId(), serialNumberContext);
            results.set(45, "com.oplus.engineercamera.configure.first.front.serial.number.information.support", getLocalizedText(R.string.camera_first_front_serial_number_information_check), checkSerialNumberFrontCameraId);
        }
        if (!"serialNumberNotChecked".equals(sharedPreferences.getString("com.oplus.engineercamera.second.front.serial.number.information", "serialNumberNotChecked"))) {
            boolean checkSerialNumberSecondFrontCameraId = CameraUtil.checkSerialNumber(Camera2Characteristics.getSecondFrontCameraId(), serialNumberContext);
            results.set(46, "com.oplus.engineercamera.configure.second.front.serial.number.information.support", getLocalizedText(R.string.camera_second_front_serial_number_information_check), checkSerialNumberSecondFrontCameraId);
        }

        // Slots that no enabled check reached are left as DetectResult created them.
        return results;
    }

    /**
     * Returns the text of a string resource in US English, whatever the device language, so titles
     * are the same on every device.
     */
    public String getLocalizedText(int resource) {
        Context localizedContext = this.getApplicationContext();
        // Works on a copy of the app configuration, so changing its locale does not affect the
        // context that the rest of the app uses.
        Configuration configuration = new Configuration(localizedContext.getResources().getConfiguration());
        Locale defaultLocale = Locale.US;
        // With the locale forced to Locale.US, resources resolve from the US or default-language
        // strings.
        configuration.setLocale(defaultLocale);
        // A new configuration context is created on every call, so collectVerifyResults builds one
        // for each title it writes.
        Context defaultLocaleContext = localizedContext.createConfigurationContext(configuration);
        return defaultLocaleContext.getText(resource).toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        // Every client receives the same stub instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate a started instance after killing it;
        // clients are expected to bind instead.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here rather than at construction, so it exists only for the service's lifetime.
        callbackList = new RemoteCallbackList<>();
        Logger.info(TAG, "onCreate");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Holding lock ensures that the finish, kill and null steps are not interleaved with other
        // code that synchronizes on the same object.
        synchronized (lock) {
            try {
                // Any exception from finishBroadcast is caught and logged, so the teardown in the
                // finally block still runs.
                callbackList.finishBroadcast();
            } catch (Exception e) {
                Logger.error(TAG, "onDestroy, exception: " + e);
            } finally {
                // Kills the list, which unregisters every remaining callback, then drops the
                // reference; callbackList must not be used after onDestroy.
                callbackList.kill();
                callbackList = null;
            }

        }
        Logger.info(TAG, "onDestroy");
    }
}
