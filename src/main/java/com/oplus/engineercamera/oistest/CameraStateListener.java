/*
 * A handler that refreshes the still-calibration result view when it receives message 1, which
 * CalculationClickListener posts after reading a result; other messages are only logged.
 */
package com.oplus.engineercamera.oistest;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

class CameraStateListener extends Handler {
    final CameraOisStillCalibrate calibrate;

    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates it.
     */
    CameraStateListener(final CameraOisStillCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void handleMessage(final Message message) {
        Logger.debug("CameraOisStillCalibrate", "handleMessage, msg.what: " + message.what);
        if (message.what == 1) {
            this.calibrate.updateResultView();
        }
    }
}
