/*
 * Handles calibration messages on the looper it is given: messages 1 and 2 run the wide and tele
 * calculations, and messages 3 and 4 mark each one as done, so the result is shown once both have
 * finished.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EfficiencyTripleCalibrationTest$1 extends Handler {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$1(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest, Looper looper) {
        super(looper);
        this.calibrationTest = efficiencyTripleCalibrationTest;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (3 == message.what) {
            this.calibrationTest.mWideHasCalculated = true;
        } else if (4 == message.what) {
            this.calibrationTest.mTeleHasCalculated = true;
        }
        // Both flags are cleared before the result is shown, so showing it again needs a new pair
        // of done messages; a repeated 3 on its own only sets a flag that is already true.
        if (this.calibrationTest.mWideHasCalculated && this.calibrationTest.mTeleHasCalculated) {
            this.calibrationTest.mWideHasCalculated = false;
            this.calibrationTest.mTeleHasCalculated = false;
            this.calibrationTest.showCalibrationResult();
        }
        switch (message.what) {
            case 1:
                this.calibrationTest.mMainWideResult = this.calibrationTest.doCalculation(0);
                this.calibrationTest.mMainBackgroundHandler.sendEmptyMessage(3);
                return;
            case 2:
                this.calibrationTest.mMainTeleResult = this.calibrationTest.doCalculation(1);
                this.calibrationTest.mMainBackgroundHandler.sendEmptyMessage(4);
                return;
            default:
                return;
        }
    }
}
