/*
 * Turns broadcast actions into the calibration activity's own controls. The three angle actions
 * press the matching capture buttons, either calculation action presses the single calculation
 * button, and exit finishes the activity. Because of this, every broadcast step goes through the
 * same checks as a touch on screen.
 */
package com.oplus.engineercamera.tripletest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class MMIReceiver extends BroadcastReceiver {

    final CameraTripleCalibrationTest owner;

    MMIReceiver(CameraTripleCalibrationTest test) {
        owner = test;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraTripleCalibrationTest", "onReceive, action: " + action);
        if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE".equals(action)) {
            owner.mCaptureL.performClick();
        } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE".equals(action)) {
            owner.mCaptureM.performClick();
        } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE".equals(action)) {
            owner.mCaptureR.performClick();
        } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION".equals(action)
                || "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION".equals(action)) {
            // The pairing that gets calculated comes from the activity's current camera type, not
            // from which of the two actions arrived.
            owner.mCalculationBtn.performClick();
        } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
            owner.finish();
        }
    }
}
