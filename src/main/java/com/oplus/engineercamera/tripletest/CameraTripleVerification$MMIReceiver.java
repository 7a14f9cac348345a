package com.oplus.engineercamera.tripletest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import app.log.Logger;

    /**
     * Lets broadcasts drive the test screen by clicking the same buttons a user would tap.
     */
    class CameraTripleVerification$MMIReceiver extends BroadcastReceiver {
        final CameraTripleVerification verification;

        CameraTripleVerification$MMIReceiver(CameraTripleVerification verification) {
            this.verification = verification;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("CameraTripleVerification", "onReceive, action: " + action);
            // The chain below pairs each action with a button. The action names do not always
            // match the button names: both TELE_NEAR actions reach the wide-near buttons.
            Button button;
            if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE".equals(action)) {
                button = this.verification.mMainTeleFarCapture;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION".equals(action)) {
                button = this.verification.mMainTeleFarCalculation;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE".equals(action)) {
                button = this.verification.mMainWideNearCapture;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION".equals(action)) {
                button = this.verification.mMainWideNearCalculation;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_WIDE_NEAR_CAPTURE".equals(action)) {
                button = this.verification.mWideDistortionCapture;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_WIDE_NEAR_CALCULATION".equals(action)) {
                button = this.verification.mWideDistortionCalculation;
            } else {
                // Unknown actions are ignored. EXIT finishes the activity. Neither one clicks a
                // button.
                if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                    this.verification.finish();
                }

                return;
            }

            // The click runs the button's own listener, so a broadcast and a tap take the same
            // path.
            button.performClick();
        }
    }
