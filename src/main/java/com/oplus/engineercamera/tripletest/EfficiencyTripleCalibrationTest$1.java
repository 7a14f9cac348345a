package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EfficiencyTripleCalibrationTest$1 extends Handler {
    final EfficiencyTripleCalibrationTest this$0;

    EfficiencyTripleCalibrationTest$1(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest, Looper looper) {
        super(looper);
        this.this$0 = efficiencyTripleCalibrationTest;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Messages 3 and 4 mark the wide and tele calculations as done. The result is shown only
        // after both have arrived, in either order.
        if (3 == message.what) {
            this.this$0.mWideHasCalculated = true;
        } else if (4 == message.what) {
            this.this$0.mTeleHasCalculated = true;
        }
        if (this.this$0.mWideHasCalculated && this.this$0.mTeleHasCalculated) {
            // Both flags are cleared before the result is shown, so the next pair of completions
            // can trigger it again.
            this.this$0.mWideHasCalculated = false;
            this.this$0.mTeleHasCalculated = false;
            this.this$0.showCalibrationResult();
        }
        // Messages 1 and 2 run the wide and tele calculations, then report completion by posting 3
        // or 4 to mMainBackgroundHandler.
        switch (message.what) {
            case 1:
                this.this$0.mMainWideResult = this.this$0.doCalculation(0);
                this.this$0.mMainBackgroundHandler.sendEmptyMessage(3);
                return;
            case 2:
                this.this$0.mMainTeleResult = this.this$0.doCalculation(1);
                this.this$0.mMainBackgroundHandler.sendEmptyMessage(4);
                return;
            default:
                return;
        }
    }
}
