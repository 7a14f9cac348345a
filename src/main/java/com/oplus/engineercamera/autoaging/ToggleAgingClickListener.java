/*
 * Toggles aging on a click: a pending test-end message (what 0) on the service handler counts as a
 * run in progress, so the click pauses it; otherwise the click resumes.
 */
package com.oplus.engineercamera.autoaging;

import android.view.View;

import app.log.Logger;

class ToggleAgingClickListener implements View.OnClickListener {
    final CameraBackgroundAgingService service;

    ToggleAgingClickListener(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("CameraBackgroundAgingService", "onClick, removeView");
        // A null handler counts as not running, so the click resumes.
        if (service.handler == null || !service.handler.hasMessages(0)) {
            service.resumeAging();
        } else {
            service.pauseAging();
        }
    }
}
