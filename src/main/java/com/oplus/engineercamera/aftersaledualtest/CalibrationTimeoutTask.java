/*
 * When run, marks the calibration as failed: it sets the shared index to 0, sets result code 80002
 * and shows the out-of-time message in the result text.
 */
package com.oplus.engineercamera.aftersaledualtest;

import com.oplus.engineercamera.R;

class CalibrationTimeoutTask implements Runnable {
    final CalibrationHandler handler;

    CalibrationTimeoutTask(CalibrationHandler calibrationHandler) {
        this.handler = calibrationHandler;
    }

    @Override
    public void run() {
        CameraAfterSaleCalibrationTest.sCurrentCameraIndex = 0;
        this.handler.test.setResult(80002);
        this.handler.test.mResultText.setText(this.handler.test.getResources().getString(R.string.camera_out_of_time));
    }
}
