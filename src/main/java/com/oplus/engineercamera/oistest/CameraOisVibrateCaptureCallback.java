/*
 * Reads vendor metadata from each completed preview capture for the OIS vibrate calibration. On
 * the first result it finds vendor tag keys by name in the result and request key lists. Each key
 * found is stored on the calibrate object, and one floating warning lists every tag name that is
 * missing. On each result it then copies the autofocus DAC readings into the calibrate. If the DAC
 * request key was found, it also puts AF off and the DAC value onto the preview request builder.
 */
package com.oplus.engineercamera.oistest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.log.Logger;
import app.util2.WarningMessageFloatView;

class CameraOisVibrateCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraOisVibrateCalibrate calibrate;

    CameraOisVibrateCaptureCallback(CameraOisVibrateCalibrate vibrateCalibrate) {
        this.calibrate = vibrateCalibrate;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session,
            CaptureRequest request, TotalCaptureResult result) {
        // Key lookup runs first, so resultKey and calibRequestKey are already set when the DAC is
        // read on the very first callback.
        this.updateKeys(request, result);
        this.updateCameraDacValue(request, result);
    }

    private void updateKeys(CaptureRequest request, TotalCaptureResult result) {
        // pointsX and pointsY act as a once-only guard: after the first callback has stored both
        // key lists, the lookups and the warning are skipped.
        if (this.calibrate.pointsX == null || this.calibrate.pointsY == null) {
            // The result key list is searched for the DAC readback tag, and the request key list
            // is searched for the four tags used to send values.
            this.calibrate.pointsX = result.getKeys();
            this.calibrate.pointsY = request.getKeys();
            StringBuilder tipSb = new StringBuilder();
            CameraOisVibrateCalibrate cameraOisVibrateCalibrate;
            // Each of the five tags follows one pattern. If the tag is absent, its name is
            // appended on its own line to the warning text and its field stays null. If it is
            // present, the matching key is stored on the calibrate.
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibrate.pointsX,
                    "com.oplus.af.dac.value")) {
                tipSb.append("com.oplus.af.dac.value").append("\n");
            } else {
                cameraOisVibrateCalibrate = this.calibrate;
                cameraOisVibrateCalibrate.resultKey = EngineerCameraMetaData
                        .findAnyCaptureResult(cameraOisVibrateCalibrate.pointsX,
                                "com.oplus.af.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrate.pointsY,
                    "com.oplus.af.set.dac.value")) {
                tipSb.append("com.oplus.af.set.dac.value").append("\n");
            } else {
                cameraOisVibrateCalibrate = this.calibrate;
                cameraOisVibrateCalibrate.calibRequestKey = EngineerCameraMetaData
                        .findAnyCaptureRequest(cameraOisVibrateCalibrate.pointsY,
                                "com.oplus.af.set.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrate.pointsY,
                    "com.oplus.engineercamera.sois.calibration.results")) {
                tipSb.append("com.oplus.engineercamera.sois.calibration.results")
                        .append("\n");
            } else {
                cameraOisVibrateCalibrate = this.calibrate;
                cameraOisVibrateCalibrate.sendOisKey = EngineerCameraMetaData
                        .findAnyCaptureRequest(cameraOisVibrateCalibrate.pointsY,
                                "com.oplus.engineercamera.sois.calibration.results");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrate.pointsY,
                    "com.oplus.engineercamera.sois.calibration.parameters")) {
                tipSb.append("com.oplus.engineercamera.sois.calibration.parameters")
                        .append("\n");
            } else {
                cameraOisVibrateCalibrate = this.calibrate;
                cameraOisVibrateCalibrate.calibParamsKey = EngineerCameraMetaData
                        .findAnyCaptureRequest(cameraOisVibrateCalibrate.pointsY,
                                "com.oplus.engineercamera.sois.calibration.parameters");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrate.pointsY,
                    "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                tipSb.append("com.oplus.engineercamera.ois.calibration.stateCtrl")
                        .append("\n");
            } else {
                cameraOisVibrateCalibrate = this.calibrate;
                cameraOisVibrateCalibrate.stateControlKey = EngineerCameraMetaData
                        .findAnyCaptureRequest(cameraOisVibrateCalibrate.pointsY,
                                "com.oplus.engineercamera.ois.calibration.stateCtrl");
            }
            // The warning appears only when at least one tag was missing. With all five present,
            // tipSb stays empty and nothing is shown.
            if (!TextUtils.isEmpty(tipSb)) {
                WarningMessageFloatView warnView = new WarningMessageFloatView(
                        this.calibrate.getApplicationContext());
                warnView.setTitle(this.calibrate.getString(R.string.lack_vendor_tag_tip));
                warnView.setContent(tipSb.toString());
                warnView.show();
            }
        }
    }

    /**
     * Runs on every completed capture, after updateKeys has had its chance to fill in the keys.
     */
    private void updateCameraDacValue(CaptureRequest request, TotalCaptureResult result) {
        // The readback is used only when resultKey exists and the result holds a non-empty int
        // array for it. Index 0 is the main camera value. When any check fails, the previous
        // mainCameraDacValue is kept.
        if (!(this.calibrate.resultKey == null || result.get(this.calibrate.resultKey) == null || ((int[]) result.get(this.calibrate.resultKey)).length <= 0)) {
            int[] mainCameraDacValue = (int[]) result.get(this.calibrate.resultKey);
            this.calibrate.mainCameraDacValue = mainCameraDacValue[0];
            // The third camera's DAC is read from index 2 only when the array has three or more
            // entries. Otherwise teleCameraDacValue keeps its last value.
            if (this.calibrate.thirdCameraOisTest && 3 <= mainCameraDacValue.length) {
                this.calibrate.teleCameraDacValue = mainCameraDacValue[2];
            }
            Logger.info("CameraOisVibrateCalibrate", "onCaptureCompleted, mMainCameraDacValue: " + this.calibrate.mainCameraDacValue + ", mTeleCameraDacValue: " + this.calibrate.teleCameraDacValue);
        }
        // AF mode OFF pins the DAC to the value just read.
        CaptureRequest.Builder newBuilder = this.calibrate.engineerCameraManager.getPreviewRequestBuilder();
        // With no calibRequestKey nothing is written to the builder, so AF stays as it was and no
        // DAC value is sent.
        if (this.calibrate.calibRequestKey != null) {
            try {
                newBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                // The third-camera test sends a three-slot array with the tele value last. For
                // example, tele DAC 350 gives {-1, -1, 350}. The normal test sends only the main
                // value as a one-element array.
                if (this.calibrate.thirdCameraOisTest) {
                    newBuilder.set(this.calibrate.calibRequestKey, new int[]{-1, -1, this.calibrate.teleCameraDacValue});
                } else {
                    newBuilder.set(this.calibrate.calibRequestKey, new int[]{this.calibrate.mainCameraDacValue});
                }
                Logger.info("CameraOisVibrateCalibrate", "onCaptureCompleted, set dac mMainCameraDacValue: " + this.calibrate.mainCameraDacValue + ", mTeleCameraDacValue: " + this.calibrate.teleCameraDacValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
