package com.oplus.engineercamera.interferencetest;

import android.view.View;

import app.util2.CameraUtil;

/**
 * Toggles recording. In any state other than 1 or 4, a tap does nothing.
 */
class VideoButtonClickListener implements View.OnClickListener {
    final CameraInterferenceTest activity;

    VideoButtonClickListener(CameraInterferenceTest activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // State 1: previewing, state 4: recording
        if (activity.cameraController.getState() == 1) {
            activity.cameraController.startVideoRecord(CameraUtil.getNewVideoPath());
            // The overlay is added after recording starts. start runs only if addOverlayView kept
            // the view, because it clears the view on failure.
            activity.addOverlayView();
            if (activity.overlayView != null) {
                activity.overlayView.start();
            }
        } else if (activity.cameraController.getState() == 4) {
            activity.cameraController.stopVideoRecord();
            if (activity.overlayView != null) {
                activity.overlayView.stop();
            }
            activity.removeOverlayView();
        }
    }
}
