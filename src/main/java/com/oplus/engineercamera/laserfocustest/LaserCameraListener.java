/*
 * Camera lifecycle callback for the laser focus test. It logs open failures and the preview and
 * capture events, and leaves the video and before-open hooks empty. Its one action happens when
 * preview finishes.
 */
package com.oplus.engineercamera.laserfocustest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class LaserCameraListener implements CaptureCallback {
    final CameraLaserFocusTest laserTest;

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String str) {
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.e("CameraLaserFocusTest", "onFailOpenCamera");
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusTest", "onBeforePreview");
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusTest", "onPreviewDone");
        // When laserSupported is true, nothing more happens here. Otherwise, preview completion
        // starts the open step at once.
        if (this.laserTest.laserSupported) {
            return;
        }
        // performClick synchronously runs the click listener attached to openButton as if it were
        // tapped, so openButton must already be set up when preview ends.
        this.laserTest.openButton.performClick();
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusTest", "onBeforeCapture");
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.d("CameraLaserFocusTest", "onCaptureDone");
    }

    LaserCameraListener(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }
}
