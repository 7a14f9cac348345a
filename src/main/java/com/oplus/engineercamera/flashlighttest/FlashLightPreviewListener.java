/*
 * Camera event listener for FlashLightTest that ignores every event except preview completion.
 * When a preview is ready, it posts TorchOnRunnable through runOnUiThread, so the label update and
 * torch change run on the UI thread. The torch therefore comes on after each preview completion.
 */
package com.oplus.engineercamera.flashlighttest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;

class FlashLightPreviewListener implements CaptureCallback {
    final FlashLightTest test;

    FlashLightPreviewListener(FlashLightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        test.runOnUiThread(new TorchOnRunnable(this));
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
