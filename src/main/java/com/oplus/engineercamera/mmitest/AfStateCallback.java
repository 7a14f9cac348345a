/*
 * Watches each completed preview frame's autofocus state and, the first time the lens reports
 * passive focus in an automatic run, schedules a delayed shutter press on the test activity's
 * handler. It shares the shutterPressed, manualTest and pending flags with the activity. The
 * pending flag is only logged here.
 */
package com.oplus.engineercamera.mmitest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.log.Logger;

class AfStateCallback extends CameraCaptureSession.CaptureCallback {

    final CameraMmiTest test;

    AfStateCallback(CameraMmiTest cameraMmiTest) {
        test = cameraMmiTest;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        Integer afState = totalCaptureResult.get(CaptureResult.CONTROL_AF_STATE);
        boolean fixFocus = test.pending;
        Logger.debug("CameraMmiTest", "onCaptureCompleted, mCameraId: " + test.mCameraId + ", mbFixFocus: " + fixFocus + ", afState: " + afState);
        // Passively focused: schedule a single automatic capture
        if (afState != null && CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState.intValue() && !test.shutterPressed && !test.manualTest) {
            // Set before scheduling, so later frames that still report passive focus do not queue
            // another capture.
            test.shutterPressed = true;
            // Dropping all queued handler messages cancels the focus-timeout shutter armed in
            // onPreviewDone, so only this delayed message fires.
            test.handler.removeCallbacksAndMessages(null);
            Logger.debug("CameraMmiTest", "onCaptureCompleted, mCaptureDelay: " + test.captureDelay);
            // Message 1 makes MessageHandler call onShutterClick once captureDelay milliseconds
            // have passed.
            test.handler.sendEmptyMessageDelayed(1, test.captureDelay);
        }
    }
}
