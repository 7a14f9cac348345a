/*
 * Broadcast receiver that logs every action it gets and finishes the aging test activity only on
 * the engineer camera EXIT action.
 */
package com.oplus.engineercamera.laserfocustest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class AgingExitReceiver extends BroadcastReceiver {
    final CameraLaserFocusAgingTest agingTest;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d("CameraLaserFocusAgingTest", "MMIReceiver, onReceive action: " + action);
        // TextUtils.equals accepts a null action, which simply fails the match.
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            this.agingTest.finish();
        }
    }

    AgingExitReceiver(CameraLaserFocusAgingTest cameraLaserFocusAgingTest) {
        this.agingTest = cameraLaserFocusAgingTest;
    }
}
