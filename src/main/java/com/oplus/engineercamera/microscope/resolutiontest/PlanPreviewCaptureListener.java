/*
 * Handles camera callbacks for the plan preview activity. Before preview starts, it creates an
 * ImageReader at the preview size in the activity's image format and sends its frames to the
 * preview listener. It also records the sensor's color filter arrangement for later raw
 * conversion. Once preview is done, it turns on the breathing lamp and the torch; unlike the
 * capture test listener, it schedules no shutter task.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;

import app.camera.CaptureCallback;
import app.camera.Camera2Characteristics;

import app.log.Logger;

class PlanPreviewCaptureListener implements CaptureCallback {
    final CameraMicroscopeTestPlanPreview preview;

    PlanPreviewCaptureListener(CameraMicroscopeTestPlanPreview preview) {
        this.preview = preview;
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String str) {
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTestPlanPreview", "onBeforePreview");
        Size previewSize = this.preview.cameraController.getPreviewSize();
        // The reader holds at most 3 images at once, and PlanPreviewImageListener closes each one
        // after copying it; a null handler makes callbacks run on the looper of the thread calling
        // setOnImageAvailableListener.
        ImageReader imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), this.preview.imageFormat, 3);
        imageReader.setOnImageAvailableListener(this.preview.previewListener, null);
        this.preview.cameraController.setPreviewReader(imageReader);
        // Looked up by camera id, and the result goes into lastResult, which the image listener
        // passes to the raw conversion; if no characteristics are found, lastResult keeps whatever
        // value it had before.
        CameraCharacteristics characteristics = Camera2Characteristics.getCharacteristicsById(str);
        if (characteristics != null) {
            this.preview.lastResult = characteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        } else {
            Logger.error("CameraMicroscopeTestPlanPreview", "parseIntent, cameraCharacteristics is null");
        }
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTestPlanPreview", "onBeforeCapture");
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTestPlanPreview", "onPreviewDone");
        // As in the capture test listener, a missing controller is skipped without error and the
        // other light is still set.
        if (this.preview.flashController != null) {
            this.preview.flashController.setBreathingLampState(true);
        }
        if (this.preview.cameraController != null) {
            this.preview.cameraController.setFlashMode("torch");
        }
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTestPlanPreview", "onCaptureDone");
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraMicroscopeTestPlanPreview", "onFailOpenCamera");
    }
}
