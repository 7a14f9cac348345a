/*
 * Relays suspend and restart broadcasts to the aging service. It pauses or resumes the service
 * only while the service's controller button is enabled, so the button's state, which the camera
 * availability and failure callbacks set, decides whether remote control works.
 */
package com.oplus.engineercamera.autoaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class AgingControlReceiver extends BroadcastReceiver {
    final CameraBackgroundAgingService service;

    AgingControlReceiver(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.verbose("CameraBackgroundAgingService", "onReceive, MMIReceiver, action: " + action);
        // Any other action is only logged. Either action is also ignored while the button is
        // disabled.
        if ("com.oplus.engineercamera.action.CameraBackgroundAgingService.suspend".equals(action)) {
            if (service.controllerButton.isEnabled()) {
                service.pauseAging();
            }
        } else if ("com.oplus.engineercamera.action.CameraBackgroundAgingService.restart".equals(action) && service.controllerButton.isEnabled()) {
            service.resumeAging();
        }
    }
}
