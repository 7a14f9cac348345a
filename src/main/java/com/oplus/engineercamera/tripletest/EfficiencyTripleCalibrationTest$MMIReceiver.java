package com.oplus.engineercamera.tripletest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

/**
 * Maps broadcast actions onto the on-screen buttons, so remote triggers go through the same checks
 * as a tap.
 */
class EfficiencyTripleCalibrationTest$MMIReceiver extends BroadcastReceiver {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$MMIReceiver(EfficiencyTripleCalibrationTest test) {
        super();
        this.calibrationTest = test;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("EfficiencyTripleCalibrationTest", "onReceive, action: " + action);
        // Negative, zero and positive map to the L, M and R buttons, which save the _1, _0 and _2
        // files. Unmatched actions are ignored.
        if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE".equals(action)) {
            this.calibrationTest.mCaptureL.performClick();
        }
        else if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE".equals(action)) {
            this.calibrationTest.mCaptureM.performClick();
        }
        else if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE".equals(action)) {
            this.calibrationTest.mCaptureR.performClick();
        }
        else if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION".equals(action)) {
            this.calibrationTest.mCalculationBtn.performClick();
        }
        else if("com.oplus.engineercamera.action.EXIT".equals(action)) {
            this.calibrationTest.finish();
        }
    }
}
