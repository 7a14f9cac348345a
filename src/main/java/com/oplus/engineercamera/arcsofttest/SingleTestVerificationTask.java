/*
 * Runs the verification algorithm when mbVerificationMode is set and the calibration algorithm
 * otherwise; the flag is read when run executes, not when the task is built.
 */
package com.oplus.engineercamera.arcsofttest;

/**
 * Runnable for single test verification.
 */
class SingleTestVerificationTask implements Runnable {
    final CameraArcSoftCalibrationSingleTest test;

    SingleTestVerificationTask(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void run() {
        if (test.mbVerificationMode) {
            test.runVerificationAlgo();
        } else {
            test.runCalibrationAlgo();
        }
    }
}
