/*
 * Handles main-camera frames for the efficiency calibration. It stores one raw copy and one bitmap
 * copy in both the main-wide and the main-tele directories, since both pairs use the main image,
 * and then sets mMainCaliRightflag. The wide and tele listeners set their own flags, so whichever
 * stores its image last clicks mTestButton on the UI thread.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.media.Image;
import android.media.ImageReader;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.nio.ByteBuffer;

import app.camera.Camera2Characteristics;
import app.log.Logger;
import app.util2.CameraUtil;

class MainImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    private void triggerShutterClick() {
        this.calibration.mTestButton.performClick();
    }

    MainImageAvailableListener(CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration) {
        this.calibration = cameraAfterSaleEfficiencyTripleCalibration;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public void onImageAvailable(ImageReader imageReader) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, main image avaible listener");
        Image image = imageReader.acquireNextImage();
        if (image != null) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes, 0, bytes.length);
            // The same bytes are written twice so that each pair's directory holds its own
            // main_0.raw.
            CameraUtil.dumpPreview(bytes, this.calibration.mwCalibrationDir + "main_0.raw");
            CameraUtil.dumpPreview(bytes, this.calibration.mtCalibrationDir + "main_0.raw");
            // The color filter arrangement comes from the main physical camera of the logical
            // cameraIDs.
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(this.calibration.cameraIDs)), 0);
            ImageProcessingUtilJNI.raw2bmp(bytes, this.calibration.mMainImageWidth, this.calibration.mMainImageHeight, colorFilter, 10, this.calibration.mwCalibrationDir + "main_0.bmp", this.calibration.logStrForResult);
            ImageProcessingUtilJNI.raw2bmp(bytes, this.calibration.mMainImageWidth, this.calibration.mMainImageHeight, colorFilter, 10, this.calibration.mtCalibrationDir + "main_0.bmp", this.calibration.logStrForResult);
            // The image is closed only after both conversions, because the array copy is all they
            // need.
            image.close();
            Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, main image errMsg: " + this.calibration.logStrForResult);
            // Set after both directories are written, so neither calculation can start early.
            this.calibration.mMainCaliRightflag = true;
            // start the calculation once all three images are stored
            if (this.calibration.mWideCaliRightflag && this.calibration.mTeleCaliRightflag) {
                this.calibration.runOnUiThread(() -> {
                    triggerShutterClick();
                });
            }
            return;
        }
        // With no image available only a log is written; the main flag stays false and no click
        // happens.
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, main image is null, so return");
    }
}
