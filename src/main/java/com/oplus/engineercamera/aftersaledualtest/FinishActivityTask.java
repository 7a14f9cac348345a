/*
 * Finishes the calibration test activity when run, letting a handler post the close as a task.
 */
package com.oplus.engineercamera.aftersaledualtest;

class FinishActivityTask implements Runnable {
    final CalibrationHandler handler;

    FinishActivityTask(CalibrationHandler calibrationHandler) {
        this.handler = calibrationHandler;
    }

    @Override
    public void run() {
        this.handler.test.finish();
    }
}
