/*
 * Starts a run: creates and starts the countdown for the whole duration, moves to the first test
 * item, then adds the floating control view. When the settings are invalid, the view is made fully
 * transparent.
 */
package com.oplus.engineercamera.autoaging;

class StartAgingRunnable implements Runnable {
    final CameraBackgroundAgingService service;

    StartAgingRunnable(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override
    public void run() {
        // total time is in minutes, ticking once per minute
        service.agingTimer = new AgingCountDownTimer(this, 1000L * (service.totalTime * 60L), 60000L);
        service.agingTimer.start();
        service.onOneTestEnd();
        service.addFloatView();
        if (!service.settingValid) {
            service.floatView.setAlpha(0.0f);
        }
    }
}
