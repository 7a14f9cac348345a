/*
 * When run, shows its message as a short toast on the calibration test's context, so a handler can
 * post the toast as a task.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.widget.Toast;

class ShowToastTask implements Runnable {
    final CalibrationHandler handler;
    final String message;

    ShowToastTask(CalibrationHandler calibrationHandler, String str) {
        this.handler = calibrationHandler;
        this.message = str;
    }

    @Override
    public void run() {
        Toast.makeText(this.handler.test, this.message, Toast.LENGTH_SHORT).show();
    }
}
