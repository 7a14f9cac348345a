/*
 * Waits on its looper for two completion messages, code 1 setting the wide flag and code 2 the
 * tele flag, and calls showVerificationResult on the shared test object once both flags are set.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class EfficiencyTripleVerificationTest$1 extends Handler {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$1(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest, Looper looper) {
        super(looper);
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (1 == msg.what) {
            this.verificationTest.mWideHasCalculated = true;
        } else if (2 == msg.what) {
            this.verificationTest.mTeleHasCalculated = true;
        }
        // Both flags are cleared before the result is shown, so the next round again needs one
        // message 1 and one message 2; two messages 1 in a row never trigger it.
        if (this.verificationTest.mTeleHasCalculated && this.verificationTest.mWideHasCalculated) {
            this.verificationTest.mTeleHasCalculated = false;
            this.verificationTest.mWideHasCalculated = false;
            this.verificationTest.showVerificationResult();
        }
    }
}
