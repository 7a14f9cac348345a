/*
 * Starts the calibration capture. The shutter stays visible but is disabled so it cannot be
 * pressed twice, and a picture is taken to a new JPEG path; only onPreviewDone enables it again.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

import android.view.View;

import app.util2.CameraUtil;

class ShutterClickListener implements View.OnClickListener {
    final MircoscopeFlashCalibrationTest activity;

    ShutterClickListener(MircoscopeFlashCalibrationTest activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(View v) {
        this.activity.setShutterButtonState(View.VISIBLE, false);
        this.activity.cameraController.takePicture(CameraUtil.getNewJpegPath());
    }
}
