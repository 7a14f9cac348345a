/*
 * Logs progress and completion of camera2 capture requests and takes no other action, since the
 * frame is judged in ImageCaptureListener.
 */
package com.oplus.engineercamera.frontflashtest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.log.Logger;

class CaptureCallbackImpl extends CameraCaptureSession.CaptureCallback {

    CaptureCallbackImpl(CameraFrontFlashTest activity) {
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        // Verbose level, because partial results can arrive several times for one request.
        Logger.verbose("CameraFrontFlashTest", "onCaptureProgressed");
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Logger.debug("CameraFrontFlashTest", "onCaptureCompleted");
    }
}
