/*
 * Saves each sub camera YUV frame with the tele size, choosing the same folder as the main frame,
 * then sets busy as its half of the both-frames-saved check shared with MainYuvImageListener.
 * Before saving it sets focus mode 4 and refreshes the preview, except on the front camera or when
 * there is no controller.
 */
package com.oplus.engineercamera.arcsofttest;

import android.media.ImageReader;

import app.log.Logger;

class SubYuvImageListener implements ImageReader.OnImageAvailableListener {
    SubYuvImageListener(CameraArcSoftCalibrationTest test2) {
        this.test = test2;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.debug("CameraArcSoftCalibrationTest", "onImageAvailable, subYuv image avaible listener");
        if (!(this.test.cameraController == null || this.test.isFrontCamera())) {
            this.test.cameraController.setFocusMode(4);
            this.test.cameraController.updatePreview();
        }
        String subFileName = this.test.getSubFileName();
        // A null name returns after the focus change but before busy is set, so this frame does
        // not post message 1004.
        if (subFileName == null) {
            Logger.e("CameraArcSoftCalibrationTest", "onImageAvailable, subFileName is null");
            return;
        }
        String sdcardPath;
        if (this.test.verificationMode) {
            sdcardPath = new StringBuilder().append("/sdcard/dual_verification/").append(subFileName).toString();
        } else {
            sdcardPath = new StringBuilder().append("/sdcard/dual_calibration/").append(subFileName).toString();
        }
        this.test.saveImageData(reader, sdcardPath, this.test.teleWidth, this.test.teleHeight);
        this.test.busy = true;
        // continue once both the main and the sub image are saved
        if (this.test.waitingResult) {
            if (this.test.busy) {
                this.test.uiHandler.sendEmptyMessageDelayed(1004, 100);
            }
        }
    }

    final CameraArcSoftCalibrationTest test;
}
