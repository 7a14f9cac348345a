/*
 * Carries one bokeh status value from the capture callback to updateStatusColor; the callback
 * posts it with runOnUiThread.
 */
package com.oplus.engineercamera.portrait;

class StatusRunnable implements Runnable {
    final BokehCaptureCallback owner;
    final int status;

    StatusRunnable(BokehCaptureCallback callback, int i) {
        owner = callback;
        status = i;
    }

    @Override
    public void run() {
        owner.activity.updateStatusColor(status);
    }
}
