/*
 * Runnable that CameraTripleCalibration$11 posts with runOnUiThread after the EEPROM write reports
 * status 2; it shows the pass text in the result view and then launches engineer mode.
 */
package com.oplus.engineercamera.tripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class CameraTripleCalibration$11$1 implements Runnable {
    final CameraTripleCalibration$11 callback;

    CameraTripleCalibration$11$1(CameraTripleCalibration$11 captureCallback) {
        this.callback = captureCallback;
    }

    @Override
    public void run() {
        this.callback.calibration.mResultView.setText(this.callback.calibration.getResources().getString(R.string.pass));
        CameraUtil.launchEngineerMode(this.callback.calibration.mActivity);
    }
}
