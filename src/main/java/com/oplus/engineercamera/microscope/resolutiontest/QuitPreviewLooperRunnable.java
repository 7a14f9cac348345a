/*
 * Stops the work handler's looper with quitSafely, so messages already due still run and later
 * ones are dropped.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

class QuitPreviewLooperRunnable implements Runnable {
    final CameraMicroscopeTestPlanPreview preview;

    QuitPreviewLooperRunnable(CameraMicroscopeTestPlanPreview preview) {
        this.preview = preview;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.preview.workHandler.getLooper().quitSafely();
    }
}
