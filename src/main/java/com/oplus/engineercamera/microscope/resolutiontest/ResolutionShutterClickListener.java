/*
 * Starts one resolution capture from a shutter tap. It clears the static pressed flag, locks the
 * shutter, shows an in-progress message in white and asks the camera manager to take a picture.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.graphics.Color;
import android.view.View;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class ResolutionShutterClickListener implements View.OnClickListener {
    final CameraMicroscopeTest activity;

    ResolutionShutterClickListener(CameraMicroscopeTest activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CameraMicroscopeTest.shutterPressed = false;
        // Clearing shutterAllowed stops EnableShutterTask from re-enabling the button while this
        // capture is pending.
        activity.shutterAllowed = false;
        activity.shutterView.setEnabled(false);
        activity.resultInfoText.setText(R.string.camera_check_in_progress);
        activity.resultInfoText.setTextColor(Color.WHITE);
        String fileName = CameraUtil.getNewJpegPath();
        activity.cameraController.takePicture(fileName);
    }
}
