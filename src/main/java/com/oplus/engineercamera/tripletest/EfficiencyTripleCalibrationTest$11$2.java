package com.oplus.engineercamera.tripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

/**
 * Runs on the UI thread after the EEPROM write reports failure. It shows fail and returns to
 * engineer mode.
 */
class EfficiencyTripleCalibrationTest$11$2 implements Runnable {
    final EfficiencyTripleCalibrationTest$11 this$1;

    EfficiencyTripleCalibrationTest$11$2(EfficiencyTripleCalibrationTest$11 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        this.this$1.calibrationTest.mResultView.setText(this.this$1.calibrationTest.getResources().getString(R.string.fail));
        CameraUtil.launchEngineerMode(this.this$1.calibrationTest.mActivity);
    }
}
