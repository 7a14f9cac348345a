/*
 * Finishes the calibration test; it is posted 3000 ms after a golden-bin not-replaced state in
 * model-test or diagnostic mode.
 */
package com.oplus.engineercamera.aftersaledualtest;

class FinishAfterNotReplacedTask implements Runnable {
    final CalibrationCaptureCallback callback;

    FinishAfterNotReplacedTask(CalibrationCaptureCallback calibrationCaptureCallback) {
        this.callback = calibrationCaptureCallback;
    }

    @Override
    public void run() {
        this.callback.test.finish();
    }
}
