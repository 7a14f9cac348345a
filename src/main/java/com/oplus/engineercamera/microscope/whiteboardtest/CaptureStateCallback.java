/*
 * Receives camera lifecycle callbacks for CameraWhiteBoardTest; every callback only logs, except
 * onPreviewDone, which also switches on the breathing lamp and puts the flash in torch mode once
 * preview is running.
 */
package com.oplus.engineercamera.microscope.whiteboardtest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

/**
 * Holds the activity so it can reach its package-visible lamp and camera manager fields.
 */
class CaptureStateCallback implements CaptureCallback {
    final CameraWhiteBoardTest activity;

    CaptureStateCallback(CameraWhiteBoardTest cameraWhiteBoardTest) {
        this.activity = cameraWhiteBoardTest;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onBeforePreview");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onBeforeVideo");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onPreviewDone");
        // Both fields are checked because onDestroy sets cameraManager to null, and the lamp
        // controller is read from the activity each time.
        if (this.activity.breathLampController != null) {
            this.activity.breathLampController.setBreathingLampState(true);
        }
        if (this.activity.cameraManager != null) {
            // Set here rather than in onCreate, so torch mode is applied each time preview
            // completes.
            this.activity.cameraManager.setFlashMode("torch");
        }
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug(CameraWhiteBoardTest.TAG, "onVideoDone");
    }
}
