/*
 * Starts one particle capture from a shutter tap: it disables the shutter, shows an in-progress
 * message in white, and asks the camera manager to take a picture.
 */
package com.oplus.engineercamera.microscope.particledetect;

import android.graphics.Color;
import android.view.View;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class ParticleShutterClickListener implements View.OnClickListener {
    final MicroscopeParticleDetect activity;

    ParticleShutterClickListener(MicroscopeParticleDetect activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shutterView.setEnabled(false);
        activity.resultText.setText(R.string.camera_check_in_progress);
        activity.resultText.setTextColor(Color.WHITE);
        String fileName = CameraUtil.getNewJpegPath();
        // The shutter stays disabled from here until ParticleResultUpdater re-enables it after
        // detection, so a second tap cannot start an overlapping capture.
        activity.cameraController.takePicture(fileName);
    }
}
