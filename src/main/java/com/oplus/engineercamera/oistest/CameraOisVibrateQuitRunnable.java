/*
 * Stops the vibrate calibration's work thread by safely quitting its looper. Messages already due
 * still run, and later ones are dropped.
 */
package com.oplus.engineercamera.oistest;

class CameraOisVibrateQuitRunnable implements Runnable {
    final CameraOisVibrateCalibrate vibrateCalibrate;

    CameraOisVibrateQuitRunnable(CameraOisVibrateCalibrate vibrateCalibrate) {
        this.vibrateCalibrate = vibrateCalibrate;
    }

    @Override
    public void run() {
        this.vibrateCalibrate.workHandler.getLooper().quitSafely();

    }
}
