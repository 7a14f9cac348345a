/*
 * Records a failed result in the aging service whenever the capture session reports a lost buffer,
 * a failed capture or an aborted sequence, and logs each case after the superclass hook runs.
 * Successful captures are not recorded here; a pass is added only when the handler ends a test
 * item.
 */
package com.oplus.engineercamera.autoaging;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import app.log.Logger;

class CaptureFailureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraBackgroundAgingService service;

    CaptureFailureCallback(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureBufferLost(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long j) {
        super.onCaptureBufferLost(cameraCaptureSession, captureRequest, surface, j);
        service.addResult(false);
        Logger.error("CameraBackgroundAgingService", "onCaptureBufferLost");
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureFailed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureFailure captureFailure) {
        super.onCaptureFailed(cameraCaptureSession, captureRequest, captureFailure);
        // Each callback adds its own false entry, so several failures within one item add several
        // entries to the results.
        service.addResult(false);
        Logger.error("CameraBackgroundAgingService", "onCaptureFailed");
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureSequenceAborted(CameraCaptureSession cameraCaptureSession, int i) {
        super.onCaptureSequenceAborted(cameraCaptureSession, i);
        service.addResult(false);
        Logger.error("CameraBackgroundAgingService", "onCaptureSequenceAborted");
    }
}
