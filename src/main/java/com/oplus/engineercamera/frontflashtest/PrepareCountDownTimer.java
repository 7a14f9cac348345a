/*
 * Counts down before the shutter capture. It shows the remaining whole seconds in the result text
 * and takes the picture when time runs out.
 */
package com.oplus.engineercamera.frontflashtest;

import android.os.CountDownTimer;

import com.oplus.engineercamera.R;

import app.log.Logger;

class PrepareCountDownTimer extends CountDownTimer {

    final ShutterClickListener owner;

    PrepareCountDownTimer(ShutterClickListener owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Integer division drops the fraction, for example 3990 ms left gives 3, so the text is
        // rebuilt only when the whole-second count changes.
        if (owner.activity.countdownSeconds != millisUntilFinished / 1000) {
            String second = owner.activity.getString(R.string.second);
            owner.activity.countdownSeconds = millisUntilFinished / 1000;
            String countSecond = owner.activity.countdownSeconds + second;
            String prepare = owner.activity.getResources().getString(R.string.camera_ois_prepare_reminder);
            String countPrepareMsg = prepare + countSecond;
            owner.activity.resultText.setText(countPrepareMsg);
        }
    }

    @Override
    public void onFinish() {
        Logger.info("CameraFrontFlashTest", "CountDownTimer, onFinish");
        // onDestroy nulls the camera, so a countdown that ends after the activity is destroyed
        // takes no picture.
        if (owner.activity.camera == null) {
            return;
        }
        owner.activity.resultText.setText(R.string.gyro_prompt);
        owner.activity.camera.takePicture("sdcard/camera_front_flash/front_flash_picture.bmp");
    }
}
