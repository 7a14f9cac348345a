/*
 * Counts down the whole aging run for a StartAgingRunnable's service and updates the
 * elapsed-minute counter on each tick. When time runs out it stops aging, then reports pass or
 * fail to the remote listener, or stops the service when no listener is set.
 */
package com.oplus.engineercamera.autoaging;

import android.os.CountDownTimer;
import android.os.RemoteException;

import app.log.Logger;

class AgingCountDownTimer extends CountDownTimer {
    final StartAgingRunnable owner;

    AgingCountDownTimer(StartAgingRunnable startAgingRunnable, long j, long j2) {
        super(j, j2);
        this.owner = startAgingRunnable;
    }

    @Override
    public void onFinish() {
        Logger.verbose("CameraBackgroundAgingService", "onFinish");
        owner.service.stopAging();
        // When a listener exists the service is not stopped here; stopSelf runs only when no
        // listener is registered.
        if (owner.service.remoteCallback != null) {
            try {
                if (owner.service.allPassed()) {
                    owner.service.remoteCallback.onAgingStopped();
                } else {
                    owner.service.remoteCallback.onAgingFailed();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            owner.service.stopSelf();
        }
    }

    @Override
    public void onTick(long j) {
        // Remaining milliseconds become whole minutes left, truncated: 125000 ms gives 125 s, then
        // 2 minutes, so with totalTime 10 executionTime becomes 8.
        int i = (int) (j / 1000L);
        int i2 = i / 60;
        owner.service.executionTime = owner.service.totalTime - i2;
        Logger.verbose("CameraBackgroundAgingService", "onTick, mExecutionTime: " + owner.service.executionTime + " minutes");
    }
}
