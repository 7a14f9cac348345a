/*
 * Per-frame capture callback for the interference test that logs each completed and each partial
 * result and does nothing else. It keeps no reference to the activity passed to its constructor,
 * and other session events fall back to the empty defaults of
 * CameraCaptureSession.CaptureCallback.
 */
package com.oplus.engineercamera.interferencetest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.log.Logger;

class CaptureStateCallback extends CameraCaptureSession.CaptureCallback {
    CaptureStateCallback(CameraInterferenceTest activity) {
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request,
                                   TotalCaptureResult result) {
        Logger.i("CameraInterferenceTest", "onCaptureCompleted");
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session,
                                    CaptureRequest request,
                                    CaptureResult partialResult) {
        Logger.d("CameraInterferenceTest", "onCaptureProgressed");
    }
}
