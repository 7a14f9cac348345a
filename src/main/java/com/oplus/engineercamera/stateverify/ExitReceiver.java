/*
 * Finishes the CameraStateVerifyActivity it was built with when the EXIT action arrives; other
 * actions are only logged. TextUtils.equals also handles a null action.
 */
package com.oplus.engineercamera.stateverify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class ExitReceiver extends BroadcastReceiver {
    final CameraStateVerifyActivity activity;

    ExitReceiver(CameraStateVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraStateVerifyActivity", "MMIReceiver, onReceive action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            activity.finish();
        }
    }
}
