/*
 * Handles the OK button of the calibration result dialog. A passed auto-test reports 10005 to the
 * caller and closes; a failure or a manual run restarts the camera for another try.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

import android.content.DialogInterface;

class CalibrationDialogClickListener implements DialogInterface.OnClickListener {
    final MircoscopeFlashCalibrationTest activity;

    CalibrationDialogClickListener(MircoscopeFlashCalibrationTest activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.autoTestMode && this.activity.calibrationPassed) {
            this.activity.setResult(10005);
            this.activity.finish();
            return;
        }
        // Reopening the camera runs onBeforePreview again, which clears the captured and done
        // flags for a new round.
        this.activity.restartPreview();
    }
}
