/*
 * Handles the outcome of configuring a capture session for the preview. On success it stores the
 * session on the manager, calls updatePreview, sets state to 1 and reports onPreviewDone. On
 * failure it reports onFailOpenCamera with the current request builder.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;

import app.log.Logger;

class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    final EngineerCameraManager manager;
    /**
     * The operation mode is only written to the log here.
     */
    private final int operationMode;

    public CaptureSessionCallback(EngineerCameraManager engineerCameraManager, int i) {
        this.manager = engineerCameraManager;
        this.operationMode = i;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Logger.d("EngineerCameraManager", "CaptureSessionStateCallback onConfigureFailed");
        // The event listener is optional, so a failure with no listener is only logged.
        if (this.manager.cameraEventListener != null) {
            this.manager.cameraEventListener.onFailOpenCamera(this.manager.cameraId, this.manager.previewRequestBuilder);
        }
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Logger.i("EngineerCameraManager", "startPreview, onConfigured mOperationMode: " + this.operationMode);
        // The session is stored before updatePreview runs, so the manager already holds it during
        // that call. State becomes 1 only after that call returns.
        this.manager.captureSession = cameraCaptureSession;
        this.manager.updatePreview();
        this.manager.state = 1;
        if (this.manager.cameraEventListener != null) {
            this.manager.cameraEventListener.onPreviewDone(this.manager.cameraId, this.manager.previewRequestBuilder);
        }
    }
}
