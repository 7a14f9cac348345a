/*
 * Receives camera lifecycle callbacks from the camera manager on behalf of a CameraBaseActivity,
 * mostly only logging them. On an open failure it posts CameraOpenFailedRunnable, and when preview
 * is done it posts PreviewDoneRunnable. Both go through runOnUiThread, so the dialog and button
 * updates run on the main thread.
 */
package com.oplus.engineercamera.manualtest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;

import app.log.Logger;

/**
 * 相机状态监听类
 **/
class BaseCameraStateListener implements CaptureCallback {
    /**
     * Owning screen; both posted runnables reach it through this field.
     */
    final CameraBaseActivity activity;

    BaseCameraStateListener(CameraBaseActivity cameraBaseActivity) {
        this.activity = cameraBaseActivity;
    }

    @Override  // 在捕获前触发
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("BaseActivity", "onBeforeCapture");
    }

    @Override  // 在打开相机前触发
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override  // 在预览前触发
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("BaseActivity", "onBeforePreview");
    }

    @Override  // 在录像前触发
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override  // 在捕获完成后触发
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("BaseActivity", "onCaptureDone");
    }

    @Override  //  在相机打开失败时触发
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("BaseActivity", "onFailOpenCamera");
        // The runnable calls back into activity.showCameraOpenFailedDialog, which builds and shows
        // a dialog and so must run on the UI thread.
        this.activity.runOnUiThread(new CameraOpenFailedRunnable(this));
    }

    @Override  //  在预览完成后触发
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("BaseActivity", "onPreviewDone");
        // Buttons stay disabled from their init methods until this runnable enables them, so a
        // preview that never finishes leaves them inert.
        this.activity.runOnUiThread(new PreviewDoneRunnable(this));
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
