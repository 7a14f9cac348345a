/*
 * Forwards SHUTTER and EXIT broadcasts to the activity's handleBroadcast; it is registered only
 * between onResume and onPause.
 */
package com.oplus.engineercamera.flashlighttest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class MmiReceiver extends BroadcastReceiver {
    final CameraRearSingleFlashlightTest test;

    MmiReceiver(CameraRearSingleFlashlightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("CameraRearSingleFlashlightTest", "MMIReceiver, onReceive action: " + intent.getAction());
        test.handleBroadcast(intent);
    }
}
