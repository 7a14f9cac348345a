/*
 * Lets broadcasts drive the microscope test: a SHUTTER action clicks the shutter view, an EXIT
 * action finishes the activity, and other actions are only logged.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class MicroscopeTestReceiver extends BroadcastReceiver {
    final CameraMicroscopeTest test;

    MicroscopeTestReceiver(CameraMicroscopeTest test) {
        this.test = test;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraMicroscopeTest", "MMIReceiver, onReceive action: " + intent.getAction());
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.SHUTTER")) {
            // The click is simulated only while the shutter is enabled, so a broadcast cannot
            // start a capture before the test allows one.
            if (this.test.shutterView.isEnabled()) {
                this.test.shutterView.performClick();
            }
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            this.test.finish();
        }
    }
}
