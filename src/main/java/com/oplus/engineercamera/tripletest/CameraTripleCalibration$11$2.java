/*
 * Runnable that CameraTripleCalibration$11 posts to the UI thread when the EEPROM write reports
 * status 3 or 4; it shows the fail text in the result view and then launches engineer mode.
 */
package com.oplus.engineercamera.tripletest;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class CameraTripleCalibration$11$2 implements Runnable {
    final CameraTripleCalibration$11 callback;

    CameraTripleCalibration$11$2(CameraTripleCalibration$11 captureCallback) {
        this.callback = captureCallback;
    }

    @Override
    public void run() {
        this.callback.calibration.mResultView.setText(this.callback.calibration.getResources().getString(R.string.fail));
        CameraUtil.launchEngineerMode(this.callback.calibration.mActivity);
    }
}
