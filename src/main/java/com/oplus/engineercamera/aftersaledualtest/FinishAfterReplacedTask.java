/*
 * Finishes the calibration test; it is posted 3000 ms after a golden-bin replaced state in
 * model-test or diagnostic mode.
 */
package com.oplus.engineercamera.aftersaledualtest;

class FinishAfterReplacedTask implements Runnable {
    final CalibrationCaptureCallback callback;

    FinishAfterReplacedTask(CalibrationCaptureCallback calibrationCaptureCallback) {
        this.callback = calibrationCaptureCallback;
    }

    @Override
    public void run() {
        this.callback.test.finish();
    }
}
