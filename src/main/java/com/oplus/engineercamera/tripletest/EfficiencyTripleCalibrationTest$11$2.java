/*
 * Posted to the UI thread after the EEPROM write reports status 3 or 4: it shows the fail text in
 * the result view and then returns to engineer mode.
 */
package com.oplus.engineercamera.tripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class EfficiencyTripleCalibrationTest$11$2 implements Runnable {
    final EfficiencyTripleCalibrationTest$11 callback;

    EfficiencyTripleCalibrationTest$11$2(EfficiencyTripleCalibrationTest$11 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.calibrationTest.mResultView.setText(this.callback.calibrationTest.getResources().getString(R.string.fail));
        CameraUtil.launchEngineerMode(this.callback.calibrationTest.mActivity);
    }
}
