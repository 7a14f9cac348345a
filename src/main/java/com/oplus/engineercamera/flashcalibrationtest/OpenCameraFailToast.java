/*
 * Shows a long toast saying the camera failed to open, using the application context reached
 * through the owning capture listener.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class OpenCameraFailToast implements Runnable {
    final CameraCaptureListener owner;

    OpenCameraFailToast(CameraCaptureListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.calibrate.getApplicationContext(), R.string.camera_open_camera_fail, Toast.LENGTH_LONG).show();
    }
}
