/*
 * Finishes the suppression-ratio test activity when the exit action broadcast arrives. Every
 * action is logged first.
 */
package com.oplus.engineercamera.oistest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class OisSuppressionRatioExitReceiver extends BroadcastReceiver {
    final CameraOisSuppressionRatioTest ratioTest;

    OisSuppressionRatioExitReceiver(CameraOisSuppressionRatioTest ratioTest) {
        this.ratioTest = ratioTest;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraOisSuppressionRatioTest", "onReceive, MMIReceiver, action: " + action);
        // The comparison is null-safe, so a broadcast without an action only gets logged.
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            ratioTest.finish();
        }
    }
}
