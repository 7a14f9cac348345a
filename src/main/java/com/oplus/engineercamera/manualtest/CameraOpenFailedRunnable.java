/*
 * Runnable posted to the UI thread by BaseCameraStateListener on an open failure; it shows the
 * activity's failure dialog through the listener's stored activity.
 */
package com.oplus.engineercamera.manualtest;

/**
 * 相机打开失败时运行的Runnable
 **/
class CameraOpenFailedRunnable implements Runnable {
    final BaseCameraStateListener listener;

    CameraOpenFailedRunnable(BaseCameraStateListener baseCameraStateListener) {
        this.listener = baseCameraStateListener;
    }

    @Override
    public void run() {
        this.listener.activity.showCameraOpenFailedDialog();
    }
}
