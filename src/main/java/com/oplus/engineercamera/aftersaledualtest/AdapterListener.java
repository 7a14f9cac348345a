/*
 * Forwards a shutter button click to the calibration activity's onShutterClick after logging it;
 * the listener keeps no state beyond the activity passed to its constructor.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.view.View;

import app.log.Logger;

class AdapterListener implements View.OnClickListener {
    final ArcSoftAfterSaleDualCameraCalibration calibration;

    AdapterListener(final ArcSoftAfterSaleDualCameraCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onClick(View v) {
        Logger.info("ArcSoftAfterSaleDualCameraCalibration", "initShutterButton, mShutterButton click");
        this.calibration.onShutterClick(v);
    }
}
