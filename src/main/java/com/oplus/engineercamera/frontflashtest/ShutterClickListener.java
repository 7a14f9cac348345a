/*
 * On shutter press, clears the previous verdict to -1 and starts a 4-second countdown that ticks
 * once a second before the capture.
 */
package com.oplus.engineercamera.frontflashtest;

import android.view.View;

class ShutterClickListener implements View.OnClickListener {

    final CameraFrontFlashTest activity;

    ShutterClickListener(CameraFrontFlashTest activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        CameraFrontFlashTest.testResult = -1;
        new PrepareCountDownTimer(this, 4000, 1000).start();
    }
}
