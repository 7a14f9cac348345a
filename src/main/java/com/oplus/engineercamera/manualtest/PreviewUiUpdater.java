/*
 * Runs on the UI thread after preview is done to bring the test screen in line with the current
 * camera and mode. It enables the controls, refreshes the name and mode buttons, and records the
 * camera as opened when counting is on. It then chooses the flash button's state and flash mode
 * from the camera type and shows or hides delay capture. Each branch tests the camera's type
 * through Camera2Characteristics.isCameraOfType, and the first matching branch wins.
 */
package com.oplus.engineercamera.manualtest;

import android.view.View;

import com.oplus.engineercamera.R;

import app.camera.Camera2Characteristics;
import app.config.CameraConfig;

/**
 * 更新预览界面 UI
 **/
class PreviewUiUpdater implements Runnable {
    final ManualTestCameraStateListener listener;

    PreviewUiUpdater(ManualTestCameraStateListener manualTestCameraStateListener) {
        this.listener = manualTestCameraStateListener;
    }

    @Override
    public void run() {
        this.listener.activity.enableButton();  // 预览完成后，准备好相关的按钮
        this.listener.activity.updateCameraName();
        this.listener.activity.updateModeButtons();
        // With counting on, the camera id is marked in the video map in mode 2 and in the capture
        // map in any other mode; a repeated preview on the same camera only sets the same key to
        // true again.
        if (this.listener.activity.needCheckCount) {
            if (2 == this.listener.activity.mCameraMode) {  // 视频模式下打开的相机
                this.listener.activity.openedVideoCameras.put(this.listener.activity.mCameraId, true);
            } else {
                this.listener.activity.openedCaptureCameras.put(this.listener.activity.mCameraId, true);
            }
        }

        // 设置相机闪光灯模式，里面嵌套一个闪光灯校准方案设计
        if ((1 == this.listener.activity.mCameraMode
                && Camera2Characteristics.isCameraOfType(this.listener.activity.mCameraId, 0)
                && this.listener.activity.mFlashButton != null)
                || (Camera2Characteristics.isCameraOfType(this.listener.activity.mCameraId, 2)
                && CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support"))) {  // 闪光灯校准方案
            // This branch only shows the flash button and leaves the flash mode as
            // restoreFlashMode set it. It applies in photo mode on a type-0 camera with a flash
            // button, or on a type-2 camera when the calibrate config flag is on, in any mode.
            this.listener.activity.mFlashButton.setVisibility(View.VISIBLE);
        } else if (Camera2Characteristics.isCameraOfType(this.listener.activity.mCameraId, 19)) {
            if (this.listener.activity.mFlashButton != null) {
                this.listener.activity.mFlashButton.setVisibility(View.VISIBLE);
                this.listener.activity.mFlashButton.setBackgroundResource(R.drawable.menu_flash_torch_light);
                this.listener.activity.mFlashButton.setEnabled(false);
            }
            if (this.listener.activity.mEngineerCameraManager != null) {
                this.listener.activity.mEngineerCameraManager.setFlashMode("torch");  // 打开闪光灯
            }
        } else {
            // Every remaining camera loses the flash button and gets flash mode "off".
            if (this.listener.activity.mFlashButton != null) {
                this.listener.activity.mFlashButton.setVisibility(View.GONE);
            }
            if (this.listener.activity.mEngineerCameraManager != null) {
                this.listener.activity.mEngineerCameraManager.setFlashMode("off");  // 关闭闪光灯
            }
        }

        // 设置延迟定时器
        if (1 == this.listener.activity.mCameraMode
                && Camera2Characteristics.isCameraOfType(this.listener.activity.mCameraId, 6)) {
            // The button is reset to the deselected white on every preview done, so a selection
            // made before a switch does not carry over.
            this.listener.activity.mDelayCaptureButton.setVisibility(View.VISIBLE);
            this.listener.activity.mDelayCaptureButton.setTextColor(CameraBaseActivity.DESELECT_COLOR);
            this.listener.activity.mDelayCaptureButton.setOnClickListener(new DelayCaptureColorToggleListener(this));
        } else {
            // Leaving delay capture cancels any running countdown, so
            // DelayCaptureCountDownTimer.onFinish does not take a picture on a camera or mode that
            // no longer offers it.
            if (this.listener.activity.delayCaptureTimer != null) {
                this.listener.activity.delayCaptureTimer.cancel();  // 取消倒计时
            }
            this.listener.activity.mDelayCaptureButton.setVisibility(View.GONE);
            this.listener.activity.mDelayCaptureReminder.setVisibility(View.GONE);  // 隐藏倒计时提醒
        }

    }
}
