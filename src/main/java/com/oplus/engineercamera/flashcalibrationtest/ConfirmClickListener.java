/*
 * Restarts the camera when the dialog is clicked; the button index is ignored, so every button
 * acts the same.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final FlashLightCalibrate calibrate;

    ConfirmClickListener(FlashLightCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.calibrate.restartCamera();
    }
}
