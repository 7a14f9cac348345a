/*
 * Runnable, posted to the UI thread when the camera fails to open, that shows a long toast with
 * the open-failure message using the application context.
 */
package com.oplus.engineercamera.portrait;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class OpenCameraFailRunnable implements Runnable {
    final BokehCameraCallback owner;

    OpenCameraFailRunnable(BokehCameraCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity.getApplicationContext(), R.string.camera_open_camera_fail, Toast.LENGTH_LONG).show();
    }
}
