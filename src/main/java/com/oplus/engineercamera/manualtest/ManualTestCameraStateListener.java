/*
 * Camera state callbacks for CameraManualTest; most events are only logged. When preview is done,
 * it restores the flash mode and may switch on the breathing lamp, then posts a PreviewUiUpdater
 * to the UI thread.
 */
package com.oplus.engineercamera.manualtest;

import android.hardware.camera2.CaptureRequest;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.log.Logger;

/**
 * 相机状态监听类
 **/
class ManualTestCameraStateListener implements CaptureCallback {


    /**
     * Owning test screen; PreviewUiUpdater reads it back through this field.
     */
    final CameraManualTest activity;

    ManualTestCameraStateListener(CameraManualTest cameraManualTest) {
        this.activity = cameraManualTest;
    }


    @Override  // 在捕获前触发
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraManualTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraManualTest", "onBeforePreview");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {

    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraManualTest", "onCaptureDone");
    }

    @Override  //  相机打开失败时仅记录日志
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraManualTest", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraManualTest", "onPreviewDone");  // 预览结束时记录日志
        // Runs before the UI runnable is posted. PreviewUiUpdater only overrides the flash mode
        // for type-19 cameras and for cameras that do not get the flash button, so in the other
        // cases the restored mode stays in effect.
        this.activity.restoreFlashMode();  // 恢复闪光灯模式
        // 呼吸灯控制
        if (this.activity.mBreathLampController != null && this.activity.mCameraId == Camera2Characteristics.findCameraIdByType(
                19)) {
            // The lamp is switched on only when a controller exists and the current camera id
            // equals the id found for type 19; otherwise its state is left as it was.
            this.activity.mBreathLampController.setBreathingLampState(true);
        }
        this.activity.runOnUiThread(new PreviewUiUpdater(this));

        // 通过 Runnable 来确保 UI 更新操作在正确的线程上执行，避免多线程访问界面时导致的崩溃。
        // 因为 Android 的 UI 更新 必须在主线程（也叫“UI线程”）中执行，否则可能会出现线程安全问题或者抛出异常。
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {

    }
}
