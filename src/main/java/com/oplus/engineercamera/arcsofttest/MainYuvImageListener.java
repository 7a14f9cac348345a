/*
 * Saves each main camera YUV frame to the calibration or verification folder and, together with
 * SubYuvImageListener, decides when both frames are on disk. Each listener sets its own flag on
 * the shared test object, waitingResult here and busy for the sub frame, and message 1004 is
 * posted only when both are set.
 */
package com.oplus.engineercamera.arcsofttest;

import android.media.ImageReader;

import app.log.Logger;

class MainYuvImageListener implements ImageReader.OnImageAvailableListener {
    MainYuvImageListener(CameraArcSoftCalibrationTest test2) {
        this.test = test2;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.debug("CameraArcSoftCalibrationTest", "onImageAvailable, mainYuv image avaible listener");
        String mainFileName = this.test.getMainFileName();
        // Without a name nothing is saved and waitingResult is not set, so this frame cannot post
        // message 1004.
        if (mainFileName == null) {
            Logger.e("CameraArcSoftCalibrationTest", "onImageAvailable, mainFileName is null");
            return;
        }
        String sdcardPath;
        if (this.test.verificationMode) {
            sdcardPath = new StringBuilder().append("/sdcard/dual_verification/").append(mainFileName).toString();
        } else {
            sdcardPath = new StringBuilder().append("/sdcard/dual_calibration/").append(mainFileName).toString();
        }
        // The main frame is written with the wide size, while the sub frame uses the tele size.
        this.test.saveImageData(reader, sdcardPath, this.test.wideWidth, this.test.wideHeight);
        this.test.waitingResult = true;
        // continue once both the main and the sub image are saved
        if (this.test.waitingResult) {
            // If the sub listener ran first, busy is already set and 1004 is posted 100 ms later;
            // otherwise the sub listener posts it when it finishes.
            if (this.test.busy) {
                this.test.uiHandler.sendEmptyMessageDelayed(1004, 100);
            }
        }
    }

    final CameraArcSoftCalibrationTest test;
}
