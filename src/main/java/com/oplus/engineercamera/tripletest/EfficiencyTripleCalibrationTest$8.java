package com.oplus.engineercamera.tripletest;

import android.view.View;

import app.log.Logger;

class EfficiencyTripleCalibrationTest$8 implements android.view.View.OnClickListener {
    final EfficiencyTripleCalibrationTest outer$0;

    EfficiencyTripleCalibrationTest$8(EfficiencyTripleCalibrationTest test) {
        this.outer$0 = test;
    }

    @Override
    public void onClick(View view) {
        Logger.info("EfficiencyTripleCalibrationTest", "initialView, captureR onClick ");
        if((this.outer$0.mMainPreviewExposureTime != this.outer$0.mMainTargetExposureTime) || (this.outer$0.mWidePreviewExposureTime != this.outer$0.mWideTargetExposureTime) || (this.outer$0.mTelePreviewExposureTime != this.outer$0.mTeleTargetExposureTime)) {
            Logger.error("EfficiencyTripleCalibrationTest", "initialView, captureR Exposure times are not equal!");
        }
        else {
            // Angle 3 makes the image callbacks save files with the _2 suffix. The button stays
            // disabled, so this angle cannot be queued twice.
            this.outer$0.mCaptureAngle = 3;
            this.outer$0.mCaptureR.setEnabled(false);
            // Each camera callback clears its own flag after saving the sixth frame that follows
            // this click.
            this.outer$0.mbMainShutterButtonClicked = true;
            this.outer$0.mbWideShutterButtonClicked = true;
            this.outer$0.mbTeleShutterButtonClicked = true;
            // Only the first capture moves the state off -1. Later captures leave it unchanged.
            if(-1 == this.outer$0.mInitializedDacState) {
                this.outer$0.mInitializedDacState = 0;
            }
        }
    }
}
