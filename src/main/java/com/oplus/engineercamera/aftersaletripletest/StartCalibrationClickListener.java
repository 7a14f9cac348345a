/*
 * Click handler that starts a capture round. It locks the controls, clears the chart result and
 * the capture flags, then either takes the main picture or sets pendingCapture when the DAC values
 * have not been updated yet.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.view.View;

class StartCalibrationClickListener implements View.OnClickListener {
    final CameraAfterSaleTripleCalibrationTest test;

    StartCalibrationClickListener(CameraAfterSaleTripleCalibrationTest test) {
        super();
        this.test = test;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        this.test.captureButton.setEnabled(false);
        this.test.cameraTypeGroup.setEnabled(false);
        this.test.mwRadioButton.setEnabled(false);
        this.test.mtRadioButton.setEnabled(false);
        this.test.chartRectView.setResultInfo(null);
        // All three flags are cleared so the image listeners wait for a fresh main image and a
        // fresh second image before they trigger calibration.
        this.test.mainCaptured = false;
        this.test.wideCaptured = false;
        this.test.teleCaptured = false;
        if(this.test.dacValueUpdated) {
            this.test.cameraHelper.takePicture(this.test.calibrationDir + "M.jpg");
        }
        else {
            this.test.pendingCapture = true;
        }
    }
}
