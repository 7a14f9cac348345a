package com.oplus.engineercamera.dualtest;

/**
 * Holds the calibration screen for the pass and fail result runnables.
 */
class CalculationResultTask {
    final CameraDualCalibration outer;

    CalculationResultTask(CameraDualCalibration outer) {
        this.outer = outer;
    }
}
