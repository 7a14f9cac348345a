/*
 * Arms a capture at angle 3 when the right capture button is clicked, but only once every camera's
 * preview exposure has reached its AE target. Setting the three shutter flags hands the save over
 * to the image callbacks, which write the files on a later frame.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

import app.log.Logger;

class EfficiencyTripleCalibrationTest$8 implements android.view.View.OnClickListener {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$8(EfficiencyTripleCalibrationTest test) {
        this.calibrationTest = test;
    }

    @Override
    public void onClick(View view) {
        Logger.info("EfficiencyTripleCalibrationTest", "initialView, captureR onClick ");
        // While any exposure still differs from its target, the click only logs an error and the
        // button is not disabled.
        if((this.calibrationTest.mMainPreviewExposureTime != this.calibrationTest.mMainTargetExposureTime) || (this.calibrationTest.mWidePreviewExposureTime != this.calibrationTest.mWideTargetExposureTime) || (this.calibrationTest.mTelePreviewExposureTime != this.calibrationTest.mTeleTargetExposureTime)) {
            Logger.error("EfficiencyTripleCalibrationTest", "initialView, captureR Exposure times are not equal!");
        }
        else {
            // The tele callback maps angle 3 to the tele_2 file names.
            this.calibrationTest.mCaptureAngle = 3;
            this.calibrationTest.mCaptureR.setEnabled(false);
            this.calibrationTest.mbMainShutterButtonClicked = true;
            this.calibrationTest.mbWideShutterButtonClicked = true;
            this.calibrationTest.mbTeleShutterButtonClicked = true;
            // Only an uninitialized state of -1 becomes 0, so this does not undo progress from an
            // earlier capture.
            if(-1 == this.calibrationTest.mInitializedDacState) {
                this.calibrationTest.mInitializedDacState = 0;
            }
        }
    }
}
