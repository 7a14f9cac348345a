/*
 * Clicks the owner's shutter button. CaptureFlowListener.onPreviewDone posts this task 3000 ms
 * after preview while isRunning is set.
 */
package com.oplus.engineercamera.aesynctest;

class PerformClickRunnable implements Runnable {
    final CaptureFlowListener callback;

    PerformClickRunnable(CaptureFlowListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.owner.shutterButton.performClick();
    }
}
