/*
 * Handles each frame from the second RAW reader of the front dual calibration. The raw plane is
 * copied, written to the calibration directory and converted to IR_0.bmp using the sub sensor's
 * color filter arrangement. The listener then marks the tele image as ready and, if calculation
 * was already requested, clicks the calculate button so the deferred calculation runs.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.media.Image;
import android.media.ImageReader;

import app.camera.Camera2Characteristics;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import app.log.Logger;

import java.nio.ByteBuffer;

class OisVibrateImageListener implements ImageReader.OnImageAvailableListener {
    final CameraAfterSaleFrontDualCalibrationTest test;
    final String cameraId;

    OisVibrateImageListener(final CameraAfterSaleFrontDualCalibrationTest test, String cameraId) {
        this.test = test;
        this.cameraId = cameraId;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public void onImageAvailable(ImageReader reader) {
        Logger.debug("CameraAfterSaleFrontDualCalibrationTest", "onImageAvailable, tele image avaible listener");
        // acquireNextImage returns null when no frame is queued. The reader holds at most three
        // images, so each acquired image must be closed below.
        Image image = reader.acquireNextImage();
        if (image == null) {
            Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onImageAvailable, tele image is null, so return");
            return;
        }

        String cameraDirPath = "/data/engineercamera/front_dual_calibration/";
        String[] mInputFileNames = {"IR_0.raw"};
        String filePath = cameraDirPath + "test_" + mInputFileNames[0];

        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] buf = new byte[buffer.remaining()];
        buffer.get(buf, 0, buf.length);

        // Under androidTest the raw is written to test_IR_0.raw and the event is reported;
        // otherwise it goes straight to IR_0.raw.
        if (EngineerCameraTest.androidTest) {
            EngineerCameraTest.notifyEvent(cameraDirPath, mInputFileNames[0],
                    test.secondWidth, test.secondHeight, "IR_0.bmp");
            CameraUtil.dumpPreview(buf, filePath);
        } else {
            CameraUtil.dumpPreview(buf, cameraDirPath + mInputFileNames[0]);
        }

        int colorFilterArrangement = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(cameraId), 0);
        ImageProcessingUtilJNI.raw2bmp(buf, test.secondWidth, test.secondHeight, colorFilterArrangement, 10, cameraDirPath + "IR_0.bmp", test.errorMsg);
        image.close();
        Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onImageAvailable, tele errMsg: " + test.errorMsg);
        test.teleImageReady = true;
        // The image is saved before this check, so a calculation triggered here finds both the raw
        // and the BMP files in place.
        if (test.calculateRequested) {
            test.calculateButton.performClick();
        }

    }
}
