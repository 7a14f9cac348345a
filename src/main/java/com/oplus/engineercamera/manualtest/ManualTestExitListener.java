/*
 * Dialog button handler that finishes the owning CameraManualTest whichever button was pressed.
 */
package com.oplus.engineercamera.manualtest;

import android.content.DialogInterface;

/**
 * 弹框按钮点击时关闭测试界面
 **/
class ManualTestExitListener implements DialogInterface.OnClickListener {
    final CameraManualTest activity;

    ManualTestExitListener(CameraManualTest cameraManualTest) {
        this.activity = cameraManualTest;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
