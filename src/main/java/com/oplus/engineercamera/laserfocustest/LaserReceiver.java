/*
 * Broadcast receiver for the laser focus test that logs each intent's action and passes every
 * intent, unfiltered, to the activity's handleBroadcast.
 */
package com.oplus.engineercamera.laserfocustest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class LaserReceiver extends BroadcastReceiver {
    final CameraLaserFocusTest laserTest;

    LaserReceiver(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger.d("CameraLaserFocusTest", "MMIReceiver, onReceive action: " + intent.getAction());
        this.laserTest.handleBroadcast(intent);
    }
}
