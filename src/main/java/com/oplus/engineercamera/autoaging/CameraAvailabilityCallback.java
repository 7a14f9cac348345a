/*
 * Tracks camera availability for the aging service. When a camera becomes available it clears the
 * occupied flag and re-enables the controller button in green. When a camera becomes unavailable
 * it marks the camera occupied and disables the button, which also blocks the suspend and restart
 * broadcasts.
 */
package com.oplus.engineercamera.autoaging;

import android.graphics.Color;
import android.hardware.camera2.CameraManager;

import app.log.Logger;

class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {
    final CameraBackgroundAgingService service;

    CameraAvailabilityCallback(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override // android.hardware.camera2.CameraManager.AvailabilityCallback
    public void onCameraAccessPrioritiesChanged() {
        Logger.debug("CameraBackgroundAgingService", "onCameraAccessPrioritiesChanged");
        super.onCameraAccessPrioritiesChanged();
    }

    @Override // android.hardware.camera2.CameraManager.AvailabilityCallback
    public void onCameraAvailable(String str) {
        Logger.debug("CameraBackgroundAgingService", "onCameraAvailable");
        service.cameraOccupied = false;
        service.controllerButton.setEnabled(true);
        service.controllerButton.setBackgroundColor(Color.GREEN);
        super.onCameraAvailable(str);
    }

    @Override // android.hardware.camera2.CameraManager.AvailabilityCallback
    public void onCameraUnavailable(String str) {
        Logger.debug("CameraBackgroundAgingService", "onCameraUnavailable");
        // Only the enabled state changes here; the button keeps its current colour until another
        // callback sets it.
        service.cameraOccupied = true;
        service.controllerButton.setEnabled(false);
        super.onCameraUnavailable(str);
    }
}
