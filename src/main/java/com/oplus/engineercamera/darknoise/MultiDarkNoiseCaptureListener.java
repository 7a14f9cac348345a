/*
 * Camera callbacks for the multi-camera dark-noise screen. Every callback only logs except
 * onPreviewDone, which reapplies the owner's camera parameters for the current mode each time
 * preview comes up.
 */
package com.oplus.engineercamera.darknoise;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class MultiDarkNoiseCaptureListener implements CaptureCallback {

    final CameraMultiDarkNoise noise;

    MultiDarkNoiseCaptureListener(CameraMultiDarkNoise owner) { this.noise = owner; }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        Logger.debug("CameraMultiDarkNoise", "onBeforeOpenCamera");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraMultiDarkNoise", "onFailOpenCamera");
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraMultiDarkNoise", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        // Logs only. Saved images are processed by ImageReader listeners such as
        // TeleImageListener.
        Logger.debug("CameraMultiDarkNoise", "onCaptureDone, mbTN: " + noise.mbTN);
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraMultiDarkNoise", "onBeforePreview");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraMultiDarkNoise", "onPreviewDone");
        // Runs after every preview start, so TN settings switched on by the SET_TN_PARAMS
        // broadcast (mbTN true) still apply after preview restarts.
        noise.updateCameraParams(noise.mbTN);
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraMultiDarkNoise", "onBeforeVideo");
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraMultiDarkNoise", "onVideoDone");
    }
}
