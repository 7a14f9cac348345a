/*
 * Camera lifecycle callback for CameraLaserFocusAgingTest. It logs open failures and the preview
 * and capture events, and leaves the video and before-open hooks empty. Once preview is running,
 * it starts the open/close cycle by calling setMode(1) on the owning activity.
 */
package com.oplus.engineercamera.laserfocustest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class AgingCameraListener implements CaptureCallback {
    final CameraLaserFocusAgingTest agingTest;

    @Override
    public void onBeforeOpenCamera(String str) {
    }

    @Override
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.e("CameraLaserFocusAgingTest", "onFailOpenCamera");
    }

    @Override
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusAgingTest", "onBeforePreview");
    }

    @Override
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusAgingTest", "onPreviewDone");
        // Preview completion supplies only this first setMode call. From then on, the mode and
        // state reported in each frame drive AgingCaptureCallback, and its messages make the
        // handler keep switching modes.
        this.agingTest.setMode(1);
    }

    @Override
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusAgingTest", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusAgingTest", "onCaptureDone");
    }

    AgingCameraListener(CameraLaserFocusAgingTest cameraLaserFocusAgingTest) {
        this.agingTest = cameraLaserFocusAgingTest;
    }
}
