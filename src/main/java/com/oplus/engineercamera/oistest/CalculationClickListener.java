/*
 * Reads the OIS still-calibration outcome and the gyro offsets from completed capture results and
 * hands them to the still-calibration screen. The first result caches the request and result key
 * lists on the calibrate object and resolves two vendor keys, showing a floating warning that
 * lists any key that is missing. Each result then writes the calibration byte into the shared
 * static lastResult, gated by a sensor name and serial check, and stores both gyro offset values.
 * Either update posts message 1 to the calibrate handler so the view refreshes. lastResult must be
 * set before captures complete, or every result is dropped.
 */
package com.oplus.engineercamera.oistest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

import app.camera.EngineerCameraMetaData;

class CalculationClickListener extends CameraCaptureSession.CaptureCallback {
    final CameraOisStillCalibrate calibrate;

    CalculationClickListener(final CameraOisStillCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    public void onCaptureProgressed(final CameraCaptureSession cameraCaptureSession,
                                    final CaptureRequest captureRequest,
                                    final CaptureResult captureResult) {
        Logger.debug("CameraOisStillCalibrate", "onCaptureProgressed");
    }

    @Override
    public void onCaptureCompleted(final CameraCaptureSession cameraCaptureSession,
                                   final CaptureRequest captureRequest,
                                   final TotalCaptureResult result) {
        Logger.info("CameraOisStillCalibrate", "onCaptureCompleted");
        // Both the capture result and the static lastResult must exist, since the calibration byte
        // is written into lastResult.
        if (result == null || CameraOisStillCalibrate.lastResult == null) {
            Logger.error("CameraOisStillCalibrate", "onCaptureCompleted, result is null, so return");
            return;
        }
        // Runs again whenever either cached key set is null; previousKeys comes from the request,
        // keys from the result.
        if (this.calibrate.keys == null || this.calibrate.previousKeys == null) {
            this.calibrate.previousKeys = captureRequest.getKeys();
            this.calibrate.keys = result.getKeys();
            StringBuilder sb = new StringBuilder();
            // modeKey holds the calibration result key and previousModeKey the gyro offset key; a
            // key that is missing stays null, and its block below is skipped on every frame.
            if (EngineerCameraMetaData
                    .noneMatchCaptureResult(this.calibrate.keys,
                            "com.oplus.engineercamera.ois.calibration.result")) {
                sb.append("com.oplus.engineercamera.ois.calibration.result");
                sb.append("\n");
            } else {
                this.calibrate.modeKey = EngineerCameraMetaData
                        .findAnyCaptureResult(this.calibrate.keys,
                                "com.oplus.engineercamera.ois.calibration.result");
            }
            if (EngineerCameraMetaData
                    .noneMatchCaptureResult(this.calibrate.keys,
                            "com.oplus.engineercamera.ois.calibration.gyroOffset")) {
                sb.append("com.oplus.engineercamera.ois.calibration.gyroOffset");
                sb.append("\n");
            } else {
                this.calibrate.previousModeKey = EngineerCameraMetaData
                        .findAnyCaptureResult(this.calibrate.keys,
                                "com.oplus.engineercamera.ois.calibration.gyroOffset");
            }
            // Both missing keys are listed in one warning, one per line.
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView vendorTagFloatView =
                        new WarningMessageFloatView(this.calibrate.getApplicationContext());
                vendorTagFloatView.setTitle(
                        this.calibrate.getString(R.string.lack_vendor_tag_tip));
                vendorTagFloatView.setContent(sb.toString());
                vendorTagFloatView.show();
            }
        }
        if (this.calibrate.modeKey != null &&
                result.get(this.calibrate.modeKey) != null &&
                ((byte[]) result.get(this.calibrate.modeKey)).length > 0) {
            Logger.debug("CameraOisStillCalibrate", "onCaptureCompleted, ois still check start");
            // When the sensor name and serial check fails, the stored result is forced to 0
            // whatever the hardware reported; for example, a reported byte of 1 becomes 0.
            final boolean checkSenSorNameAndSaveSerialNumber =
                    CameraUtil.checkSensorNameAndSerial(this.calibrate.oisValue,
                            this.calibrate.getApplicationContext());
            CameraOisStillCalibrate.lastResult.result = (byte) (
                    checkSenSorNameAndSaveSerialNumber ? ((byte[]) result
                            .get(this.calibrate.modeKey))[0] : 0);
            // Removing before sending keeps at most one refresh pending, so several quick results
            // update the view once.
            this.calibrate.handler.removeMessages(1);
            this.calibrate.handler.sendEmptyMessage(1);
            Logger.debug("CameraOisStillCalibrate", "onCaptureCompleted, test result: "
                    + CameraOisStillCalibrate.lastResult.result
                    + ", checkSenSorNameAndSaveSerialNumber: "
                    + checkSenSorNameAndSaveSerialNumber + ", byte result: "
                    + ((byte[]) result.get(this.calibrate.modeKey))[0]);
        }
        if (this.calibrate.previousModeKey != null &&
                result.get(this.calibrate.previousModeKey) != null &&
                ((int[]) result.get(this.calibrate.previousModeKey)).length > 0) {
            // Element 0 is the X offset and element 1 is the Y offset.
            this.calibrate.gyroOffX = ((int[]) result.get(this.calibrate.previousModeKey))[0];
            this.calibrate.gyroOffY = ((int[]) result.get(this.calibrate.previousModeKey))[1];
            this.calibrate.handler.removeMessages(1);
            this.calibrate.handler.sendEmptyMessage(1);
            Logger.debug("CameraOisStillCalibrate", "onCaptureCompleted, mStillGyroOffsetXValue: "
                    + this.calibrate.gyroOffX + ", mStillGyroOffsetYValue: "
                    + this.calibrate.gyroOffY);
            // Returns so that the error log below is written only when no gyro offset was read
            // from this result.
            return;
        }
        Logger.error("CameraOisStillCalibrate", "onCaptureCompleted, gyro offset result value is null");
    }
}
