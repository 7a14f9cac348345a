/*
 * Receives camera lifecycle events from the calibration activity's EngineerCameraManager and
 * prepares each stage of a calibration round. Before preview it forces the flash and seeds the
 * vendor-tag request values. Once preview runs it turns on the lamp and torch and enables the
 * shutter. After the shutter capture it sets frameCaptured, which arms result checking in
 * FlashCalibrationCaptureCallback. All state it writes lives on the shared activity object.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import com.oplus.engineercamera.utils.ExternFunction;

import java.util.List;

import app.log.Logger;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;

class FlashCalibrationCallbacks implements CaptureCallback {
    final MircoscopeFlashCalibrationTest activity;

    FlashCalibrationCallbacks(MircoscopeFlashCalibrationTest activity2) {
        this.activity = activity2;
    }

    @Override
    public void onBeforeOpenCamera(String id) {
        Logger.info("MircoscopeFlashCalibrationTest", "onBeforeOpenCamera");
    }

    @Override
    public void onBeforePreview(String id, CaptureRequest.Builder builder) {
        Logger.info("MircoscopeFlashCalibrationTest", "onBeforePreview");
        // resetPreviewCaptureRequest later sets both to OFF.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
        // The result tag starts at -1, the value FlashCalibrationCaptureCallback treats as
        // pending, so no stale verdict is read before the device reports one.
        int[] flashCalibrationState = new int[1];
        flashCalibrationState[0] = -1;
        // A request is built only to list the keys it supports, so the vendor tag can be found by
        // name. If the tag is absent the key stays null and nothing is set.
        List captureKeys = builder.build().getKeys();
        this.activity.calibrationResultRequestKey = EngineerCameraMetaData.findAnyCaptureRequest(captureKeys, "com.oplus.engineercamera.led.calibration.result");
        if (this.activity.calibrationResultRequestKey != null) {
            builder.set(this.activity.calibrationResultRequestKey, flashCalibrationState);
            Logger.info("MircoscopeFlashCalibrationTest", "onBeforePreview, init calibration result");
        }
        // Only MTK platforms get the calibration mode set to 1 at preview time; elsewhere it is
        // set only in onBeforeCapture.
        if (ExternFunction.isMTKPlatform()) {
            int[] ledCalibrationX4Enable = {1};
            List captureKeys2 = builder.build().getKeys();
            this.activity.calibrationModeKey = EngineerCameraMetaData.findAnyCaptureRequest(captureKeys2, "com.oplus.engineercamera.led.calibration.mode");
            if (this.activity.calibrationModeKey != null) {
                builder.set(this.activity.calibrationModeKey, ledCalibrationX4Enable);
                Logger.info("MircoscopeFlashCalibrationTest", "onBeforePreview, set flash calibration mode on");
            }
        }
        // Clearing both flags here means every restart through restartPreview begins a fresh round
        // with no capture taken and no verdict read.
        this.activity.frameCaptured = false;
        this.activity.calibrationDone = false;
    }

    @Override
    public void onBeforeVideo(String id, CaptureRequest.Builder builder) {
        Logger.info("MircoscopeFlashCalibrationTest", "onBeforeVideo");
    }

    @Override
    public void onBeforeCapture(String id, CaptureRequest.Builder builder) {
        Logger.info("MircoscopeFlashCalibrationTest", "onBeforeCapture");
        // Here the mode value 1 goes on the capture request on every platform, whenever the tag
        // exists.
        List captureKeys = builder.build().getKeys();
        this.activity.calibrationModeKey = EngineerCameraMetaData.findAnyCaptureRequest(captureKeys, "com.oplus.engineercamera.led.calibration.mode");
        if (this.activity.calibrationModeKey != null) {
            builder.set(this.activity.calibrationModeKey, new int[]{1});
        }
    }

    @Override
    public void onPreviewDone(String id, CaptureRequest.Builder builder) {
        Logger.info("MircoscopeFlashCalibrationTest", "onPreviewDone");
        // The lamp and torch come on only once preview is running, and then the shutter becomes
        // usable.
        this.activity.flashController.setBreathingLampState(true);
        if (this.activity.cameraController != null) {
            this.activity.cameraController.setFlashMode("torch");
        }
        this.activity.setShutterButtonState(View.VISIBLE, true);
    }

    @Override
    public void onCaptureDone(String id, CaptureRequest.Builder builder) {
        Logger.info("MircoscopeFlashCalibrationTest", "onCaptureDone");
        // Setting this flag lets the per-frame callback start judging the calibration result tag.
        this.activity.frameCaptured = true;
        if (this.activity.cameraController != null && this.activity.cameraController.isFlashOn()) {
            this.activity.cameraController.resetFlashParams();
        }
        // updatePreview runs after any flash reset above, so the refreshed preview uses the reset
        // parameters.
        if (this.activity.cameraController != null) {
            this.activity.cameraController.updatePreview();
        }
    }

    @Override
    public void onVideoDone(String id, CaptureRequest.Builder builder) {
        Logger.info("MircoscopeFlashCalibrationTest", "onVideoDone");
    }

    @Override
    public void onFailOpenCamera(String id, CaptureRequest.Builder builder) {
        Logger.error("MircoscopeFlashCalibrationTest", "onFailOpenCamera");
        this.activity.runOnUiThread(new CameraOpenFailToastTask(this));
    }
}
