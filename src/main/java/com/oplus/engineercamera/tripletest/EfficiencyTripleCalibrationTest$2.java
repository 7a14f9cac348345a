/*
 * Marks the test as failed and shows the fail text together with the wide and tele calculation
 * results, then returns to engineer mode; it changes a view, so it must run on the UI thread.
 */
package com.oplus.engineercamera.tripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class EfficiencyTripleCalibrationTest$2 implements Runnable {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$2(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest) {
        this.calibrationTest = efficiencyTripleCalibrationTest;
    }

    @Override
    public void run() {
        EfficiencyTripleCalibrationTest.sTestPass = 0;
        this.calibrationTest.mResultView.setText(this.calibrationTest.getResources().getString(R.string.fail) + "\uff0c wide fail type: " + this.calibrationTest.mMainWideResult + ", tele fail type: " + this.calibrationTest.mMainTeleResult);
        CameraUtil.launchEngineerMode(this.calibrationTest.mActivity);
    }
}
