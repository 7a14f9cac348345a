/*
 * Handles OK on the calibration result dialog. The result is acted on only when every camera
 * passed: model test mode calls onTestPassed, and otherwise code 1 is saved and the activity
 * finishes.
 */
package com.oplus.engineercamera.arcsofttest;

import android.content.DialogInterface;

import app.type.TestItem;
import app.util2.CameraUtil;

class TestResultListener implements DialogInterface.OnClickListener {
    TestResultListener(CameraArcSoftCalibrationTest test2) {
        this.test = test2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.test.allCamerasPassed()) {
            if (this.test.modelTestMode) {
                this.test.onTestPassed();
            } else {
                CameraUtil.saveSingleItemTestResultA(this.test.getIntent(), TestItem.DUAL_CAMERA_CALIBRATION, 1);
                this.test.finish();
            }
        }
        // When not every camera passed, nothing is recorded and the activity stays open; only the
        // dialog is dismissed.
        dialog.dismiss();
    }

    final CameraArcSoftCalibrationTest test;
}
