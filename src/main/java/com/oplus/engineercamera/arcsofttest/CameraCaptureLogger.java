/*
 * Receives the camera helper's lifecycle callbacks for the calibration test and only writes info
 * log lines for an open failure, for the start and end of preview and for the start and end of
 * capture. The before-open and video hooks are empty, and no callback changes state or uses its
 * builder argument, so the class has no effect on the test flow.
 */
package com.oplus.engineercamera.arcsofttest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class CameraCaptureLogger implements CaptureCallback {
    /**
     * The test argument is not stored, so the logger keeps no reference to the activity.
     */
    CameraCaptureLogger(CameraArcSoftCalibrationTest test2) {
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onFailOpenCamera(String error, CaptureRequest.Builder captureRequest) {
        Logger.info("CameraArcSoftCalibrationTest", "onFailOpenCamera");
    }

    @Override
    public void onBeforePreview(String error, CaptureRequest.Builder captureRequest) {
        Logger.info("CameraArcSoftCalibrationTest", "onBeforePreview");
    }

    @Override
    public void onPreviewDone(String error, CaptureRequest.Builder captureRequest) {
        Logger.info("CameraArcSoftCalibrationTest", "onPreviewDone");
    }

    @Override
    public void onBeforeVideo(String error, CaptureRequest.Builder captureRequest) {
    }

    @Override
    public void onVideoDone(String error, CaptureRequest.Builder captureRequest) {
    }

    @Override
    public void onBeforeCapture(String error, CaptureRequest.Builder captureRequest) {
        Logger.info("CameraArcSoftCalibrationTest", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String error, CaptureRequest.Builder stillCaptureBuilder) {
        Logger.info("CameraArcSoftCalibrationTest", "onCaptureDone");
    }
}
