/*
 * Lets broadcasts drive the calibration screen: the trim action and the xtalk action each perform
 * a click on the matching button, so they follow the same path as a tap. Any other action is only
 * logged.
 */
package com.oplus.engineercamera.lasercalibration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

/**
 * Holds the activity whose buttons it clicks, so it must only receive while those buttons exist.
 */
class LaserCalibrateMmiReceiver extends BroadcastReceiver {

    final LaserCalibrateTest calibrateTest;

    LaserCalibrateMmiReceiver(LaserCalibrateTest test) {
        this.calibrateTest = test;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("LaserCalibrateTest", "onReceive, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.LASER_CALIBRATE_TRIM")) {
            this.calibrateTest.trimButton.performClick();
        } else if (TextUtils.equals(action,
                "com.oplus.engineercamera.action.LASER_CALIBRATE_XTALK")) {
            this.calibrateTest.xtalkButton.performClick();
        }
    }
}
