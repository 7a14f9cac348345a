/*
 * Handles camera lifecycle callbacks for the double OIS test, and most of them only log. Before
 * preview it installs a 4096x3072 YUV reader that feeds the preview image callback, except in gyro
 * gain mode 3. Once preview is running it fixes exposure, refreshes the preview and loads
 * configuration. It then starts a three-second countdown in modes 3 and 4, and finally switches
 * OIS off through switchOisOpenState(false).
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;

import app.log.Logger;

import app.camera.CaptureCallback;

class CameraStateAdapter implements CaptureCallback {

    CameraStateAdapter(DoubleOis doubleOis) {
        this.doubleOis = doubleOis;
    }

    @Override
    public void onBeforeCapture(String s, CaptureRequest.Builder builder) {
        Logger.info("DoubleOis", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String s) {
    }

    @Override
    public void onBeforePreview(String s, CaptureRequest.Builder builder) {
        Logger.info("DoubleOis", "onBeforePreview, width: " + 4096 + ", height: " + 3072);

        // Mode 3 measures from still captures, so only the other modes get a preview reader.
        // Up to 3 images can be held at once. A null handler
        // delivers callbacks on this thread's looper.
        if (3 != doubleOis.mCurrentGyroGainMode) {
            ImageReader imageReader = ImageReader.newInstance(4096, 3072, ImageFormat.YUV_420_888, 3);
            imageReader.setOnImageAvailableListener(doubleOis.mPreviewImageAvailableCallback, null);
            doubleOis.mCameraManager.setPreviewReader(imageReader);
        }
    }

    @Override
    public void onBeforeVideo(String s, CaptureRequest.Builder builder) {
        Logger.info("DoubleOis", "onBeforeVideo");
    }

    @Override
    public void onCaptureDone(String s, CaptureRequest.Builder builder) {
        Logger.info("DoubleOis", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String s, CaptureRequest.Builder builder) {
        Logger.error("DoubleOis", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String s, CaptureRequest.Builder builder) {
        Logger.info("DoubleOis", "onPreviewDone");
        // The fixed exposure value is set before updatePreview so that the refreshed preview
        // request carries it.
        doubleOis.mCameraManager.setExposureTime(167000000L);
        doubleOis.mCameraManager.updatePreview();

        doubleOis.initConfigureParams();

        // Only modes 3 and 4 get the 3000 ms countdown, which ticks every 1000 ms before it arms
        // measurement. In other modes this method arms nothing, and MainHandler's message 2 also
        // calls startCalibrate.
        if (4 == doubleOis.mCurrentGyroGainMode || 3 == doubleOis.mCurrentGyroGainMode) {
            new CameraStateAdapter$1(this, 3000L, 1000L).start();
        }

        doubleOis.switchOisOpenState(false);
    }

    @Override
    public void onVideoDone(String s, CaptureRequest.Builder builder) {
        Logger.info("DoubleOis", "onVideoDone");
    }

    final DoubleOis doubleOis;
}
