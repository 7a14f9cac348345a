/*
 * Broadcast receiver for the front dual test: it logs each incoming action and passes the whole
 * intent to the test's handleBroadcast, which decides how the broadcast is handled.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class FrontDualMmiReceiver extends BroadcastReceiver {
    final CameraAfterSaleFrontDualCalibrationTest test;

    FrontDualMmiReceiver(CameraAfterSaleFrontDualCalibrationTest cameraAfterSaleFrontDualCalibrationTest) {
        this.test = cameraAfterSaleFrontDualCalibrationTest;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("CameraAfterSaleFrontDualCalibrationTest", "MMIReceiver, onReceive action: " + intent.getAction());
        this.test.handleBroadcast(intent);
    }
}
