package com.oplus.engineercamera.tripletest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

/**
 * Lets broadcasts drive the test. Capture and calculation actions call performClick, so they run
 * the same click handlers as a tap. The exit action finishes the activity, and any other action is
 * ignored.
 */
class EfficiencyTripleVerificationTest$MMIReceiver extends BroadcastReceiver {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$MMIReceiver(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("EfficiencyTripleVerificationTest", "onReceive, action: " + action);
        if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE".equals(action)) {
            this.verificationTest.mCaptureButton.performClick();
        } else if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION".equals(action)) {
            this.verificationTest.mCalculationButton.performClick();
        } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
            this.verificationTest.finish();
        }
    }
}
