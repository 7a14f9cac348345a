package com.oplus.engineercamera.aftersaletripletest;

import android.view.View;

/**
 * Clears the previous results and disables capture. It takes the JPEG only once main calibration
 * is done; otherwise it just marks a capture as pending.
 */
class EfficiencyCaptureClickListener implements View.OnClickListener {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    EfficiencyCaptureClickListener(CameraAfterSaleEfficiencyTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onClick(View view) {
        calibration.middleCaptureButton.setEnabled(false);
        calibration.chartFrameView.setResultInfo(null);
        calibration.mainCalibrationPassed = false;
        calibration.widePassed = false;
        calibration.telePassed = false;
        if (calibration.mainCalibrationDone) {
            calibration.cameraController.takePicture(calibration.mwCalibrationDir + "M.jpg");
        } else {
            calibration.captureInProgress = true;
        }
    }
}
