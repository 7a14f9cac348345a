/*
 * Reacts to camera lifecycle events for the EIS test; apart from logging, only preview completion
 * does any work. When preview is running, onPreviewDone looks up two vendor request keys by name.
 * It sets each key it finds to a single byte 1 and stores the keys on the activity. It then pushes
 * the changed builder through updatePreview so the running preview picks up the new values.
 */
package com.oplus.engineercamera.eistest;

import android.hardware.camera2.CaptureRequest;

import app.camera.EngineerCameraMetaData;
import app.camera.CaptureCallback;

import app.log.Logger;

class EisCameraListener implements CaptureCallback {
    final CameraEisTest activity;

    EisCameraListener(CameraEisTest activity) {
        this.activity = activity;
    }

    public void onBeforeOpenCamera(String cameraId) {
    }

    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder previewRequestBuilder) {
        Logger.e("CameraEisTest", "onFailOpenCamera");
    }

    public void onBeforePreview(String cameraId, CaptureRequest.Builder previewRequestBuilder) {
        Logger.verbose("CameraEisTest", "onBeforePreview");
    }

    public void onPreviewDone(String cameraId, CaptureRequest.Builder previewRequestBuilder) {
        Logger.verbose("CameraEisTest", "onPreviewDone");
        // The keys come from a request built from the current builder, so only tags that this
        // device's request carries can be found; a null result means the tag is absent and nothing
        // is set.
        this.activity.eisModeKey = EngineerCameraMetaData.findAnyCaptureRequest(previewRequestBuilder.build().getKeys(), "com.oplus.engineercamera.eis.gyrotest.enable");
        if (this.activity.eisModeKey != null) {
            // The value is a one-element byte array, and the log line below reads back element 0,
            // which prints 1.
            previewRequestBuilder.set(this.activity.eisModeKey, new byte[]{1});
            Logger.verbose("CameraEisTest", "onPreviewDone, eisMode: " + ((byte[]) previewRequestBuilder.get(this.activity.eisModeKey))[0]);
        }
        this.activity.sensorModeKey = EngineerCameraMetaData.findAnyCaptureRequest(previewRequestBuilder.build().getKeys(), "com.vendor.debug.camera.overrideForceSensorMode");
        if (this.activity.sensorModeKey != null) {
            previewRequestBuilder.set(this.activity.sensorModeKey, new byte[]{1});
            Logger.verbose("CameraEisTest", "onPreviewDone, sensorMode : " + ((byte[]) previewRequestBuilder.get(this.activity.sensorModeKey))[0]);
        }
        // This runs even when neither key was found.
        this.activity.cameraController.updatePreview();
    }

    public void onBeforeCapture(String cameraId, CaptureRequest.Builder captureRequestBuilder) {
        Logger.verbose("CameraEisTest", "onBeforeCapture");
    }

    public void onCaptureDone(String cameraId, CaptureRequest.Builder captureRequestBuilder) {
        Logger.verbose("CameraEisTest", "onCaptureDone");
    }

    public void onBeforeVideo(String cameraId, CaptureRequest.Builder previewRequestBuilder) {
    }

    public void onVideoDone(String cameraId, CaptureRequest.Builder previewRequestBuilder) {
    }
}
