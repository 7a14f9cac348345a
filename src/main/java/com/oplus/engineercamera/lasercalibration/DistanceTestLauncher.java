/*
 * Runnable that CalibrateHandler posts after both calibration steps pass in auto mode. It opens
 * the laser distance test by its action, forwards the mmi_test and laser_auto_test flags, then
 * finishes the calibration screen.
 */
package com.oplus.engineercamera.lasercalibration;

import android.content.Intent;

class DistanceTestLauncher implements Runnable {
    final CalibrateHandler handler;

    DistanceTestLauncher(CalibrateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Intent intent = new Intent("com.oplus.engineercamera.action.LaserDistanceTest");
        intent.putExtra("mmi_test", handler.activity.mmiTest);
        intent.putExtra("laser_auto_test", handler.activity.laserAutoTest);
        handler.activity.startActivity(intent);
        handler.activity.finish();
    }
}
