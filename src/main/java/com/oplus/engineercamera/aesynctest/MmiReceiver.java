/*
 * Logs the action of each broadcast it receives and passes the full intent to
 * owner.handleBroadcast; it does no filtering of its own.
 */
package com.oplus.engineercamera.aesynctest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class MmiReceiver extends BroadcastReceiver {
    final CameraAeSyncTest owner;

    MmiReceiver(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("CameraAeSyncTest", "MMIReceiver, onReceive action: " + intent.getAction());
        this.owner.handleBroadcast(intent);
    }
}
