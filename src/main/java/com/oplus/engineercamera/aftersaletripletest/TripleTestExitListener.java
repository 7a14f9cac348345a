/*
 * Dialog button handler that closes the calibration test activity; when extraModelTest is set, it
 * first sets result code 80002 for the caller.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.content.DialogInterface;

class TripleTestExitListener implements DialogInterface.OnClickListener {
    final CameraAfterSaleTripleCalibrationTest calibrationTest;

    TripleTestExitListener(CameraAfterSaleTripleCalibrationTest cameraAfterSaleTripleCalibrationTest) {
        this.calibrationTest = cameraAfterSaleTripleCalibrationTest;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.calibrationTest.extraModelTest) {
            // The result is set before finish() so that it goes back to the activity that started
            // this one.
            this.calibrationTest.setResult(80002);
        }
        this.calibrationTest.finish();
    }
}
