package com.oplus.engineercamera.tripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

/**
 * Shown on the UI thread when the calculation fails. It records the failure in sTestPass, shows
 * both result codes and returns to engineer mode.
 */
class EfficiencyTripleCalibrationTest$2 implements Runnable {
    final EfficiencyTripleCalibrationTest this$0;

    EfficiencyTripleCalibrationTest$2(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest) {
        this.this$0 = efficiencyTripleCalibrationTest;
    }

    @Override
    public void run() {
        EfficiencyTripleCalibrationTest.sTestPass = 0;
        this.this$0.mResultView.setText(this.this$0.getResources().getString(R.string.fail) + "\uff0c wide fail type: " + this.this$0.mMainWideResult + ", tele fail type: " + this.this$0.mMainTeleResult);
        CameraUtil.launchEngineerMode(this.this$0.mActivity);
    }
}
