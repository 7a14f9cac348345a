/*
 * Closes the still-calibration activity when a broadcast with the engineer-camera EXIT action
 * arrives; any other action is only logged. TextUtils.equals treats a null action as no match, so
 * an intent without an action is ignored.
 */
package com.oplus.engineercamera.oistest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class MmiBroadcastReceiver extends BroadcastReceiver {
    final CameraOisStillCalibrate calibrate;

    MmiBroadcastReceiver(final CameraOisStillCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    public void onReceive(final Context context, final Intent intent) {
        Logger.verbose("CameraOisStillCalibrate", "onReceive, MMIReceiver, action: " + intent.getAction());
        if (TextUtils.equals(intent.getAction(), "com.oplus.engineercamera.action.EXIT")) {
            this.calibrate.finish();
        }
    }
}
