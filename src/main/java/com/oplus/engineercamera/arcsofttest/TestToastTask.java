/*
 * Shows a long toast with a result message, stops the algorithm thread and resets the camera
 * controller to state 1. If every camera passed, it then ends the test the same way as
 * TestResultListener, through onTestPassed in model test mode or by saving code 1 and finishing.
 * Otherwise the activity stays open.
 */
package com.oplus.engineercamera.arcsofttest;

import android.widget.Toast;

import app.type.TestItem;
import app.util2.CameraUtil;

class TestToastTask implements Runnable {
    TestToastTask(CameraArcSoftCalibrationTest test2, String message2) {
        this.test = test2;
        this.message = message2;
    }

    @Override
    public void run() {
        Toast.makeText(this.test, this.message, Toast.LENGTH_LONG).show();
        if (this.test.algoThread != null) {
            this.test.algoThread.interrupt();
            this.test.algoThread = null;
        }
        this.test.cameraController.setState(1);
        if (this.test.allCamerasPassed()) {
            if (this.test.modelTestMode) {
                this.test.onTestPassed();
                // The return keeps model test mode from also saving code 1 and finishing.
                return;
            }
            CameraUtil.saveSingleItemTestResultA(this.test.getIntent(), TestItem.DUAL_CAMERA_CALIBRATION, 1);
            this.test.finish();
        }
    }

    final String message;
    final CameraArcSoftCalibrationTest test;
}
