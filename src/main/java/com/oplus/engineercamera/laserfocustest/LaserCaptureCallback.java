/*
 * Turns vendor tags from each completed frame of the laser focus test into the shared fields that
 * LaserTestHandler shows. The first frame caches the request and result key sets, resolves one
 * request key and five result keys, and lists missing tags in a floating warning. Each frame then
 * checks the resolved keys in order: open state, crosstalk, offset, distance, and last the mode.
 * Each value present updates its fields and calls setMode(-1). The mode value is posted to the
 * handler last, so the handler sees the fields written in the same frame.
 */
package com.oplus.engineercamera.laserfocustest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import app.util2.WarningMessageFloatView;
import app.log.Logger;

class LaserCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraLaserFocusTest laserTest;

    @Override
    public void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        float floatOrDefault;
        float floatOrDefault2;
        // The lookup runs on any frame that finds either list null. After the first pass, both
        // lists are set from getKeys.
        if (this.laserTest.resultKeyList == null || this.laserTest.requestKeyList == null) {
            // resultKeyList receives the request's keys and requestKeyList the result's keys. The
            // lookups below follow that: the request tag is matched against resultKeyList and the
            // result tags against requestKeyList.
            this.laserTest.resultKeyList = captureRequest.getKeys();
            this.laserTest.requestKeyList = totalCaptureResult.getKeys();
            StringBuilder sb = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.laserTest.resultKeyList, "com.oplus.engineercamera.focus.tof.mode")) {
                sb.append("com.oplus.engineercamera.focus.tof.mode");
                sb.append("\n");
            } else {
                this.laserTest.modeKey = EngineerCameraMetaData.findAnyCaptureRequest(this.laserTest.resultKeyList, "com.oplus.engineercamera.focus.tof.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.state")) {
                sb.append("com.oplus.engineercamera.focus.tof.state");
                sb.append("\n");
            } else {
                // Each field takes the tag checked just above it: modeResultKey the state tag,
                // stateResultKey xtalk, distanceResultKey offset, xtalkResultKey distance, and
                // offsetResultKey mode. The per-frame reads below use these pairings.
                this.laserTest.modeResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.state");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.xtalk")) {
                sb.append("com.oplus.engineercamera.focus.tof.xtalk");
                sb.append("\n");
            } else {
                this.laserTest.stateResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.xtalk");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.offset")) {
                sb.append("com.oplus.engineercamera.focus.tof.offset");
                sb.append("\n");
            } else {
                this.laserTest.distanceResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.offset");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.distance")) {
                sb.append("com.oplus.engineercamera.focus.tof.distance");
                sb.append("\n");
            } else {
                this.laserTest.xtalkResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.distance");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.mode")) {
                sb.append("com.oplus.engineercamera.focus.tof.mode");
                sb.append("\n");
            } else {
                this.laserTest.offsetResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.laserTest.requestKeyList, "com.oplus.engineercamera.focus.tof.mode");
            }
            // One warning lists every missing tag, one per line. Its field stays unassigned, and
            // each read below is skipped while its key is null.
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.laserTest.getApplicationContext());
                warningMessageFloatView.setTitle(this.laserTest.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(sb.toString());
                warningMessageFloatView.show();
            }
        }
        // Every read needs the key, a non-null value and at least one element, and it uses only
        // element 0.
        if (this.laserTest.modeResultKey != null && totalCaptureResult.get(this.laserTest.modeResultKey) != null && ((int[]) totalCaptureResult.get(this.laserTest.modeResultKey)).length > 0) {
            int i2 = ((int[]) totalCaptureResult.get(this.laserTest.modeResultKey))[0];
            Logger.i("CameraLaserFocusTest", "onCaptureCompleted, state: " + i2);
            // openDone is rewritten on every frame that carries the state tag, so it tracks the
            // latest value: true for 1, false for anything else.
            this.laserTest.openDone = 1 == i2;
            if (this.laserTest.laserSupported && this.laserTest.openDone) {
                // The calibration file is copied into the vendor file only when laserSupported is
                // true and the state is 1. A null read only logs an error.
                byte[] readFileToBytes = CameraUtil.readFileToBytes("/sdcard/laser_focus_calibration/tof8801_fac_calib.bin");
                if (readFileToBytes != null) {
                    EngineerHalHelper.saveVendorFile("tof8801_fac_calib.bin", readFileToBytes);
                } else {
                    Logger.e("CameraLaserFocusTest", "saveCameraPersistParams, error, data is null");
                }
            }
            this.laserTest.setMode(-1);
        }
        if (this.laserTest.stateResultKey != null && totalCaptureResult.get(this.laserTest.stateResultKey) != null && ((int[]) totalCaptureResult.get(this.laserTest.stateResultKey)).length > 0) {
            int i3 = ((int[]) totalCaptureResult.get(this.laserTest.stateResultKey))[0];
            // The raw value is in hundredths, so 45 gives an xtalkValue of 0.45.
            this.laserTest.xtalkValue = i3 / 100.0f;
            if (this.laserTest.laserSupported) {
                floatOrDefault = CameraConfig.getFloatOrDefault("com.oplus.engineercamera.configure.new.laser.focus.min.xtalk.rate", 0.6f);
                floatOrDefault2 = CameraConfig.getFloatOrDefault("com.oplus.engineercamera.configure.new.laser.focus.max.xtalk.rate", 80.0f);
                // Both bounds are exclusive: with the defaults 0.6 and 80.0, 0.45 fails and 12.5
                // passes. xtalkDone is only ever set to true, so a later failing frame keeps an
                // earlier pass.
                if (floatOrDefault < this.laserTest.xtalkValue && floatOrDefault2 > this.laserTest.xtalkValue) {
                    this.laserTest.xtalkDone = true;
                }
                this.laserTest.xtalkText = this.laserTest.getString(R.string.camera_new_laser_focus_xtalk_test) + ": " + this.laserTest.xtalkValue + " (" + floatOrDefault + "< x < " + floatOrDefault2 + ")";
            } else {
                floatOrDefault = CameraConfig.getFloatOrDefault("com.oplus.engineercamera.configure.laser.focus.xtalk.rate", 0.7f);
                // Here the range runs from 0 inclusive to the rate exclusive, so with the default
                // 0.7 a value of 0.45 passes and 0.7 fails.
                if (0.0f <= this.laserTest.xtalkValue && floatOrDefault > this.laserTest.xtalkValue) {
                    this.laserTest.xtalkDone = true;
                }
                this.laserTest.xtalkText = this.laserTest.getString(R.string.camera_laser_focus_xtalk_calibration) + ": " + this.laserTest.xtalkValue + " (x < " + floatOrDefault + ")";
            }
            this.laserTest.setMode(-1);
            Logger.d("CameraLaserFocusTest", "onCaptureCompleted, xtalk result: " + this.laserTest.xtalkText);
        }
        if (this.laserTest.distanceResultKey != null && totalCaptureResult.get(this.laserTest.distanceResultKey) != null && ((int[]) totalCaptureResult.get(this.laserTest.distanceResultKey)).length > 0) {
            this.laserTest.calibrationStep = ((int[]) totalCaptureResult.get(this.laserTest.distanceResultKey))[0];
            // Any non-negative offset, zero included, counts as a pass. A negative offset leaves
            // offsetDone as it was.
            if (this.laserTest.calibrationStep >= 0) {
                this.laserTest.offsetDone = true;
            }
            this.laserTest.offsetText = this.laserTest.getString(R.string.camera_laser_focus_offset_calibration) + " (offset: " + this.laserTest.calibrationStep + ")";
            this.laserTest.setMode(-1);
            Logger.d("CameraLaserFocusTest", "onCaptureCompleted, offset result: " + this.laserTest.calibrationStep);
        }
        if (this.laserTest.xtalkResultKey != null && totalCaptureResult.get(this.laserTest.xtalkResultKey) != null && ((int[]) totalCaptureResult.get(this.laserTest.xtalkResultKey)).length > 0) {
            // The raw distance is stored unscaled. LaserTestHandler compares it with verifyStep
            // plus or minus 10 percent.
            this.laserTest.verificationOffset = ((int[]) totalCaptureResult.get(this.laserTest.xtalkResultKey))[0];
            this.laserTest.setMode(-1);
        }
        if (this.laserTest.offsetResultKey != null && totalCaptureResult.get(this.laserTest.offsetResultKey) != null && ((int[]) totalCaptureResult.get(this.laserTest.offsetResultKey)).length > 0) {
            int i4 = ((int[]) totalCaptureResult.get(this.laserTest.offsetResultKey))[0];
            Message obtainMessage = this.laserTest.handler.obtainMessage();
            obtainMessage.what = i4;
            // Every queued message and callback is removed first, so only this latest mode is
            // pending and a burst of frames does not build a backlog.
            this.laserTest.handler.removeCallbacksAndMessages(null);
            this.laserTest.handler.sendMessage(obtainMessage);
            Logger.d("CameraLaserFocusTest", "onCaptureCompleted, mode: " + i4);
        }
    }

    LaserCaptureCallback(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }
}
