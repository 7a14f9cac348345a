/*
 * Runnable that, once run on the UI thread, re-enables the test activity's button and refreshes
 * its camera name.
 */
package com.oplus.engineercamera.tvline;

class EnableButtonTask implements Runnable {

    final TvLineCallback callback;

    EnableButtonTask(TvLineCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.testActivity.enableButton();
        callback.testActivity.updateCameraName();
    }
}
