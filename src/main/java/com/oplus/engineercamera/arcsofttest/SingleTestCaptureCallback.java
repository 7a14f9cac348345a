/*
 * Tracks autofocus state: after each completed capture it reads CONTROL_AF_STATE and, when present
 * and different from the test's afState, stores it and logs the change, so afState holds the
 * latest reported value.
 */
package com.oplus.engineercamera.arcsofttest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.log.Logger;

/**
 * Callback for single test.
 */
class SingleTestCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraArcSoftCalibrationSingleTest test;

    SingleTestCaptureCallback(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
            TotalCaptureResult result) {
        Integer afStat = result.get(CaptureResult.CONTROL_AF_STATE);
        // The state is null when the result carries no AF state; comparing with the stored value
        // keeps unchanged frames from being logged.
        if (afStat != null && test.afState != afStat.intValue()) {
            test.afState = afStat;
            Logger.info("CameraArcSoftCalibrationSingleTest", "onCaptureCompleted, mCameraId: " + test.mCameraId
                    + ", mAfState: " + test.afState);
        }
    }
}
