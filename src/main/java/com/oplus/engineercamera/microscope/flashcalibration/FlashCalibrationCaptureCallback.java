/*
 * Inspects every completed frame of the calibration camera session. On the first frame it records
 * the request and result key lists, looks up the two LED calibration vendor tags and shows a
 * warning listing any that are missing. After the shutter capture it reads the calibration result
 * tag from each frame until a verdict arrives. It then records the verdict, turns the forced flash
 * off, shows the result dialog and saves the item result.
 */
package com.oplus.engineercamera.microscope.flashcalibration;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

import app.log.Logger;

import app.camera.EngineerCameraMetaData;

class FlashCalibrationCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final MircoscopeFlashCalibrationTest activity;

    FlashCalibrationCaptureCallback(MircoscopeFlashCalibrationTest activity2) {
        this.activity = activity2;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // The key lists are never cleared, so this lookup and any missing-tag warning happen once
        // per activity instance.
        if (this.activity.requestKeys == null || this.activity.resultKeys == null) {
            this.activity.requestKeys = request.getKeys();
            this.activity.resultKeys = result.getKeys();
            StringBuilder lackVendorTags = new StringBuilder();
            // Presence is checked against the request keys, but the result key is searched in the
            // result keys. If that search finds nothing, calibrationResultKey stays null and the
            // verdict check below never runs.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.activity.requestKeys, "com.oplus.engineercamera.led.calibration.result")) {
                lackVendorTags.append("com.oplus.engineercamera.led.calibration.result");
                lackVendorTags.append("\n");
            } else {
                this.activity.calibrationResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.activity.resultKeys, "com.oplus.engineercamera.led.calibration.result");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.activity.requestKeys, "com.oplus.engineercamera.led.calibration.mode")) {
                lackVendorTags.append("com.oplus.engineercamera.led.calibration.mode");
                lackVendorTags.append("\n");
            } else {
                this.activity.calibrationModeKey = EngineerCameraMetaData.findAnyCaptureRequest(this.activity.requestKeys, "com.oplus.engineercamera.led.calibration.mode");
            }
            // Each missing tag name is followed by a newline, so two missing tags show as two
            // lines.
            if (!TextUtils.isEmpty(lackVendorTags)) {
                this.activity.runOnUiThread(new LackVendorTagTipTask(this, lackVendorTags));
            }
        }
        // All conditions must hold: the shutter capture is done, there is no verdict yet this
        // round, the key is known, and this frame carries a non-empty int array.
        if (this.activity.frameCaptured && !this.activity.calibrationDone && this.activity.calibrationResultKey != null && result.get(this.activity.calibrationResultKey) != null && ((int[]) result.get(this.activity.calibrationResultKey)).length > 0) {
            int calibrationResult = ((int[]) result.get(this.activity.calibrationResultKey))[0];
            // 1 means passed, -1 means still pending, any other value means failed
            if (1 == calibrationResult) {
                // calibrationDone stops later frames from repeating the verdict, dialog and save
                // until onBeforePreview clears it.
                this.activity.calibrationPassed = true;
                this.activity.calibrationDone = true;
                EngineerCameraTest.notifyTestState(true);
                this.activity.resetPreviewCaptureRequest();
                this.activity.showTitledDialog(this.activity.getResources().getString(R.string.camera_flashlight_calibration_success_promtion));
                CameraUtil.saveSingleItemTestResultA(this.activity.getIntent(), this.activity.testType, 1);
            } else if (-1 != calibrationResult) {
                this.activity.calibrationPassed = false;
                this.activity.calibrationDone = true;
                EngineerCameraTest.notifyTestState(false);
                this.activity.resetPreviewCaptureRequest();
                this.activity.showTitledDialog(this.activity.getResources().getString(R.string.camera_flashlight_calibration_fail_promtion));
                // A value of 0, for example, lands here: failure is stored as 3 against testType,
                // where a pass stores 1.
                CameraUtil.saveSingleItemTestResultA(this.activity.getIntent(), this.activity.testType, 3);
            }
            // Pending frames with -1 are logged as well, so this line repeats on every frame until
            // a verdict arrives.
            Logger.info("MircoscopeFlashCalibrationTest", "onCaptureCompleted, result value: " + calibrationResult);
        }
    }
}
