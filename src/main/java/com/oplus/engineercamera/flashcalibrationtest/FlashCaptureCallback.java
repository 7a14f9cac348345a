/*
 * Inspects every completed preview frame to drive flash calibration. On the first frame it caches
 * the request and result keys, resolves the LED calibration vendor tags and, if any are missing,
 * tells the user on the UI thread. In dark test mode it only records each frame's exposure.
 * Otherwise it schedules auto capture and, after a capture, reads the calibration result, records
 * pass or fail per camera in dualCameraIds, saves the item result and reports to the test
 * framework.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraMetaData;

class FlashCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final FlashLightCalibrate calibration;

    FlashCaptureCallback(FlashLightCalibrate calibrate) {
        this.calibration = calibrate;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // Runs once: after the first frame both key lists stay cached, so the tags are resolved
        // only then.
        if (null == this.calibration.availableKeys || null == this.calibration.availableResultKeys) {
            this.calibration.availableKeys = request.getKeys();
            this.calibration.availableResultKeys = result.getKeys();
            // collects the vendor tags that the camera does not support
            StringBuilder missingTags = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibration.availableKeys, "com.oplus.engineercamera.led.calibration.result")) {
                missingTags.append("com.oplus.engineercamera.led.calibration.result");
                missingTags.append("\n");
            } else {
                // resultKey is set only when the request keys include the tag; otherwise it stays
                // null and the result check below never runs.
                this.calibration.resultKey = EngineerCameraMetaData.findAnyCaptureResult(this.calibration.availableResultKeys, "com.oplus.engineercamera.led.calibration.result");
            }

            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibration.availableKeys, "com.oplus.engineercamera.led.calibration.mode")) {
                missingTags.append("com.oplus.engineercamera.led.calibration.mode");
                missingTags.append("\n");
            } else {
                this.calibration.ledCalibrationMode = EngineerCameraMetaData.findAnyCaptureRequest(this.calibration.availableKeys, "com.oplus.engineercamera.led.calibration.mode");
            }

            if (!TextUtils.isEmpty(missingTags)) {
                this.calibration.runOnUiThread(new VendorTagTipRunnable(this, missingTags));
            }
        }

        if (this.calibration.darkTestMode) {
            // Recorded so ImageAvailableListener checks a raw frame only once the sensor reports
            // the requested exposure.
            this.calibration.exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            return;
        }
        // Auto capture applies in MMI test, when started with startFrom 1, or in model test while
        // the wide camera is waiting; autoCaptureStarted limits this to one message per preview.
        if (!this.calibration.autoCaptureStarted && (this.calibration.mmiTest || 1 == this.calibration.startFrom || this.calibration.isInModelTest() && this.calibration.waitingForWideCalibration)) {
            this.calibration.autoCaptureStarted = true;
            this.calibration.calibrateHandler.removeMessages(1);
            this.calibration.calibrateHandler.sendEmptyMessageDelayed(1, 400L);
        }

        // A result is read only after onCaptureDone has set hasCalibrated, at most once per
        // preview because of resultHandled, and only if the tag holds at least one element.
        if (this.calibration.hasCalibrated && !this.calibration.resultHandled && null != this.calibration.resultKey && null != result.get(this.calibration.resultKey) && ((int[])result.get(this.calibration.resultKey)).length > 0) {
            int calibrationResult = ((int[])result.get(this.calibration.resultKey))[0];
            Logger.debug("FlashLightCalibrate", "onCaptureCompleted, Flash light calibrate check start");
            boolean sensorChecked = CameraUtil.checkSensorNameAndSerial(this.calibration.cameraId, this.calibration.getApplicationContext());
            boolean binSizeChecked = CameraUtil.isCameraCalibrationReady(this.calibration.cameraId);
            // A pass needs HAL value 1 plus both the sensor and readiness checks; for example,
            // value 1 with a failed sensor check goes to the fail branch because 1 != -1.
            if (1 == calibrationResult && sensorChecked && binSizeChecked) {
                // index 0: main rear camera, index 1: wide rear camera
                if (this.calibration.cameraId == Camera2Characteristics.getRearCameraId()) {
                    this.calibration.dualCameraIds[0] = 1;
                } else if (this.calibration.cameraId == Camera2Characteristics.getSecondRearCameraId()) {
                    this.calibration.dualCameraIds[1] = 1;
                }

                this.calibration.resultHandled = true;
                EngineerCameraTest.notifyTestState(true);
                this.calibration.resetPreviewRequest();
                this.calibration.showResultDialog(this.calibration.getResources().getString(R.string.camera_flashlight_calibration_success_promtion));
                this.calibration.notifyModelTestDone();
                CameraUtil.saveSingleItemTestResultA(this.calibration.getIntent(), this.calibration.type, 1);
                // The whole test passes once the last required camera passes: the wide camera if a
                // second rear flash is supported, otherwise the main one. With a second flash, a
                // main-camera pass only sets dualCameraIds[0] to 1.
                if (this.calibration.SUPPORT_SECOND_REAR_FLASH && 1 == this.calibration.dualCameraIds[1] || !this.calibration.SUPPORT_SECOND_REAR_FLASH && 1 == this.calibration.dualCameraIds[0]) {
                    FlashLightCalibrate.testResult = 1;
                    this.calibration.onTestPassed();
                }
            } else if (-1 != calibrationResult) {
                if (this.calibration.cameraId == Camera2Characteristics.getRearCameraId()) {
                    this.calibration.dualCameraIds[0] = 0;
                } else if (this.calibration.cameraId == Camera2Characteristics.getSecondRearCameraId()) {
                    this.calibration.dualCameraIds[1] = 0;
                }

                this.calibration.resultHandled = true;
                EngineerCameraTest.notifyTestState(false);
                this.calibration.resetPreviewRequest();
                this.calibration.showResultDialog(this.calibration.getResources().getString(R.string.camera_flashlight_calibration_fail_promtion));
                FlashLightCalibrate.testResult = 0;
                CameraUtil.saveSingleItemTestResultA(this.calibration.getIntent(), this.calibration.type, 3);
                this.calibration.onTestFailed();
            }

            Logger.debug("FlashLightCalibrate", "onCaptureCompleted, result value: " + calibrationResult + ", checkSenSorNameAndSaveSerialNumber: " + sensorChecked + ", checkBinSize: " + binSizeChecked);
        }

    }
}
