/*
 * Simulates a tap on the activity's calculation button, which fires whatever click listener is set
 * on it.
 */
package com.oplus.engineercamera.dualtest;

class CalculateClickRunnable implements Runnable {
    final private CameraDualCalibration outer;

    CalculateClickRunnable(CameraDualCalibration outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.mCalculation.performClick();
    }
}
