/*
 * Receives camera lifecycle events for the after-sale laser focus screen and, apart from logging,
 * acts only once preview is running: onPreviewDone writes the starting value into the focus mode
 * tag through the host's setMode. The open and video hooks are left empty, so nothing is done
 * before the camera opens or around recording.
 */
package com.oplus.engineercamera.laserfocustest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class AfterSaleCameraListener implements CaptureCallback {
    final CameraLaserFocusAfterSaleTest host;

    AfterSaleCameraListener(CameraLaserFocusAfterSaleTest activity) {
        host = activity;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder captureBuilder) {
        Logger.info("CameraLaserFocusAfterSaleTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {

    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraLaserFocusAfterSaleTest", "onBeforePreview");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder videoBuilder) {
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraLaserFocusAfterSaleTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraLaserFocusAfterSaleTest", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraLaserFocusAfterSaleTest", "onPreviewDone");
        // Mode 11 is chosen when the host's newLaserMode flag is set, otherwise 1; setMode then
        // refreshes the preview with that value.
        int mode = (host.newLaserMode ? 11 : 1);
        host.setMode(mode);

    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }

}
