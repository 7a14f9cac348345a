/*
 * Ends the test activity with result code 10003; ResultUiUpdater posts it only after a pass in
 * auto test mode.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

class FinishWithResultRunnable implements Runnable {
    final ResultUiUpdater owner;

    FinishWithResultRunnable(ResultUiUpdater owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.owner.test.setResult(10003);
        this.owner.owner.test.finish();
    }
}
