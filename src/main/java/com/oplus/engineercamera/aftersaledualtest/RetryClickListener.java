package com.oplus.engineercamera.aftersaledualtest;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
        final CameraAfterSaleFrontDualCalibrationTest mTest;

        RetryClickListener(CameraAfterSaleFrontDualCalibrationTest test) {
            mTest = test;
        }

        @Override
        public void onClick(View v) {
            // The capture flags are cleared before the buttons are updated and the picture is
            // taken, so the next frames start from a clean state.
            mTest.calculateRequested = false;
            mTest.teleImageReady = false;
            mTest.captureCalibrateEnabled = false;
            mTest.updateCaptureButtonEnable();
            mTest.chartRectView.setResultInfo(null);
            mTest.cameraManager.takePicture("/data/engineercamera/front_dual_calibration/M.jpg");
        }
    }
