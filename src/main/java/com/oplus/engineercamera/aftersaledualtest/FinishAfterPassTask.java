/*
 * Finishes the calibration test; it is posted 3000 ms after a golden-bin pass state in model-test
 * or diagnostic mode.
 */
package com.oplus.engineercamera.aftersaledualtest;

class FinishAfterPassTask implements Runnable {
    final CalibrationCaptureCallback callback;

    FinishAfterPassTask(CalibrationCaptureCallback calibrationCaptureCallback) {
        this.callback = calibrationCaptureCallback;
    }

    @Override
    public void run() {
        this.callback.test.finish();
    }
}
