package com.oplus.engineercamera.tripletest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import app.log.Logger;

/**
 * Maps broadcast actions onto the screen's buttons, so remote triggers run the same click handlers
 * as taps.
 */
class CameraTripleCalibration$MMIReceiver extends BroadcastReceiver {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$MMIReceiver(CameraTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Button button;
        String action = intent.getAction();
        Logger.i("CameraTripleCalibration", "onReceive, action: " + action);
        if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE".equals(action)) {
            button = calibration.mCaptureL;
        } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE".equals(action)) {
            button = calibration.mCaptureM;
        } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE".equals(action)) {
            button = calibration.mCaptureR;
        } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION".equals(action) || "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION".equals(action)) {
            button = calibration.mCalculationBtn;
        } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
            calibration.finish();
            return;
        } else {
            return;
        }
        button.performClick();
    }
}
