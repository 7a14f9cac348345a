package com.oplus.engineercamera.aftersaledualtest;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
        final CameraAfterSaleFrontDualCalibrationTest mTest;

        RetryClickListener(CameraAfterSaleFrontDualCalibrationTest test) {
            mTest = test;
        }

        @Override
        public void onClick(View v) {
            // The capture flags are cleared before the receiver is registered again and files are
            // reloaded, so the next frames start from a clean state.
            mTest.mRgbCaptured = false;
            mTest.mCaptureInProgress = false;
            mTest.mInitCaptureEnabled = false;
            mTest.registerMmiReceiver();
            mTest.mResultView.setResultInfo(null);
            mTest.mCameraController.readFilesFromPersist("/data/engineercamera/front_dual_calibration/M.jpg");
        }
    }
