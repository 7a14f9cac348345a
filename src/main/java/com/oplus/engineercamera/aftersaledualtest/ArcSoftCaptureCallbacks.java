/*
 * Camera lifecycle hooks for a dual-camera calibration screen. Three hooks do nothing and four
 * only log. Only the preview-done hook changes state: it enables the shutter button, so capture
 * becomes possible once a preview has completed.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class ArcSoftCaptureCallbacks implements CaptureCallback {
    final ArcSoftAfterSaleDualCameraCalibration calibration;

    ArcSoftCaptureCallbacks(ArcSoftAfterSaleDualCameraCalibration arcSoftAfterSaleDualCameraCalibration) {
        this.calibration = arcSoftAfterSaleDualCameraCalibration;
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("ArcSoftAfterSaleDualCameraCalibration", "onBeforeCapture");
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("ArcSoftAfterSaleDualCameraCalibration", "onBeforePreview");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("ArcSoftAfterSaleDualCameraCalibration", "onCaptureDone");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("ArcSoftAfterSaleDualCameraCalibration", "onPreviewDone");
        // A null shutter button field is skipped rather than dereferenced, so a preview finishing
        // before the button is assigned does not throw.
        if (this.calibration.shutterButton != null) {
            this.calibration.shutterButton.setEnabled(true);
        }
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.e("ArcSoftAfterSaleDualCameraCalibration", "onFailOpenCamera");
    }
}
