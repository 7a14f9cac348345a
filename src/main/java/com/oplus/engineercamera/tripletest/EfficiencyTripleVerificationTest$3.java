/*
 * On message 0 it runs doMainTeleTripleVerification on this handler's looper and records a return
 * of 0 as a pass in mbMainTeleFarPass, any other value as a fail. It then sends message 2 to
 * mMainBackgroundHandler.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;

class EfficiencyTripleVerificationTest$3 extends Handler {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$3(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest, Looper looper) {
        super(looper);
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            EfficiencyTripleVerificationTest efficiencyTripleVerificationTest = this.verificationTest;
            this.verificationTest.mbMainTeleFarPass = efficiencyTripleVerificationTest.doMainTeleTripleVerification() == 0;
            // Code 2 is the one the EfficiencyTripleVerificationTest$1 handler treats as the tele
            // result being ready.
            this.verificationTest.mMainBackgroundHandler.sendEmptyMessage(2);
            Logger.info("EfficiencyTripleVerificationTest", "handleMessage, mbMainTeleFarPass: " + this.verificationTest.mbMainTeleFarPass);
        }
    }
}
