/*
 * Click handler that starts a calibration run: it restores the default result text, resets the
 * shared index to -1 and queues message 0 on the calculation handler.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.view.View;

import com.oplus.engineercamera.R;

class StartCalibrationClickListener implements View.OnClickListener {
    final CameraAfterSaleCalibrationTest test;

    StartCalibrationClickListener(CameraAfterSaleCalibrationTest cameraAfterSaleCalibrationTest) {
        this.test = cameraAfterSaleCalibrationTest;
    }

    @Override
    public void onClick(View view) {
        this.test.mResultText.setText(this.test.getResources().getString(R.string.camera_calibration_result));
        CameraAfterSaleCalibrationTest.sCurrentCameraIndex = -1;
        // Removing before sending keeps only one pending message 0 when the button is tapped
        // repeatedly.
        this.test.mCalculationHandler.removeMessages(0);
        this.test.mCalculationHandler.sendEmptyMessage(0);
    }
}
