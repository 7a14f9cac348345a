/*
 * Clears the owning calibration object's dialog-showing flag when its alert dialog is cancelled,
 * so the flag again reports that no dialog is up, and logs the cancellation.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.content.DialogInterface;

import app.log.Logger;

class ArcSoftCalibrationCancelListener implements DialogInterface.OnCancelListener {
    final ArcSoftAfterSaleDualCameraCalibration calibration;

    ArcSoftCalibrationCancelListener(ArcSoftAfterSaleDualCameraCalibration arcSoftAfterSaleDualCameraCalibration) {
        this.calibration = arcSoftAfterSaleDualCameraCalibration;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.calibration.isDialogShowing = false;
        Logger.info("ArcSoftAfterSaleDualCameraCalibration", "AlertDialog, onCancel");
    }
}
