/*
 * Capture button handler that arms a capture on all three cameras, but only when each reported
 * preview exposure equals its target.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

import app.log.Logger;

class EfficiencyTripleVerificationTest$8 implements View.OnClickListener {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$8(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // It proceeds only when all three cameras have reached their target exposures.
        if (this.verificationTest.mMainPreviewExposureTime == this.verificationTest.mMainTargetExposureTime && this.verificationTest.mWidePreviewExposureTime == this.verificationTest.mWideTargetExposureTime && this.verificationTest.mTelePreviewExposureTime == this.verificationTest.mTeleTargetExposureTime) {
            // Resetting mInitializedDacState to 0 makes onCaptureCompleted apply the DAC values
            // and refresh preview again on the next frame. The button is disabled so repeated
            // presses do nothing.
            this.verificationTest.mInitializedDacState = 0;
            this.verificationTest.mCaptureButton.setEnabled(false);
            this.verificationTest.mbMainShutterButtonClicked = true;
            this.verificationTest.mbWideShutterButtonClicked = true;
            this.verificationTest.mbTeleShutterButtonClicked = true;
            return;
        }
        // If any exposure still differs, such as tele reporting 9000000 against a target of
        // 10000000, nothing is armed and only an error is logged.
        Logger.error("EfficiencyTripleVerificationTest", "initialView, captureR Exposure times are not equal!");
    }
}
