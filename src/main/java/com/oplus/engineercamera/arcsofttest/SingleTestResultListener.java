/*
 * Handles the OK button of the single test's result dialog. When all cameras are done the test
 * passes, otherwise it fails. In model test mode this calls onTestPassed or onTestFailed;
 * otherwise result code 1 or 3 is saved for the dual-camera calibration item and the activity
 * finishes.
 */
package com.oplus.engineercamera.arcsofttest;

import android.content.DialogInterface;

import app.type.TestItem;
import app.util2.CameraUtil;

class SingleTestResultListener implements DialogInterface.OnClickListener {
    SingleTestResultListener(CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.test.allCamerasDone()) {
            if (this.test.mbModelTest) {
                this.test.onTestPassed();
            } else {
                CameraUtil.saveSingleItemTestResultA(this.test.getIntent(), TestItem.DUAL_CAMERA_CALIBRATION, 1);
                this.test.finish();
            }
        } else if (this.test.mbModelTest) {
            this.test.onTestFailed();
        } else {
            CameraUtil.saveSingleItemTestResultA(this.test.getIntent(), TestItem.DUAL_CAMERA_CALIBRATION, 3);
            this.test.finish();
        }
        // Dismissing after the result is recorded also runs the dialog's dismiss listener.
        dialog.dismiss();
    }

    final CameraArcSoftCalibrationSingleTest test;
}
