/*
 * Exit button handler for the camera-open-failure dialog: it finishes the owning activity, then
 * logs the press.
 */
package com.oplus.engineercamera.manualtest;

import android.content.DialogInterface;

import app.log.Logger;

/**
 * 点击相机打开失败弹框“退出”按键时触发
 **/
class CameraFailExitListener implements DialogInterface.OnClickListener {
    final CameraBaseActivity activity;

    CameraFailExitListener(CameraBaseActivity cameraBaseActivity) {
        this.activity = cameraBaseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        Logger.info("BaseActivity", "showOpenCameraFailedDialog Press Exit");
    }
}
