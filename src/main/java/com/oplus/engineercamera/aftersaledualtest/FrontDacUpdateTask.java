/*
 * Sets the front dual test's captureInitEnabled flag and refreshes its capture button; it is
 * posted 3000 ms after the HAL reports the written DAC values.
 */
package com.oplus.engineercamera.aftersaledualtest;

class FrontDacUpdateTask implements Runnable {
    final FrontDualCaptureCallback callback;

    FrontDacUpdateTask(FrontDualCaptureCallback frontDualCaptureCallback) {
        this.callback = frontDualCaptureCallback;
    }

    @Override
    public void run() {
        this.callback.test.captureInitEnabled = true;
        this.callback.test.updateCaptureButtonEnable();
    }
}
