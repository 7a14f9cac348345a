package com.oplus.engineercamera.tripletest;

import android.view.View;

import com.oplus.engineercamera.R;

import app.log.Logger;

class EfficiencyTripleCalibrationTest$9 implements View.OnClickListener {
    final EfficiencyTripleCalibrationTest outer$0;

    EfficiencyTripleCalibrationTest$9(EfficiencyTripleCalibrationTest test) {
        this.outer$0 = test;
    }

    @Override
    public void onClick(View view) {
        // Each saved camera frame decrements this count, so a nonzero value means a capture is
        // still pending.
        if(this.outer$0.mCaptureCount.get() != 0) {
            Logger.error("EfficiencyTripleCalibrationTest", "initialView, Calculation, onClick, Capture not completed, so return");
        }
        else {
            this.outer$0.mCalculationBtn.setEnabled(false);
            this.outer$0.mResultView.setText(this.outer$0.getResources().getString(R.string.camera_calibration_result));
            EfficiencyTripleCalibrationTest.sTestPass = -1;
            // Removing before sending leaves at most one message of each kind queued, even after
            // repeated clicks.
            this.outer$0.mMainBackgroundHandler.removeMessages(1);
            this.outer$0.mMainBackgroundHandler.sendEmptyMessage(1);
            this.outer$0.mMainBackgroundHandler.removeMessages(2);
            this.outer$0.mMainBackgroundHandler.sendEmptyMessage(2);
        }
    }
}
