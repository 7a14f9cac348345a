/*
 * Passes each broadcast that matches the activity's filter to handleBroadcast, after logging its
 * action.
 */
package com.oplus.engineercamera.frontflashtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class MmiReceiver extends BroadcastReceiver {

    final CameraFrontFlashTest activity;

    MmiReceiver(CameraFrontFlashTest activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("CameraFrontFlashTest", "MMIReceiver, onReceive action: " + intent.getAction());
        // Registered without a handler, so this runs on the main thread alongside other activity
        // work.
        activity.handleBroadcast(intent);
    }
}
