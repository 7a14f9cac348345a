/*
 * Dispatches single-camera calibration messages on this handler's looper to the matching method of
 * CameraArcSoftCalibrationSingleTest. Only the listed codes do anything; any other what value is
 * logged and dropped.
 */
package com.oplus.engineercamera.arcsofttest;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

class SingleTestHandler extends Handler {
    SingleTestHandler(CameraArcSoftCalibrationSingleTest singleTest) {
        this.test = singleTest;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        handleArcSoftMessage(msg.what);
    }

    private void handleArcSoftMessage(int what) {
        Logger.debug("CameraArcSoftCalibrationSingleTest", "handleArcSoftMessage, what: " + what);
        // As in ArcSoftMessageHandler: 1001 capture (the shutter, a focus retry, the next camera),
        // 1004 both pictures saved: result tip and calibration, 1007 camera passed.
        switch (what) {
            case 1001:
                this.test.handleTakePicture();
                return;
            // 1003 starts calibration directly, without the title update that 1004 does first.
            case 1003:
                this.test.startCalibration();
                return;
            case 1004:
                this.test.updateTitleText();
                this.test.startCalibration();
                return;
            // 1006 passes a capture timeout to the test.
            case 1006:
                this.test.onCaptureTimeout();
                return;
            case 1007:
                this.test.onCalibrationSuccess();
                return;
            default:
                return;
        }
    }

    final CameraArcSoftCalibrationSingleTest test;
}
