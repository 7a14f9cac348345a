/*
 * Click handler that resets the result text and queues message 0 on calculateHandler, rerunning
 * the native calibration on the images already captured.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.view.View;

import com.oplus.engineercamera.R;

class RestartCalibrationClickListener implements View.OnClickListener {
    final CameraAfterSaleTripleCalibrationTest test;

    RestartCalibrationClickListener(CameraAfterSaleTripleCalibrationTest test) {
        super();
        this.test = test;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        this.test.resultText.setText(this.test.getResources().getString(R.string.camera_calibration_result));
        // Removing any pending message 0 first keeps repeated clicks from stacking calibration
        // runs.
        this.test.calculateHandler.removeMessages(0);
        this.test.calculateHandler.sendEmptyMessage(0);
    }
}
