/*
 * Shows a long toast about the failed camera open. It is built with the application context of the
 * calibration activity, reached through the callbacks object that created this task.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class CameraOpenFailToastTask implements Runnable {
    final FlashCalibrationCallbacks callbacks;

    CameraOpenFailToastTask(FlashCalibrationCallbacks callbacks2) {
        this.callbacks = callbacks2;
    }

    @Override
    public void run() {
        // Posted through runOnUiThread from the open-failure callback.
        Toast.makeText(this.callbacks.activity.getApplicationContext(), R.string.camera_open_camera_fail, Toast.LENGTH_LONG).show();
    }
}
