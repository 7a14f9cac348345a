package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;

/**
 * Background handler for the main-wide check. Message 0 runs the check and then reports to the
 * main handler with what 1.
 */
class EfficiencyTripleVerificationTest$2 extends Handler {
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$2(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest, Looper looper) {
        super(looper);
        this.this$0 = efficiencyTripleVerificationTest;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // In extension verification, main-wide counts as passed without running the check.
            // Otherwise it passes only when the check returns 0.
            if (this.this$0.mbMtExtentionVerification) {
                this.this$0.mbMainWideNearPass = true;
            } else {
                EfficiencyTripleVerificationTest efficiencyTripleVerificationTest2 = this.this$0;
                efficiencyTripleVerificationTest2.mbMainWideNearPass = efficiencyTripleVerificationTest2.doMainWideTripleVerification() == 0;
            }
            this.this$0.mMainBackgroundHandler.sendEmptyMessage(1);
            Logger.info("EfficiencyTripleVerificationTest", "handleMessage, mbMainWideNearPass: " + this.this$0.mbMainWideNearPass);
        }
    }
}
