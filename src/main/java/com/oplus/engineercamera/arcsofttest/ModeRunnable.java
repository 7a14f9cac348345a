/*
 * Runs the calibration algorithm, or the verification algorithm when verificationMode is set; the
 * flag is read when run starts, not when the runnable is built.
 */
package com.oplus.engineercamera.arcsofttest;

class ModeRunnable implements Runnable {
    ModeRunnable(CameraArcSoftCalibrationTest test2) {
        this.test = test2;
    }

    @Override
    public void run() {
        if (this.test.verificationMode) {
            this.test.runVerificationAlgo();
        } else {
            this.test.runCalibrationAlgo();
        }
    }

    final CameraArcSoftCalibrationTest test;
}
