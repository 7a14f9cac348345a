/*
 * Starts a capture when the start button is tapped by posting message 1001 to the test's UI
 * handler, so the work runs in that handler's message loop rather than inside the click.
 */
package com.oplus.engineercamera.arcsofttest;

import android.view.View;

import app.log.Logger;

class StartClickListener implements View.OnClickListener {
    StartClickListener(CameraArcSoftCalibrationTest test2) {
        this.test = test2;
    }

    @Override
    public void onClick(View v) {
        Logger.debug("CameraArcSoftCalibrationTest", "onClick, mCameraId: " + this.test.cameraId + ", mbVerificationMode: " + this.test.verificationMode);
        this.test.uiHandler.sendEmptyMessage(1001);
    }

    final CameraArcSoftCalibrationTest test;
}
