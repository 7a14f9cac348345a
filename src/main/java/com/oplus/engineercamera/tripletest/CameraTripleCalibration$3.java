/*
 * Runnable carrying a calibration outcome: finalResult, the calibType and the fail type in result.
 * It changes the result view, so it must run on the UI thread.
 */
package com.oplus.engineercamera.tripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class CameraTripleCalibration$3 implements Runnable {
    final int finalResult;
    final int calibType;
    final int result;
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$3(CameraTripleCalibration cameraTripleCalibration, int finalResult, int calibType, int result) {
        this.calibration = cameraTripleCalibration;
        this.finalResult = finalResult;
        this.calibType = calibType;
        this.result = result;
    }

    @Override
    public void run() {
        // A zero finalResult does nothing; any other value clears sTestPass, shows both codes
        // beside the fail text and launches engineer mode.
        if (this.finalResult != 0) {
            CameraTripleCalibration.sTestPass = 0;
            this.calibration.mResultView.setText(this.calibration.getResources().getString(R.string.fail) + ", calibType: " + this.calibType + ", fail type: " + this.result);
            CameraUtil.launchEngineerMode(this.calibration.mActivity);
        }
    }
}
