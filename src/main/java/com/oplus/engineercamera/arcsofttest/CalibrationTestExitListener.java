/*
 * Dialog button listener that calls finish() on the calibration test for any button; the dialog
 * and which arguments are not used.
 */
package com.oplus.engineercamera.arcsofttest;

import android.content.DialogInterface;

/**
 * Click listener for calibration test exit.
 */
class CalibrationTestExitListener implements DialogInterface.OnClickListener {
    final CameraArcSoftCalibrationTest test;

    CalibrationTestExitListener(final CameraArcSoftCalibrationTest test) {
        this.test = test;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        test.finish();
    }
}
