/*
 * Restarts the triple calibration when its button is clicked: it resets the result text to the
 * calibration caption and queues the calculation messages on the background handler, where code 1
 * runs the main-wide pair and code 2 the main-tele pair.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.view.View;

import com.oplus.engineercamera.R;

class EfficiencyCalibrationClickListener implements View.OnClickListener {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    EfficiencyCalibrationClickListener(CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration) {
        this.calibration = cameraAfterSaleEfficiencyTripleCalibration;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.calibration.mResultTextView.setText(this.calibration.getResources().getString(R.string.camera_calibration_result));
        // In extension mode only code 2 is queued, so only the main-tele pair is calculated;
        // removing any pending copy before each send keeps repeated clicks from queueing the same
        // run twice.
        if (!this.calibration.isMtAfterSaleExtension) {
            this.calibration.mMainBackgroundHandler.removeMessages(1);
            this.calibration.mMainBackgroundHandler.sendEmptyMessage(1);
        }
        this.calibration.mMainBackgroundHandler.removeMessages(2);
        this.calibration.mMainBackgroundHandler.sendEmptyMessage(2);
    }
}
