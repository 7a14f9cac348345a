/*
 * Click handler that shows the camera_calibration_result string in resultText, resets the static
 * lastResult to -1, and replaces any pending message 0 on calibrationHandler with one sent at
 * once, so only one such message stays queued.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.view.View;

import com.oplus.engineercamera.R;

class ResultClickListener implements View.OnClickListener {
        final CameraAfterSaleFrontDualCalibrationTest mTest;

        ResultClickListener(CameraAfterSaleFrontDualCalibrationTest test) {
            mTest = test;
        }

        @Override
        public void onClick(View v) {
            mTest.resultText.setText(mTest.getResources().
                getString(R.string.camera_calibration_result));
            CameraAfterSaleFrontDualCalibrationTest.lastResult = -1;
            mTest.calibrationHandler.removeMessages(0);
            mTest.calibrationHandler.sendEmptyMessage(0);
        }
    }
