/*
 * Starts one capture per tap: the shutter is disabled and the result text reset before
 * takePicture, and ShowResultRunnable enables it again once a result is shown.
 */
package com.oplus.engineercamera.microscope.whiteboardtest;

import android.graphics.Color;
import android.view.View;

import com.oplus.engineercamera.R;

class ShutterClickListener implements View.OnClickListener {
    final CameraWhiteBoardTest activity;

    ShutterClickListener(CameraWhiteBoardTest cameraWhiteBoardTest) {
        this.activity = cameraWhiteBoardTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Disabling stops a second capture into the same savePath while the first is still being
        // checked.
        this.activity.shutterView.setEnabled(false);
        this.activity.resultText.setText(R.string.camera_check_in_progress);
        // White replaces the colour left by an earlier result.
        this.activity.resultText.setTextColor(Color.WHITE);
        this.activity.cameraManager.takePicture(this.activity.savePath);
    }
}
