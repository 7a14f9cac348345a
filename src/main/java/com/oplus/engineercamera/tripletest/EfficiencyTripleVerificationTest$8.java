package com.oplus.engineercamera.tripletest;

import android.view.View;

import app.log.Logger;

class EfficiencyTripleVerificationTest$8 implements View.OnClickListener {
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$8(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // It proceeds only when all three cameras have reached their target exposures.
        if (this.this$0.mMainPreviewExposureTime == this.this$0.mMainTargetExposureTime && this.this$0.mWidePreviewExposureTime == this.this$0.mWideTargetExposureTime && this.this$0.mTelePreviewExposureTime == this.this$0.mTeleTargetExposureTime) {
            // The reset to 0 makes the next completed frame send the AF DAC values again. All
            // three shutter flags are then set together.
            this.this$0.mInitializedDacState = 0;
            this.this$0.mCaptureButton.setEnabled(false);
            this.this$0.mbMainShutterButtonClicked = true;
            this.this$0.mbWideShutterButtonClicked = true;
            this.this$0.mbTeleShutterButtonClicked = true;
            return;
        }
        Logger.error("EfficiencyTripleVerificationTest", "initialView, captureR Exposure times are not equal!");
    }
}
