/*
 * Runs the main and wide check on this handler's looper when message 0 arrives, stores the outcome
 * in mbMainWideNearPass, then sends message 1 to mMainBackgroundHandler.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;

class EfficiencyTripleVerificationTest$2 extends Handler {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$2(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest, Looper looper) {
        super(looper);
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // When mbMtExtentionVerification is set, the check is skipped and counted as passed.
            // Otherwise a return of 0 from doMainWideTripleVerification means pass and any other
            // value means fail.
            if (this.verificationTest.mbMtExtentionVerification) {
                this.verificationTest.mbMainWideNearPass = true;
            } else {
                EfficiencyTripleVerificationTest efficiencyTripleVerificationTest2 = this.verificationTest;
                efficiencyTripleVerificationTest2.mbMainWideNearPass = efficiencyTripleVerificationTest2.doMainWideTripleVerification() == 0;
            }
            this.verificationTest.mMainBackgroundHandler.sendEmptyMessage(1);
            Logger.info("EfficiencyTripleVerificationTest", "handleMessage, mbMainWideNearPass: " + this.verificationTest.mbMainWideNearPass);
        }
    }
}
