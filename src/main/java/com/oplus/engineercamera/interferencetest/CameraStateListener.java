/*
 * Camera event listener for the interference test that only writes log lines: a failed open goes
 * to the error log, and the preview and capture stages go to the verbose log. The before-open and
 * video callbacks do nothing, and the constructor ignores the activity it is given, so the
 * listener keeps no state.
 */
package com.oplus.engineercamera.interferencetest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;

import app.log.Logger;

class CameraStateListener implements CaptureCallback {
    CameraStateListener(CameraInterferenceTest activity) {
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder request) {
        Logger.e("CameraInterferenceTest", "onFailOpenCamera");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder request) {
        Logger.v("CameraInterferenceTest", "onBeforePreview");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder request) {
        Logger.v("CameraInterferenceTest", "onPreviewDone");
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder request) {
        Logger.v("CameraInterferenceTest", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder request) {
        Logger.v("CameraInterferenceTest", "onCaptureDone");
    }

    /**
     * Video start and finish events are ignored here.
     */
    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder request) {

    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder request) {

    }
}
