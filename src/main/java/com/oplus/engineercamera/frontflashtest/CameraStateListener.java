/*
 * Reacts to camera lifecycle events. Once the preview is running it switches the flash to torch
 * mode; every other event is only logged or ignored.
 */
package com.oplus.engineercamera.frontflashtest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class CameraStateListener implements CaptureCallback {

    final CameraFrontFlashTest activity;

    CameraStateListener(CameraFrontFlashTest activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraFrontFlashTest", "onPreviewDone");
        // Torch is turned on after preview starts, so the frame captured later is lit by the front
        // flash. This relies on activity.camera still being set when the preview completes.
        activity.camera.setFlashMode("torch");
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraFrontFlashTest", "onBeforePreview");
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder requestBuilder) {
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraFrontFlashTest", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraFrontFlashTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder requestBuilder) {
        // Only logged; no verdict is produced, so testResult keeps its last value.
        Logger.error("CameraFrontFlashTest", "onFailOpenCamera");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder requestBuilder) {

    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {

    }
}
