package com.oplus.engineercamera.explorertest;

import android.os.CountDownTimer;

import app.log.Logger;

/**
 * The explorer camera aging's total time: each tick counts the minutes run, the end reports a
 * pass and closes the screen unless it is already closing.
 */
class AgingCountDownTimer extends CountDownTimer {
    final ExplorerCameraAgingActivity activity;

    AgingCountDownTimer(ExplorerCameraAgingActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        Logger.debug("ExplorerCameraAgingActivity", "onFinish");
        if (!activity.isFinishing()) {
            activity.finalResultCode = 100002;
            activity.reportTestResult();
            activity.finish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int minutes = (int) (millisUntilFinished / 1000L) / 60;
        activity.executionTimeMinutes = activity.totalTimeMinutes - minutes;
    }
}
