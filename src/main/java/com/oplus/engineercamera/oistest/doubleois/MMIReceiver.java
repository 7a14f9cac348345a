/*
 * Handles two broadcasts for the double OIS screen. The exit action finishes the screen only once
 * mCanCloseCamera is set, and is otherwise ignored. The vibrate action marks the test as started
 * and schedules handler message 2 after two seconds.
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class MMIReceiver extends BroadcastReceiver {

    MMIReceiver(DoubleOis doubleOis) {
        this.doubleOis = doubleOis;
    }

    @Override  // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("DoubleOis", "onReceive, MMIReceiver, action: " + action + ", mCanCloseCamera: " + doubleOis.mCanCloseCamera);
        if(TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            if(doubleOis.mCanCloseCamera) {
                doubleOis.finish();
            }
        } else if(TextUtils.equals(action, "com.oplus.engineercamera.action.DoubleOis.DoubleOis_VIBRATE")) {
            doubleOis.mCurrentState = 1;
            // Clearing first means a repeated vibrate broadcast restarts the 2 s wait instead of
            // queuing a second start.
            doubleOis.mMainHandler.removeCallbacksAndMessages(null);
            doubleOis.mMainHandler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    final DoubleOis doubleOis;
}
