package com.oplus.engineercamera.arcsofttest;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

/**
 * Routes handler messages to the single-test activity by code.
 */
class SingleTestHandler extends Handler {
    SingleTestHandler(CameraArcSoftCalibrationSingleTest singleTest) {
        this.test = singleTest;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        handleArcSoftMessage(msg.what);
    }

    /**
     * Any code not listed, including gaps between 1001 and 1007, is logged and dropped.
     */
    private void handleArcSoftMessage(int what) {
        Logger.debug("CameraArcSoftCalibrationSingleTest", "handleArcSoftMessage, what: " + what);
        switch (what) {
            case 1001:
                this.test.updateTitleText();
                return;
            case 1003:
                this.test.startCalibration();
                return;
            case 1004:
                this.test.onCalibrationSuccess();
                return;
            case 1006:
                this.test.onCaptureTimeout();
                return;
            case 1007:
                this.test.handleTakePicture();
                return;
            default:
                return;
        }
    }

    final CameraArcSoftCalibrationSingleTest test;
}
