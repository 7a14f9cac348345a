/*
 * Handles a shutter tap: it calls setShutterButtonState with VISIBLE and false, then asks the
 * camera controller to take a picture saved to a new JPEG path.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.view.View;

import app.util2.CameraUtil;

class CalibrateClickListener implements View.OnClickListener {
    final FlashLightCalibrate calibrate;

    CalibrateClickListener(FlashLightCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onClick(View view) {
        this.calibrate.setShutterButtonState(View.VISIBLE, false);
        this.calibrate.cameraController.takePicture(CameraUtil.getNewJpegPath());
    }
}
