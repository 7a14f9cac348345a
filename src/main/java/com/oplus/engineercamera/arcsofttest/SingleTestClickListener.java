/*
 * Click handler that logs the camera id and verification mode, then sends empty message 1001 to
 * the test's mHandler; the clicked view is not used.
 */
package com.oplus.engineercamera.arcsofttest;

import android.view.View;

import app.log.Logger;

class SingleTestClickListener implements View.OnClickListener {
    final CameraArcSoftCalibrationSingleTest test;

    SingleTestClickListener(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        Logger.info("CameraArcSoftCalibrationSingleTest", "onClick, mCameraId: " + test.mCameraId
                + ", mbVerificationMode: " + test.mbVerificationMode);
        test.mHandler.sendEmptyMessage(1001);
    }
}
