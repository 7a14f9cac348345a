/*
 * Receives camera lifecycle events for the TV line test and mostly only logs them. The one event
 * that acts is preview-done, which hands an EnableButtonTask to the activity so the button returns
 * once preview is running. The open, preview, video and capture hooks leave the request builder
 * untouched.
 */
package com.oplus.engineercamera.tvline;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;

import app.log.Logger;

class TvLineCallback implements CaptureCallback {

    final TvLineTest testActivity;

    TvLineCallback(TvLineTest activity) {
        this.testActivity = activity;
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("TvLineTest", "onBeforeCapture");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("TvLineTest", "onPreviewDone");
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, since the button and name views may only be changed on that thread.
        testActivity.runOnUiThread(new EnableButtonTask(this));
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("TvLineTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.e("TvLineTest", "onFailOpenCamera");
    }
}
