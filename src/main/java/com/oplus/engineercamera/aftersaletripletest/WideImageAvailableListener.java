/*
 * Handles wide-camera frames for the efficiency calibration. It copies the raw plane, writes
 * wide_0.raw and a converted wide_0.bmp into the main-wide directory, and sets mWideCaliRightflag.
 * The main and tele listeners set their own flags, so whichever stores its image last clicks
 * mTestButton on the UI thread.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.media.Image;
import android.media.ImageReader;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.nio.ByteBuffer;

import app.camera.Camera2Characteristics;
import app.log.Logger;
import app.util2.CameraUtil;

class WideImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    private void triggerShutterClick() {
        this.calibration.mTestButton.performClick();
    }

    WideImageAvailableListener(CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration) {
        this.calibration = cameraAfterSaleEfficiencyTripleCalibration;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public void onImageAvailable(ImageReader imageReader) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, wide image avaible listener");
        Image image = imageReader.acquireNextImage();
        if (image != null) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // Plane 0 is copied out because the buffer cannot be read once the image is closed.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes, 0, bytes.length);
            CameraUtil.dumpPreview(bytes, this.calibration.mwCalibrationDir + "wide_0.raw");
            // The color filter arrangement comes from the sub physical camera of the logical
            // cameraIDs, with the wide image size.
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(this.calibration.cameraIDs)), 0);
            ImageProcessingUtilJNI.raw2bmp(bytes, this.calibration.mWideImageWidth, this.calibration.mWideImageHeight, colorFilter, 10, this.calibration.mwCalibrationDir + "wide_0.bmp", this.calibration.logStrForResult);
            image.close();
            Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, wide image errMsg: " + this.calibration.logStrForResult);
            // Set only after both wide files are written, so the click never fires before the wide
            // image is stored.
            this.calibration.mWideCaliRightflag = true;
            // start the calculation once all three images are stored
            if (this.calibration.mMainCaliRightflag && this.calibration.mTeleCaliRightflag) {
                this.calibration.runOnUiThread(() -> {
                    triggerShutterClick();
                });
            }
            return;
        }
        // With no image available only a log is written and the wide flag stays false.
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, wide image is null, so return");
    }
}
