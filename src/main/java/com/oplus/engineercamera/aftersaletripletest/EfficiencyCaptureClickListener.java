/*
 * Handles the efficiency screen's capture button. It disables the button, clears the overlay
 * result and the three pass flags, then takes the M.jpg picture at once if the HAL already holds
 * the DAC values; otherwise it only marks a capture as pending.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.view.View;

class EfficiencyCaptureClickListener implements View.OnClickListener {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    EfficiencyCaptureClickListener(CameraAfterSaleEfficiencyTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onClick(View view) {
        calibration.mPictureButton_middle.setEnabled(false);
        calibration.mChartFrame.setResultInfo(null);
        calibration.mMainCaliRightflag = false;
        calibration.mWideCaliRightflag = false;
        calibration.mTeleCaliRightflag = false;
        if (calibration.mbDacValueUpdatedInHal) {
            calibration.mCameraController.takePicture(calibration.mwCalibrationDir + "M.jpg");
        } else {
            calibration.mbCaptureing = true;
        }
    }
}
