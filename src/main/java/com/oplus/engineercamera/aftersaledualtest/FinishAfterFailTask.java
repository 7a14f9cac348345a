/*
 * Finishes the calibration test; it is posted 3000 ms after a golden-bin fail state in model-test
 * or diagnostic mode.
 */
package com.oplus.engineercamera.aftersaledualtest;

class FinishAfterFailTask implements Runnable {
    final CalibrationCaptureCallback callback;

    FinishAfterFailTask(CalibrationCaptureCallback calibrationCaptureCallback) {
        this.callback = calibrationCaptureCallback;
    }

    @Override
    public void run() {
        this.callback.test.finish();
    }
}
