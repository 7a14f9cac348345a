/*
 * Closes the vibrate calibration activity when it receives the exit action broadcast. Every
 * received action is logged.
 */
package com.oplus.engineercamera.oistest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class CameraOisVibrateExitReceiver extends BroadcastReceiver {
    final CameraOisVibrateCalibrate calibrate;

    CameraOisVibrateExitReceiver(CameraOisVibrateCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraOisVibrateCalibrate", "onReceive, MMIReceiver, action: " + action);
        // TextUtils.equals treats a null action as not matching instead of throwing, so an intent
        // without an action only gets logged.
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            calibrate.finish();
        }
    }
}
