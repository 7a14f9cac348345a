package com.oplus.engineercamera.tripletest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import app.log.Logger;

class EfficiencyTripleVerification$MMIReceiver extends BroadcastReceiver {
    final EfficiencyTripleVerification mActivity;

    EfficiencyTripleVerification$MMIReceiver(EfficiencyTripleVerification verification) {
        super();
        this.mActivity = verification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("EfficiencyTripleVerification", "onReceive, action: " + action);
        Button button;
        if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE".equals(action)) {
            button = this.mActivity.mCaptureButton;
        } else {
            if (!"com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION".equals(action)) {
                if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                    this.mActivity.finish();
                }
                return;
            }
            button = this.mActivity.mCalculationButton;
        }
        button.performClick();
    }
}
