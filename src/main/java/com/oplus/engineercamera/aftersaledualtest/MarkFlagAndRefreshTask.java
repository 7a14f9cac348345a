/*
 * Sets the calibration test's mInitCaptureEnabled flag and refreshes its capture button; it is
 * posted 3000 ms after the HAL confirms the written DAC values.
 */
package com.oplus.engineercamera.aftersaledualtest;

class MarkFlagAndRefreshTask implements Runnable {
    final CalibrationCaptureCallback callback;

    MarkFlagAndRefreshTask(CalibrationCaptureCallback calibrationCaptureCallback) {
        this.callback = calibrationCaptureCallback;
    }

    @Override
    public void run() {
        this.callback.test.mInitCaptureEnabled = true;
        this.callback.test.updateCaptureButtonEnable();
    }
}
