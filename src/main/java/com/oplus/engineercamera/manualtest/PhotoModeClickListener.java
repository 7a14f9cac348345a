/*
 * Switches the test screen to photo mode (1). The click is ignored when there is no manager, when
 * the manager's state is not 1, or when the screen is already in mode 1.
 */
package com.oplus.engineercamera.manualtest;

import android.view.View;

import app.log.Logger;

/**
 * 拍照模式点击事件监听
 **/
class PhotoModeClickListener implements View.OnClickListener {
    final CameraManualTest activity;

    PhotoModeClickListener(CameraManualTest cameraManualTest) {
        this.activity = cameraManualTest;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.mEngineerCameraManager == null
                || 1 != this.activity.mEngineerCameraManager.getState()
                || 1 == this.activity.mCameraMode) {
            Logger.error("CameraManualTest", "initModeButton, mPhotoModeTextView onClick return");
            return;
        }

        // The mode is set before switchMode is called, so that call runs with the new value
        // already in place.
        this.activity.mCameraMode = 1;
        this.activity.switchMode();
    }
}
