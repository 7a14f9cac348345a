/*
 * Runnable that calls the test activity's onBackPressed. CalibrationHandler posts it to the UI
 * thread once both model-test results have passed.
 */
package com.oplus.engineercamera.aftersaletripletest;

class BackPressTask implements Runnable {
    final CalibrationHandler handler;

    BackPressTask(CalibrationHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.test.onBackPressed();
    }
}
