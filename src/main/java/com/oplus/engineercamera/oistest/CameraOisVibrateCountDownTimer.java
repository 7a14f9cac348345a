/*
 * Counts down before vibrate calibration begins. Once per whole second it shows the remaining
 * seconds in the result text. When time runs out it shows the gyro prompt and starts calibration
 * through resultCallback. The calibrate's shared timestamp field holds the last second shown.
 */
package com.oplus.engineercamera.oistest;

import android.os.CountDownTimer;

import com.oplus.engineercamera.R;

import app.log.Logger;

class CameraOisVibrateCountDownTimer extends CountDownTimer {
    final CameraOisVibrateCameraCallback owner;

    CameraOisVibrateCountDownTimer(CameraOisVibrateCameraCallback cameraOisVibrateCameraCallback, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = cameraOisVibrateCameraCallback;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Text changes only when the whole-second value changes. For example, ticks at 2999 ms and
        // 2500 ms both give 2, so only the first one redraws.
        if (owner.calibrate.timestamp != (millisUntilFinished / 1000)) {
            String str = owner.calibrate.getString(R.string.second);
            owner.calibrate.timestamp = millisUntilFinished / 1000;
            if (owner.calibrate.timestamp >= 0) {
                String txt = owner.calibrate.getResources().getString(R.string.camera_ois_prepare_reminder) + (owner.calibrate.timestamp - 0) + str;
                owner.calibrate.resultText.setText(txt);
                return;
            }
            owner.calibrate.resultText.setText(R.string.camera_ois_vibrater_operation_reminder);
        }

    }


    @Override
    public void onFinish() {
        Logger.info("CameraOisVibrateCalibrate", "CountDownTimer, onFinish");
        // The gyro prompt is set before calibration starts, so it replaces the countdown text.
        owner.calibrate.resultText.setText(R.string.gyro_prompt);
        owner.calibrate.resultCallback.startCalibrate();
    }
}
