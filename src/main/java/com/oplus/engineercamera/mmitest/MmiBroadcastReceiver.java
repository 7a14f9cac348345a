/*
 * Forwards every broadcast it receives to the MMI test activity's handleBroadcast after logging
 * the intent's action. It keeps no state and filters nothing itself.
 */
package com.oplus.engineercamera.mmitest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class MmiBroadcastReceiver extends BroadcastReceiver {

    final CameraMmiTest test;

    MmiBroadcastReceiver(CameraMmiTest cameraMmiTest) {
        test = cameraMmiTest;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger.info("CameraMmiTest", "onReceive, MMIReceiver, action: " + intent.getAction());
        test.handleBroadcast(intent);
    }
}
