/*
 * Starts the calibration calculation once every armed capture has been saved. The image callbacks
 * decrement mCaptureCount for each saved frame, so a nonzero count means saves are still pending
 * and the click is refused. Otherwise the button is disabled, the result text is reset, the pass
 * state is set to -1, and messages 1 and 2 are posted to the main background handler.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

import com.oplus.engineercamera.R;

import app.log.Logger;

class EfficiencyTripleCalibrationTest$9 implements View.OnClickListener {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$9(EfficiencyTripleCalibrationTest test) {
        this.calibrationTest = test;
    }

    @Override
    public void onClick(View view) {
        if(this.calibrationTest.mCaptureCount.get() != 0) {
            Logger.error("EfficiencyTripleCalibrationTest", "initialView, Calculation, onClick, Capture not completed, so return");
        }
        else {
            this.calibrationTest.mCalculationBtn.setEnabled(false);
            this.calibrationTest.mResultView.setText(this.calibrationTest.getResources().getString(R.string.camera_calibration_result));
            EfficiencyTripleCalibrationTest.sTestPass = -1;
            // Removing each message before sending it keeps at most one queued copy, so a fast
            // second click cannot queue the work twice.
            this.calibrationTest.mMainBackgroundHandler.removeMessages(1);
            this.calibrationTest.mMainBackgroundHandler.sendEmptyMessage(1);
            this.calibrationTest.mMainBackgroundHandler.removeMessages(2);
            this.calibrationTest.mMainBackgroundHandler.sendEmptyMessage(2);
        }
    }
}
