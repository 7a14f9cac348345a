/*
 * Ends the auto test on capture-level failures. A lost buffer, a failed capture or an aborted
 * sequence each call the superclass, log the event, set result code 3 with the shared result
 * intent and finish the task.
 */
package com.oplus.engineercamera.autotest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import app.log.Logger;

class CaptureErrorCallback extends CameraCaptureSession.CaptureCallback {

    final CameraAutoTest test;

    CaptureErrorCallback(CameraAutoTest autoTest) {
        test = autoTest;
    }

    @Override
    public void onCaptureBufferLost(
            CameraCaptureSession session, CaptureRequest request,
            Surface target, long frameNumber) {
        super.onCaptureBufferLost(session, request, target, frameNumber);
        Logger.error("CameraAutoTest", "onCaptureBufferLost");
        // Result 3 is the same code ResultButtonListener uses for the fail button.
        test.setResult(3, test.resultIntent);
        test.finishAndRemoveTask();
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession s, CaptureRequest r, CaptureFailure failure) {
        super.onCaptureFailed(s, r, failure);
        Logger.error("CameraAutoTest", "onCaptureFailed");
        test.setResult(3, test.resultIntent);
        test.finishAndRemoveTask();
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        super.onCaptureSequenceAborted(session, sequenceId);
        Logger.error("CameraAutoTest", "onCaptureSequenceAborted");
        test.setResult(3, test.resultIntent);
        test.finishAndRemoveTask();
    }
}
