/*
 * Handles tele frames for the efficiency calibration. It copies the raw plane into an array,
 * writes tele_0.raw and a converted tele_0.bmp into the main-tele directory, and then sets
 * mTeleCaliRightflag. The main and wide listeners do the same for their own flags, so whichever of
 * the three stores its image last clicks mTestButton on the UI thread.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.media.Image;
import android.media.ImageReader;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.nio.ByteBuffer;

import app.camera.Camera2Characteristics;
import app.log.Logger;
import app.util2.CameraUtil;

class EfficiencyTeleImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    private void triggerShutterClick() {
        this.calibration.mTestButton.performClick();
    }

    EfficiencyTeleImageAvailableListener(CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration) {
        this.calibration = cameraAfterSaleEfficiencyTripleCalibration;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public void onImageAvailable(ImageReader imageReader) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, tele image avaible listener");
        Image image = imageReader.acquireNextImage();
        if (image != null) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // Plane 0 is copied into an array before image.close(), because the buffer must not be
            // read after the image is closed.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes, 0, bytes.length);
            CameraUtil.dumpPreview(bytes, this.calibration.mtCalibrationDir + "tele_0.raw");
            // The color filter arrangement is read for the third physical camera of the logical
            // cameraIDs and passed to raw2bmp with the image's tele width and height.
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getThirdPhysicalIdNumber(Integer.toString(this.calibration.cameraIDs)), 0);
            ImageProcessingUtilJNI.raw2bmp(bytes, this.calibration.mTeleImageWidth, this.calibration.mTeleImageHeight, colorFilter, 10, this.calibration.mtCalibrationDir + "tele_0.bmp", this.calibration.logStrForResult);
            image.close();
            Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, tele image errMsg: " + this.calibration.logStrForResult);
            // The flag is set only after both files are written, so the calculation never starts
            // on a half-stored image.
            this.calibration.mTeleCaliRightflag = true;
            // start the calculation once all three images are stored
            if (this.calibration.mMainCaliRightflag && this.calibration.mWideCaliRightflag) {
                this.calibration.runOnUiThread(() -> {
                    triggerShutterClick();
                });
            }
            return;
        }
        // With no image available only a log is written, and the tele flag stays false, so the
        // click is not triggered.
        Logger.error("CameraAfterSaleEfficiencyTripleCalibration", "onImageAvailable, tele image is null, so return");
    }
}
