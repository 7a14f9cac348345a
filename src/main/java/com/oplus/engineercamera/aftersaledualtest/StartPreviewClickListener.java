/*
 * Click handler that clears the capture, calculation and calibrate-capture flags, refreshes the
 * capture button, clears the chart's result info and asks the camera controller to save a picture
 * to a fixed path.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.view.View;

class StartPreviewClickListener implements View.OnClickListener {
    final CameraAfterSaleCalibrationTest test;

    StartPreviewClickListener(CameraAfterSaleCalibrationTest cameraAfterSaleCalibrationTest) {
        this.test = cameraAfterSaleCalibrationTest;
    }

    @Override
    public void onClick(View view) {
        this.test.mCaptureInProgress = false;
        this.test.mCalculateInProgress = false;
        // mCalibrateCaptureEnabled stays false until a calibration result update sets it true
        // again.
        this.test.mCalibrateCaptureEnabled = false;
        this.test.updateCaptureButtonEnable();
        this.test.mChartRectView.setResultInfo(null);
        this.test.mCameraController.takePicture("/data/engineercamera/aftersale_calibration/M.jpg");
    }
}
