/*
 * Receives camera lifecycle callbacks for a CameraZoomLoopTest and writes straight into that
 * test's fields. Apart from logging, it acts at only two points. Before preview, it asks the test
 * to configure zoom input and output surfaces. After preview is done, it loads the zoom steps,
 * resets the seek bar and posts handler message 1. That order means the loop can only start once
 * preview has finished.
 */
package com.oplus.engineercamera.autotest;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.log.Logger;

// Camera callback that sets up the zoom seek bar and starts the zoom loop once preview is done
class CaptureClickListener implements CaptureCallback {

    /**
     * The shared test object whose fields both callbacks below read and overwrite.
     */
    final  CameraZoomLoopTest zoomLoopTest;

    CaptureClickListener(CameraZoomLoopTest test) {
        this.zoomLoopTest = test;
    }

    @Override
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.info("CameraZoomLoopTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String str) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraZoomLoopTest", "onBeforePreview");
        this.zoomLoopTest.configureZoomInput();
        this.zoomLoopTest.configureOutputSurfaces();
    }

    @Override
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.info("CameraZoomLoopTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error("CameraZoomLoopTest", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraZoomLoopTest", "onPreviewDone");
        // The step list is built from the test's current zoomValue, and its size becomes the seek
        // bar range, so a list of 8 steps gives progress 0 to 8.
        this.zoomLoopTest.configList = Camera2Characteristics.getZoomSteps(this.zoomLoopTest.zoomValue);
        this.zoomLoopTest.maxProgress = this.zoomLoopTest.configList.size();
        this.zoomLoopTest.progress = 0;
        // The bar is shown, and its range set, only now that the steps are known.
        this.zoomLoopTest.zoomSeekBar.setVisibility(View.VISIBLE);
        this.zoomLoopTest.zoomSeekBar.setMax(this.zoomLoopTest.maxProgress);
        this.zoomLoopTest.zoomSeekBar.setProgress(0);
        // Posting message 1 only after progress has been reset to 0 makes the loop begin from the
        // lowest step.
        this.zoomLoopTest.handler.sendEmptyMessage(1);

    }

    @Override
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }
}
