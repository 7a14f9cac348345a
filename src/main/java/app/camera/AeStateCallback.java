/*
 * Reacts to auto-exposure events by setting flags on the shared camera manager. When exposure
 * converges it locks exposure and, if a capture was requested earlier, takes one still picture.
 */
package app.camera;

import app.flash.FlashCaptureCallback;

import app.log.Logger;

class AeStateCallback extends FlashCaptureCallback {
    final EngineerCameraManager manager;

    AeStateCallback(EngineerCameraManager engineerCameraManager) {
        this.manager = engineerCameraManager;
    }

    @Override // app.flash.FlashCaptureCallback
    public void onAeLocked() {
        Logger.i("EngineerCameraManager", "onAeLocked");
        this.manager.aeConverged = true;
    }

    @Override // app.flash.FlashCaptureCallback
    public void onAeConverged() {
        Logger.i("EngineerCameraManager", "onAeConverged");
        this.manager.ready = true;
        this.manager.lockAe();
        // captureRequested is cleared before capturing, so one request produces one picture even
        // if convergence is reported again. ready is then set back to false once the capture has
        // been started.
        if (this.captureRequested) {
            this.captureRequested = false;
            this.manager.captureStillPicture();
            this.manager.ready = false;
        }
    }
}
