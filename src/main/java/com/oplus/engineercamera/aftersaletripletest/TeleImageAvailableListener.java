/*
 * Stores the tele RAW frame of the main + tele calibration. It copies the frame to tele_0.raw,
 * then either notifies the test harness or converts the frame itself to tele_0.bmp. Finally it
 * marks the tele frame as captured and starts the calculation if the main frame is already in.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.media.Image;
import android.media.ImageReader;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import app.camera.Camera2Characteristics;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.log.Logger;

import java.nio.ByteBuffer;

class TeleImageAvailableListener implements ImageReader.OnImageAvailableListener {
    private static final String TAG = "CameraAfterSaleTripleCalibrationTest";

    final CameraAfterSaleTripleCalibrationTest calibrationTest;

    TeleImageAvailableListener(CameraAfterSaleTripleCalibrationTest test) {
        this.calibrationTest = test;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info(TAG, "onImageAvailable, tele image avaible listener");

        // acquireNextImage returns null when no image is queued; nothing is marked as captured in
        // that case.
        Image img = reader.acquireNextImage();
        if (img == null) {
            Logger.debug(TAG, "onImageAvailable, tele image is null, so return");
        } else {
            // A RAW_SENSOR image has a single plane, so plane 0 holds the whole frame; all of its
            // remaining bytes are copied out.
            ByteBuffer buffer = img.getPlanes()[0].getBuffer();
            byte[] imgBuffer = new byte[buffer.remaining()];
            buffer.get(imgBuffer, 0, imgBuffer.length);
            CameraUtil.dumpPreview(imgBuffer, calibrationTest.calibrationDir + "tele_0.raw");
            // In harness runs the file names and size go to the test harness, and no local
            // conversion is done.
            if (EngineerCameraTest.androidTest){
                EngineerCameraTest.notifyEvent(calibrationTest.calibrationDir,
                        "tele_0.raw",
                        calibrationTest.thirdWidth, calibrationTest.thirdHeight,
                        "tele_0.bmp");
                Logger.debug(TAG, "onImageAvailable, use the raw of produce line instead");
            }else{
                // The colour filter arrangement comes from the third physical id when dual
                // physical-id support is on, and from the sub id otherwise.
                int bayer = Camera2Characteristics.getColorFilterArrangement(
                        CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")?
                        Camera2Characteristics.getThirdPhysicalIdNumber(Integer.toString(calibrationTest.physicalId)):
                                Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(calibrationTest.physicalId)),
                        0);
                ImageProcessingUtilJNI.raw2bmp(imgBuffer, calibrationTest.thirdWidth, calibrationTest.thirdHeight,
                        bayer, 10, calibrationTest.calibrationDir
                                + "tele_0.bmp", calibrationTest.errMsg);
            }

            // Closing frees one of the reader's 3 image slots; it happens only after the buffer
            // has been copied.
            img.close();
            Logger.debug(TAG, "onImageAvailable, tele image errMsg: " + calibrationTest.errMsg);
            calibrationTest.teleCaptured = true;
            // Whichever frame lands last triggers calculation, as in the wide listener.
            if (calibrationTest.mainCaptured) {
                calibrationTest.calculateButton.performClick();
            }
        }
    }
}
