/*
 * Runnable posted by BaseCameraStateListener once preview is done: it enables the screen's
 * controls and refreshes the camera name label, both of which must happen on the UI thread.
 */
package com.oplus.engineercamera.manualtest;

/**
 * 相机预览成功运行的Runnable，将结果更新到ui并激活按钮
 **/
class PreviewDoneRunnable implements Runnable {
    final BaseCameraStateListener listener;

    PreviewDoneRunnable(BaseCameraStateListener baseCameraStateListener) {
        this.listener = baseCameraStateListener;
    }

    @Override
    public void run() {
        // 预览成功后，激活按钮
        this.listener.activity.enableButton();
        // 更新相机名称标签
        this.listener.activity.updateCameraName();
    }
}
