/*
 * Switches the test screen to video mode (2). The click is ignored when there is no manager, when
 * the manager's state is not 1, or when the screen is already in mode 2.
 */
package com.oplus.engineercamera.manualtest;

import android.view.View;

import app.log.Logger;

/**
 * 视频模式点击事件监听
 **/
class VideoModeClickListener implements View.OnClickListener {
    final CameraManualTest activity;

    VideoModeClickListener(CameraManualTest cameraManualTest) {
        this.activity = cameraManualTest;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.mEngineerCameraManager == null
                || 1 != this.activity.mEngineerCameraManager.getState()
                || 2 == this.activity.mCameraMode) {
            Logger.error("CameraManualTest", "initModeButton, mVideoModeTextView onClick return");
            return;
        }
        // The mode is set before switchMode is called, so that call runs with the new value
        // already in place.
        this.activity.mCameraMode = 2;
        this.activity.switchMode();
    }
}
