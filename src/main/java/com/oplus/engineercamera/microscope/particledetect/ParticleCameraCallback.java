/*
 * Receives camera lifecycle events for the particle screen and only logs most of them.
 * onPreviewDone is the one with an effect: once preview is running, it turns on the lamp and the
 * torch through the activity's package-private fields.
 */
package com.oplus.engineercamera.microscope.particledetect;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class ParticleCameraCallback implements CaptureCallback {
    final MicroscopeParticleDetect activity;

    ParticleCameraCallback(MicroscopeParticleDetect activity) {
        this.activity = activity;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("MicroscopeParticleDetect", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("MicroscopeParticleDetect", "onBeforePreview");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("MicroscopeParticleDetect", "onBeforeVideo");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("MicroscopeParticleDetect", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("MicroscopeParticleDetect", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("MicroscopeParticleDetect", "onPreviewDone");
        // The fields are read live from the activity, so each is null-checked. The activity's
        // onPause switches the lamp off, which makes this the place it comes back on after every
        // resume.
        if (null != activity.flashController) {
            activity.flashController.setBreathingLampState(true);
        }
        if (null != activity.cameraController) {
            activity.cameraController.setFlashMode("torch");
        }
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("MicroscopeParticleDetect", "onVideoDone");
    }
}
