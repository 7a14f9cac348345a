package app.flash;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.log.Logger;

/**
 * Follows the AE state during the flash precapture sequence. From setFlashPending(true) until
 * reset(), each change of CONTROL_AE_STATE in a completed result calls onAeConverged (CONVERGED
 * or FLASH_REQUIRED) or onAeLocked (LOCKED). Other results are ignored.
 */
public abstract class FlashCaptureCallback extends CameraCaptureSession.CaptureCallback {
    private static final String TAG = "FlashCaptureCallback";
    /**
     * True while a still capture waits for AE; the subclass clears it when it takes the shot.
     */
    protected boolean captureRequested = false;
    private boolean watching = false;
    private Integer lastAeState = null;

    /**
     * Drops a pending capture and stops watching results until the next setFlashPending(true).
     */
    public void reset() {
        Logger.debug(TAG, "reset");
        this.captureRequested = false;
        this.watching = false;
        this.lastAeState = null;
    }

    /**
     * true marks a capture as waiting and starts watching the AE state afresh.
     */
    public void setFlashPending(boolean pending) {
        Logger.debug(TAG, "setFlashPending, pending: " + pending);
        this.captureRequested = pending;
        if (pending) {
            this.watching = true;
            this.lastAeState = null;
        }
    }

    public abstract void onAeLocked();

    public abstract void onAeConverged();

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        if (!this.watching || aeState == null || aeState.equals(this.lastAeState)) {
            return;
        }
        Logger.debug(TAG, "onCaptureCompleted, aeState: " + this.lastAeState + " -> " + aeState);
        this.lastAeState = aeState;
        int state = aeState.intValue();
        if (state == CaptureResult.CONTROL_AE_STATE_LOCKED) {
            onAeLocked();
        } else if (state == CaptureResult.CONTROL_AE_STATE_CONVERGED || state == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
            onAeConverged();
        }
    }
}
