/*
 * Receives broadcasts for the OIS vibrate calibration screen it was built with, and closes that
 * screen when the action is the exit action; any other action is only logged.
 */
package com.oplus.engineercamera.oistest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class CameraOisVibrateCalibrationExitReceiver extends BroadcastReceiver {

    CameraOisVibrateCalibrationExitReceiver(final CameraOisVibrateCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraOisVibrateCalibration", "onReceive, MMIReceiver, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            calibration.finish();
        }
    }
    /**
     * Screen to finish, set once in the constructor and never replaced.
     */
    final CameraOisVibrateCalibration calibration;
}
