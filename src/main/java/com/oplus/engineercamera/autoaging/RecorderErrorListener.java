/*
 * On any media recorder error, puts the service's camera into state 5, disables and greys the
 * controller button, and records a failed result, the same handling a failed camera open gets.
 */
package com.oplus.engineercamera.autoaging;

import android.graphics.Color;
import android.media.MediaRecorder;

import app.log.Logger;

class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    final CameraBackgroundAgingService service;

    RecorderErrorListener(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int i, int i2) {
        Logger.error("CameraBackgroundAgingService", "MediaRecorder.OnErrorListener, onError");
        service.camera.setState(5);
        service.controllerButton.setEnabled(false);
        service.controllerButton.setBackgroundColor(Color.GRAY);
        service.addResult(false);
    }
}
