/*
 * Camera lifecycle callback for the still-calibration screen. Its one action is to ask the
 * calibrate activity to update its preview capture request once the preview is running. The open,
 * video and capture hooks only log or do nothing, and a failed camera open is logged as an error
 * without being reported any further.
 */
package com.oplus.engineercamera.oistest;

import android.hardware.camera2.CaptureRequest;

import app.log.Logger;

import app.camera.CaptureCallback;

class PositiveClickListener implements CaptureCallback {
    final CameraOisStillCalibrate calibrate;

    PositiveClickListener(final CameraOisStillCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onBeforeOpenCamera(final String s) {
    }

    @Override
    public void onBeforePreview(final String s, final CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisStillCalibrate", "onBeforePreview");
    }

    @Override
    public void onPreviewDone(final String s, final CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisStillCalibrate", "onPreviewDone");
        this.calibrate.updatePreviewCaptureRequest();
    }

    @Override
    public void onBeforeVideo(final String s, final CaptureRequest.Builder builder) {
    }

    @Override
    public void onVideoDone(final String s, final CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforeCapture(final String s, final CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisStillCalibrate", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(final String s, final CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisStillCalibrate", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(final String s, final CaptureRequest.Builder builder) {
        Logger.error("CameraOisStillCalibrate", "onFailOpenCamera");
    }
}
