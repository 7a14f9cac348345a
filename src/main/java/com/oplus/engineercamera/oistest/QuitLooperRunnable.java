/*
 * Calls quitSafely on the looper of the parent's calibrationHandler, so messages already due are
 * still handled while those delayed into the future are dropped.
 */
package com.oplus.engineercamera.oistest;

class QuitLooperRunnable implements Runnable {
    @Override
    public void run() {
        mParent.calibrationHandler.getLooper().quitSafely();
    }

    QuitLooperRunnable(CameraOisVibrateCalibration instance) {
        mParent = instance;
    }

    final CameraOisVibrateCalibration mParent;
}
