/*
 * Dialog button listener: in model-test mode it reports failure through onTestFailed, otherwise it
 * finishes the test; which button was pressed makes no difference.
 */
package com.oplus.engineercamera.arcsofttest;

import android.content.DialogInterface;

/**
 * Click listener for single test dialog.
 */
class SingleTestDialogClickListener implements DialogInterface.OnClickListener {
    final CameraArcSoftCalibrationSingleTest test;

    SingleTestDialogClickListener(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (test.mbModelTest) {
            test.onTestFailed();
        } else {
            test.finish();
        }
    }
}
