/*
 * Camera event listener for CameraRearSingleFlashlightTest in which most callbacks only log. Its
 * preview-done callback applies whichever light flashlightId holds at that moment, then turns on
 * torch mode for the rear lights.
 */
package com.oplus.engineercamera.flashlighttest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class FlashlightCaptureListener implements CaptureCallback {
    final CameraRearSingleFlashlightTest test;

    FlashlightCaptureListener(CameraRearSingleFlashlightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraRearSingleFlashlightTest", "onFailOpenCamera");
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraRearSingleFlashlightTest", "onBeforePreview");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraRearSingleFlashlightTest", "onPreviewDone");
        // Applies the light in flashlightId, which is 2 or 3 depending on where the run stands,
        // each time a preview completes.
        test.applyFlashlight(test.flashlightId);
        // Macro mode lights the breath lamp instead, so torch mode is set only for the rear
        // flashlights.
        if (!test.macroMode) {
            test.cameraController.setFlashMode("torch");
        }
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraRearSingleFlashlightTest", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraRearSingleFlashlightTest", "onCaptureDone");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
