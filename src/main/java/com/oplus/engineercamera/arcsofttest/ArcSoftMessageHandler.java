package com.oplus.engineercamera.arcsofttest;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

/**
 * Handler for ArcSoft message.
 */
class ArcSoftMessageHandler extends Handler {
    final CameraArcSoftCalibrationTest test;

    ArcSoftMessageHandler(final CameraArcSoftCalibrationTest test) {
        this.test = test;
    }

    /**
     * Codes: 1001 focus or capture, 1003 start capture, 1004 both frames saved: show the result
     * tip and start the algorithm, 1006 timeout, 1007 camera passed; any other code is ignored.
     */
    private void handleArcSoftMessage(final int what) {
        Logger.info("CameraArcSoftCalibrationTest", "handleArcSoftMessage, what: " + what);
        switch (what) {
            case 1001:
                // focus first on a back camera, otherwise take the picture directly
                if (test.cameraController != null && !test.isFrontCamera()) {
                    // AF mode 1 is set before focusing on the AF region; the picture is not taken
                    // here in this case.
                    test.cameraController.setFocusMode(1);
                    test.cameraController.setAfRegionAndTriggerAf(test.getAfRegion());
                    return;
                }
                test.takePicture();
                return;
            case 1003:
                test.startCapture();
                return;
            case 1004:
                test.setResultText();
                test.startCapture();
                return;
            case 1006:
                test.onTimeout();
                return;
            case 1007:
                test.onCameraPassed();
                return;
            default:
                return;
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        handleArcSoftMessage(msg.what);
    }

}
