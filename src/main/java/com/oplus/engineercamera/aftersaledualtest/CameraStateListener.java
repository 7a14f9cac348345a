/*
 * Handles a button on the calibration result dialog. After dismissing it, diagnostic mode reports
 * 80001 when calibration passed or 80002 otherwise, with an empty message; other modes just finish
 * the activity.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.content.DialogInterface;

class CameraStateListener implements DialogInterface.OnClickListener {
    final ArcSoftAfterSaleDualCameraCalibration calibration;

    CameraStateListener(final ArcSoftAfterSaleDualCameraCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.calibration.diagnosticMode) {
            boolean testResult = this.calibration.calibrationPassed;
            this.calibration.setDiagnosticResult(testResult ? 80001 : 80002, "");
            return;
        }
        this.calibration.finish();
    }
}
