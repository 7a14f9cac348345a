/*
 * Receives camera lifecycle callbacks for the microscope test activity. Most callbacks only log.
 * Once preview is done, it turns on the breathing lamp, switches the flash to torch mode and
 * schedules the shutter to be enabled one second later on the main handler.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;

import app.log.Logger;

class MicroscopeTestCaptureListener implements CaptureCallback {
    final CameraMicroscopeTest test;

    MicroscopeTestCaptureListener(CameraMicroscopeTest test) {
        this.test = test;
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String str) {
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTest", "onBeforePreview");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTest", "onBeforeCapture");
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTest", "onPreviewDone");
        // A missing controller is simply skipped, so the other light is still set up and the
        // shutter task is still posted.
        if (this.test.flashController != null) {
            this.test.flashController.setBreathingLampState(true);
        }
        if (this.test.cameraController != null) {
            this.test.cameraController.setFlashMode("torch");
        }
        // EnableShutterTask gets this listener and reaches the activity through its test field;
        // the 1000 ms delay counts from preview completion.
        this.test.mainHandler.postDelayed(new EnableShutterTask(this), 1000L);
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTest", "onCaptureDone");
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTest", "onFailOpenCamera");
    }
}
