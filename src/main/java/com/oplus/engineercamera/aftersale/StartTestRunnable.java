/*
 * Starts a fresh run by clearing every item's result, then begins at item 0 unless the sensor
 * count check has blocked testing.
 */
package com.oplus.engineercamera.aftersale;

class StartTestRunnable implements Runnable {
    StartTestRunnable(CameraAfterSaleAutoTestActivity activity) {
        this.activity = activity;
    }

    final CameraAfterSaleAutoTestActivity activity;

    @Override
    public void run() {
        this.activity.resetAllItems();
        if (!this.activity.sensorCountMismatch)
            this.activity.startNextItem(0);
    }
}
