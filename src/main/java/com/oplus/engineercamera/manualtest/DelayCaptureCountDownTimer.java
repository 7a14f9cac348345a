/*
 * Countdown for a delayed photo. Each tick writes the remaining whole seconds into the reminder
 * view. When time runs out, the reminder is hidden and the manager takes a picture at a new JPEG
 * path.
 */
package com.oplus.engineercamera.manualtest;

import android.os.CountDownTimer;
import android.view.View;

import app.util2.CameraUtil;

/**
 * 延时相机拍摄流程。
 * 用于控制相机延时拍摄的倒计时逻辑。每次计时更新界面倒计时，倒计时结束后开始拍照。
 */
class DelayCaptureCountDownTimer extends CountDownTimer {
    final CameraManualTest activity;

    DelayCaptureCountDownTimer(CameraManualTest cameraManualTest, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = cameraManualTest;
    }

    @Override  // 倒计时结束时调用
    public void onFinish() {
        this.activity.mDelayCaptureReminder.setVisibility(View.GONE);
        // The reminder is hidden before the capture starts, so it does not stay on screen during
        // the shot.
        this.activity.mEngineerCameraManager.takePicture(CameraUtil.getNewJpegPath());
        // 调用相机管理器进行拍照
    }

    /**
     * Integer division truncates, so 4500 ms remaining shows "4s"; the value is then taken modulo
     * 60 before display.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // 显示剩余秒数
        this.activity.mDelayCaptureReminder.setText(((int) ((millisUntilFinished / 1000) % 60)) + "s");
    }
}
