/*
 * Lifecycle listener for the portrait bokeh screen. Before the preview starts, it sets the crop
 * region to the full active sensor array of the camera the activity chose and requests the bokeh
 * still-capture extended scene mode. If opening the camera fails, it posts a long toast to the UI
 * thread. The remaining events are only logged or ignored.
 */
package com.oplus.engineercamera.portrait;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.log.Logger;

class BokehCameraCallback implements CaptureCallback {
    final PortraitBokehTest activity;

    BokehCameraCallback(PortraitBokehTest portraitBokehTest) {
        activity = portraitBokehTest;
    }

    @Override
    public void onBeforeOpenCamera(String s) {}

    @Override
    @SuppressLint("NewApi")
    public void onBeforePreview(String s, CaptureRequest.Builder builder) {
        Logger.info("PortraitBokehTest", "onBeforePreview");
        // sceneMode holds the camera id picked in onCreate, so it must be set before the preview
        // starts or the wrong camera's array size is used.
        Rect rect = Camera2Characteristics.getSensorActiveArraySize(activity.sceneMode);
        builder.set(CaptureRequest.SCALER_CROP_REGION, rect);
        // CONTROL_EXTENDED_SCENE_MODE is an Android 11 (API 30) request key, which is why the
        // NewApi lint warning is suppressed on this method.
        builder.set(CaptureRequest.CONTROL_EXTENDED_SCENE_MODE, CaptureRequest.CONTROL_EXTENDED_SCENE_MODE_BOKEH_STILL_CAPTURE);
    }

    @Override
    public void onBeforeCapture(String s, CaptureRequest.Builder builder) {
        Logger.info("PortraitBokehTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeVideo(String s, CaptureRequest.Builder builder) {}

    @Override
    public void onFailOpenCamera(String s, CaptureRequest.Builder builder) {
        Logger.info("PortraitBokehTest", "onFailOpenCamera");
        // The toast is handed to the UI thread through runOnUiThread instead of being shown from
        // this callback.
        activity.runOnUiThread(new OpenCameraFailRunnable(this));
    }

    @Override
    public void onPreviewDone(String s, CaptureRequest.Builder builder) {
        Logger.info("PortraitBokehTest", "onPreviewDone");
    }

    @Override
    public void onCaptureDone(String s, CaptureRequest.Builder builder) {
        Logger.info("PortraitBokehTest", "onCaptureDone");
    }

    @Override
    public void onVideoDone(String s, CaptureRequest.Builder builder) {}
}
