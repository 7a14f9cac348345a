/*
 * Counts down before calibration starts. Each tick shows the whole seconds left in the parent's
 * result view, and the finish shows the gyro prompt and calls the image listener's startCalibrate,
 * which begins frame collection. The parent activity is reached through the callback's mParent.
 */
package com.oplus.engineercamera.oistest;

import android.os.CountDownTimer;

import com.oplus.engineercamera.R;

import app.log.Logger;

class PrepareCountDownTimer extends CountDownTimer {
    final OisCalibrateCameraCallback mParent;

    PrepareCountDownTimer(OisCalibrateCameraCallback instance, long millisInFuture,
                          long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mParent = instance;
    }

    @Override
    public void onFinish() {
        Logger.verbose("CameraOisVibrateCalibration", "CountDownTimer, onFinish");
        mParent.mParent.resultView.setText(R.string.gyro_prompt);
        mParent.mParent.mOisVibrateImageListener.startCalibrate();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The text changes only when the whole-second value changes. For example, 2990 ms left
        // gives 2990/1000 = 2, and later ticks down to 2000 ms keep 2 and skip the update.
        // mRemainingSeconds lives on the parent so the comparison survives between ticks.
        if (mParent.mParent.mRemainingSeconds != millisUntilFinished / 1000) {
            String second = mParent.mParent.getString(R.string.second);
            mParent.mParent.mRemainingSeconds = millisUntilFinished / 1000;
            if (mParent.mParent.mRemainingSeconds >= 0) {
                String str = mParent.mParent.getResources().getString(
                        R.string.camera_ois_prepare_reminder)
                        + (mParent.mParent.mRemainingSeconds
                        - 0) + second;
                mParent.mParent.resultView.setText(str);
            } else {
                mParent.mParent.resultView.setText(R.string.camera_ois_vibrater_operation_reminder);
            }
        }
    }
}
