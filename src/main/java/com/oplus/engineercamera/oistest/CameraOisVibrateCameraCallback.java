/*
 * Prepares the preview for the OIS vibrate calibration screen. Before preview it creates a
 * three-image YUV reader whose frames go to the calibrate's resultCallback, configures that
 * callback with the same size, sizes the center arrow overlay and fixes the AE frame-rate range.
 * Once preview is running it starts a three-second countdown whose finish begins calibration. The
 * other hooks only log.
 */
package com.oplus.engineercamera.oistest;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;
import android.view.ViewGroup;

import app.camera.CaptureCallback;
import app.log.Logger;
import app.util2.CameraUtil;

class CameraOisVibrateCameraCallback implements CaptureCallback {
    final CameraOisVibrateCalibrate calibrate;

    CameraOisVibrateCameraCallback(CameraOisVibrateCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisVibrateCalibrate", "onBeforeVideo");
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisVibrateCalibrate", "onBeforeCapture");
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisVibrateCalibrate", "onBeforePreview");
        Size previewSize = this.calibrate.engineerCameraManager.getPreviewSize();
        Logger.info("CameraOisVibrateCalibrate", "onBeforePreview, width: " + previewSize.getWidth() + ", height: " + previewSize.getHeight());
        // At most three images are held at once.
        ImageReader reader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 3);
        // A null handler makes the reader deliver frames on the looper of the thread that
        // registers the listener.
        reader.setOnImageAvailableListener(this.calibrate.resultCallback, null);
        this.calibrate.engineerCameraManager.setPreviewReader(reader);
        // resultCallback is configured with the exact size the reader was created with, so the
        // frame dimensions it works from match the images it receives.
        this.calibrate.resultCallback.configure(previewSize);

        ViewGroup.LayoutParams params = this.calibrate.centerArrowView.getLayoutParams();
        params.width = CameraUtil.getScreenWidth(calibrate);
        // Overlay height is screen width times preview width over preview height, so a 1920×1080
        // preview on a 1080-wide screen gives 1080 × 1920 / 1080 = 1920.
        params.height = (int) ((((float) (previewSize.getWidth() * params.width)) * 1.0f) / ((float) previewSize.getHeight()));
        this.calibrate.centerArrowView.setLayoutParams(params);
        // The shared targetFpsRange is applied to this builder before preview starts, so every
        // preview frame uses the same AE frame-rate range.
        builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, CameraOisVibrateCalibrate.targetFpsRange);
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {

    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisVibrateCalibrate", "onCaptureDone");
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisVibrateCalibrate", "onVideoDone");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraOisVibrateCalibrate", "onPreviewDone");
        // The timer runs for 3000 ms with 1000 ms ticks, and its onFinish starts calibration.
        new CameraOisVibrateCountDownTimer(this, 3000, 1000).start();
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraOisVibrateCalibrate", "onFailOpenCamera");
    }
}
