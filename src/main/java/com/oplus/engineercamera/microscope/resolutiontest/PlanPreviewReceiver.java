/*
 * Finishes the plan preview activity when the EXIT broadcast action arrives; any other action is
 * only logged. Unlike the capture test receiver, it handles no shutter action.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class PlanPreviewReceiver extends BroadcastReceiver {
    final CameraMicroscopeTestPlanPreview preview;

    PlanPreviewReceiver(CameraMicroscopeTestPlanPreview preview) {
        this.preview = preview;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraMicroscopeTestPlanPreview", "MMIReceiver, onReceive action: " + intent.getAction());
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            this.preview.finish();
        }
    }
}
