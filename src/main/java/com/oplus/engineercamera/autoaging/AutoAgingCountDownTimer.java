/*
 * Counts down an aging run for an activity. Each tick writes the elapsed minutes into the
 * activity. Expiry sets result code 100002, reports the result and finishes the activity.
 */
package com.oplus.engineercamera.autoaging;

import android.os.CountDownTimer;

import app.log.Logger;

/**
 * Auto aging test count down timer.
 */
class AutoAgingCountDownTimer extends CountDownTimer {
    final AutoAgingActivity activity;

    AutoAgingCountDownTimer(AutoAgingActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        Logger.debug("AutoAgingActivity", "onFinish");
        // Nothing is reported once the activity is already finishing.
        if (!this.activity.isFinishing()) {
            this.activity.finalResultCode = 100002;
            this.activity.reportResult();
            this.activity.finish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // seconds
        int second = (int) (millisUntilFinished / 1000L);
        // minutes
        int minutes = second / 60;
        this.activity.executionTimeMinutes = this.activity.totalTimeMinutes - minutes;
        Logger.debug("AutoAgingActivity", "onTick, mExecutionTime: " + this.activity.executionTimeMinutes + " minutes");
    }
}
