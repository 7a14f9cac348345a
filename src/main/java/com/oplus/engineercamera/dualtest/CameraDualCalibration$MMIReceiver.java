/*
 * Maps incoming broadcast actions onto the calibration screen. Two actions set the save-picture
 * checkbox and the raw-save flag together, four click the left, middle or right capture button or
 * the calculation button, and any other action changes nothing.
 */
package com.oplus.engineercamera.dualtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class CameraDualCalibration$MMIReceiver extends BroadcastReceiver {
    final CameraDualCalibration dualCalibration;

    CameraDualCalibration$MMIReceiver(CameraDualCalibration calibration) {
        super();
        this.dualCalibration = calibration;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraDualCalibration", "onReceive, action: " + action);
        // TextUtils.equals accepts a null action, which then matches none of the branches.
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.SAVE_PICTURE_ON")) {
            // Checkbox and flag are set together so the shown state and the save behaviour stay in
            // step.
            this.dualCalibration.mPictureSaveCheckBox.setChecked(true);
            this.dualCalibration.mbSaveRawSupport = true;
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.SAVE_PICTURE_OFF")) {
            this.dualCalibration.mPictureSaveCheckBox.setChecked(false);
            this.dualCalibration.mbSaveRawSupport = false;
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_NEGATIVE_CAPTURE")) {
            // performClick runs the button's own listener, so a broadcast capture takes the same
            // path as a tap.
            this.dualCalibration.mCaptureL.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_ZERO_CAPTURE")) {
            this.dualCalibration.mCaptureM.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_POSITIVE_CAPTURE")) {
            this.dualCalibration.mCaptureR.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_CALCULATION")) {
            this.dualCalibration.mCalculation.performClick();
        } else {
            TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT");
        }

    }
}
