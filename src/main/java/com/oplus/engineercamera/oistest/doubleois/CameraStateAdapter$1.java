/*
 * Runs the countdown shown before a calibration run. Each tick writes the remaining whole seconds
 * into the result text. On finish it shows the gyro prompt and arms the preview image callback to
 * process the next frame; in gyro gain mode 3 it also takes a still picture.
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.os.CountDownTimer;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

import app.log.Logger;

class CameraStateAdapter$1 extends CountDownTimer {

    CameraStateAdapter$1(CameraStateAdapter stateListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.stateListener = stateListener;
    }

    @Override
    public void onFinish() {
        Logger.info("DoubleOis", "CountDownTimer, onFinish");
        stateListener.doubleOis.mOisResult.setText(R.string.gyro_prompt);
        stateListener.doubleOis.mPreviewImageAvailableCallback.startCalibrate();
        if (3 == stateListener.doubleOis.mCurrentGyroGainMode) {
            stateListener.doubleOis.mCameraManager.takePicture(CameraUtil.getNewJpegPath());
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms gives 2. The text is rewritten only when that
        // whole-second value changes, not on every tick.
        long remainSeconds = millisUntilFinished / 1000;
        if (stateListener.doubleOis.mRemainSeconds != remainSeconds) {
            String second = stateListener.doubleOis.getString(R.string.second);
            stateListener.doubleOis.mRemainSeconds = remainSeconds;
            if (0L <= stateListener.doubleOis.mRemainSeconds) {
                String str = stateListener.doubleOis.getResources().getString(R.string.camera_ois_prepare_reminder) + (stateListener.doubleOis.mRemainSeconds - 0L) + second;
                stateListener.doubleOis.mOisResult.setText(str);
            } else {
                stateListener.doubleOis.mOisResult.setText(R.string.camera_ois_vibrater_operation_reminder);
            }
        }
    }

    final CameraStateAdapter stateListener;
}
