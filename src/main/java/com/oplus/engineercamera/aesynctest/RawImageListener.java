/*
 * Handles each RAW frame from the AE sync reader. It copies the pixels, saves a raw dump and a
 * bitmap under /sdcard/camera_ae_sync, and computes an RG average. An average outside
 * owner.rgRange changes the exposure by 1000000 and starts another single capture, so the loop
 * repeats one frame at a time. An in-range average is written, together with serial, exposure and
 * ISO, into a per-camera bin file. That file is saved as a vendor file and sent to the eeprom, and
 * inWritingEeprom is set so AeSyncCaptureCallback can track the write status.
 */
package com.oplus.engineercamera.aesynctest;

import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.media.ImageReader;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.io.File;
import java.nio.ByteBuffer;

import app.camera.Camera2Characteristics;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;

class RawImageListener implements ImageReader.OnImageAvailableListener {
    final CameraAeSyncTest owner;

    RawImageListener(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        String endMessage;
        String eepromMessage;
        String tag = "CameraAeSyncTest";
        Logger.debug(tag, "onImageAvailable, raw image avaible listener");
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            Logger.info(tag, "onImageAvailable, image is null, so return");
            return;
        }
        // A cleared backgroundThread ends processing. The image is still closed, because the
        // reader holds at most 3 images and would stop delivering frames.
        if (owner.backgroundThread == null) {
            Logger.info(tag, "onImageAvailable, activity destroyed, so return");
            image.close();
            return;
        }
        // The plane is copied into rawData so the image can be closed early while the analysis
        // below works on the copy.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        int remaining = buffer.remaining();
        byte[] rawData = new byte[remaining];
        buffer.get(rawData, 0, remaining);
        String rawPath;
        String jpegPath;
        // Each camera type writes to its own file names, so a later camera in the 0, 2, 6 sequence
        // does not overwrite an earlier one's dump.
        if (owner.cameraType == 0) {
            rawPath = "master.raw";
            jpegPath = "master.bmp";
        } else if (owner.cameraType == 2) {
            rawPath = "wide.raw";
            jpegPath = "wide.bmp";
        } else if (owner.cameraType == 6) {
            rawPath = "tele.raw";
            jpegPath = "tele.bmp";
        } else {
            rawPath = "";
            jpegPath = "";
        }
        int colorFilterArrangement = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(owner.cameraId)), 0);
        CameraUtil.dumpPreview(rawData, "/sdcard/camera_ae_sync/" + rawPath);
        ImageProcessingUtilJNI imageProcessingUtilJNI = owner.imageProcessor;
        // frameCount and retryCount are the width and height that onBeforeOpenCamera took from the
        // configured Size, matching the reader's dimensions.
        ImageProcessingUtilJNI.raw2bmp(rawData, owner.frameCount, owner.retryCount, colorFilterArrangement, 10, "/sdcard/camera_ae_sync/" + jpegPath, owner.lastResult);
        image.close();
        CameraCharacteristics cameraCharacteristics = Camera2Characteristics.getCameraCharacteristics(owner.cameraId);
        int sensorArrangement;
        if (cameraCharacteristics != null) {
            sensorArrangement = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT).intValue();
        } else {
            sensorArrangement = 0;
        }
        CameraAeSyncJNI cameraAeSyncJni = owner.syncJni;
        float rgAverage = CameraAeSyncJNI.CalculateRGAverage(rawData, owner.frameCount, owner.retryCount, 64, sensorArrangement);
        owner.runOnUiThread(new AeSyncRgAverageTask(this, rgAverage));
        // The range is open, and an average equal to a bound counts as outside. For example, with
        // a range of {100, 120}, an average of 130 lowers exposureTimeValue by 1000000. An average
        // of exactly 120 matches neither branch, so the same exposure is captured again.
        if (!(rgAverage > owner.rgRange[0] && rgAverage < owner.rgRange[1])) {
            // Outside the target range: step the exposure time and capture again
            if (rgAverage > owner.rgRange[1]) {
                owner.exposureTimeValue -= 1000000;
            } else if (rgAverage < owner.rgRange[0]) {
                owner.exposureTimeValue += 1000000;
            }
            owner.exposureSeekBar.setProgress(owner.exposureTimeValue);
            if (owner.cameraController != null) {
                owner.cameraController.setExposureTime(owner.exposureTimeValue);
                owner.uiHandler.sendEmptyMessage(0);
                // A burst of one keeps each pass to a single frame, and so to one call of this
                // listener.
                owner.cameraController.setCaptureBurstNum(1);
                // The frame came to this reader, not the manager's, so the manager is still in
                // its capture state; back to preview, or the capture below is refused.
                owner.cameraController.setState(1);
                owner.cameraController.takePicture(CameraUtil.getNewJpegPath());
            }
        } else {
            byte[] binData = null;
            int[] eepromTypes = null;
            AeSyncEepromData aeSyncEepromData = new AeSyncEepromData(owner);
            File file = null;
            if (owner.cameraType == 0) {
                aeSyncEepromData.serialNumber = owner.readFileToString("/data/engineercamera/rear_camera_SN.bin");
                file = new File("sdcard/camera_ae_sync/master.bin");
                eepromTypes = new int[]{14};
            } else if (2 == owner.cameraType) {
                aeSyncEepromData.serialNumber = owner.readFileToString("/data/engineercamera/rear_second_camera_SN.bin");
                file = new File("sdcard/camera_ae_sync/wide.bin");
                eepromTypes = new int[]{15};
            } else if (6 == owner.cameraType) {
                aeSyncEepromData.serialNumber = owner.readFileToString("/data/engineercamera/rear_third_camera_SN.bin");
                file = new File("sdcard/camera_ae_sync/tele.bin");
                eepromTypes = new int[]{16};
            }
            // Values are stored as text: an average of 118.7 becomes "118", and an
            // exposureTimeValue of 33000000 becomes "33000".
            aeSyncEepromData.rgAverage = "" + ((int) rgAverage);
            aeSyncEepromData.exposureTime = "" + (owner.exposureTimeValue / 1000);
            aeSyncEepromData.iso = "" + owner.isoValue;
            if (file != null) {
                // A bin left from an earlier run is deleted before the new data is written and
                // read back.
                if (file.exists()) {
                    file.delete();
                }
                owner.writeAllToFile(file.getPath(), aeSyncEepromData);
                binData = CameraUtil.readFileToBytes(file.getPath());
            }
            // binData is null for an unknown camera type or a failed read. Then nothing is sent to
            // the eeprom and inWritingEeprom stays false.
            if (binData != null) {
                EngineerHalHelper.saveVendorFile(file.getName(), binData);
                owner.writeDataToEeprom(eepromTypes);
                // The flag is set after the write request, and AeSyncCaptureCallback clears it
                // when the status reaches 2, 3 or 4.
                owner.inWritingEeprom = true;
                eepromMessage = "onImageAvailable, write eeprom";
            } else {
                eepromMessage = "onImageAvailable, bin is null, save bin to persist error";
            }
            Logger.debug(tag, eepromMessage);
        }
        endMessage = "onImageAvailable, end";
        Logger.info(tag, endMessage);
    }
}
