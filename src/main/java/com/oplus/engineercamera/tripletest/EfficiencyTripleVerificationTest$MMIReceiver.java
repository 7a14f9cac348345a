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
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$MMIReceiver(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("EfficiencyTripleVerificationTest", "onReceive, action: " + action);
        if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE".equals(action)) {
            this.this$0.mCaptureButton.performClick();
        } else if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION".equals(action)) {
            this.this$0.mCalculationButton.performClick();
        } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
            this.this$0.finish();
        }
    }
}
