/*
 * Inspects every completed capture for the EIS test. On the first result, while the activity's key
 * lists are still null, it caches the request and result keys and checks for two vendor request
 * tags and one gyro result tag. It keeps the gyro key if it is present and shows a floating
 * warning that names any missing tags. After that, each result has its gyro int array written into
 * resultString, one value per line, and message 0 asks PreviewHandler to display it.
 */
package com.oplus.engineercamera.eistest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.WarningMessageFloatView;

import app.camera.EngineerCameraMetaData;

import app.log.Logger;

class EisCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraEisTest activity;

    EisCaptureCallback(CameraEisTest activity) {
        this.activity = activity;
    }

    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Logger.i("CameraEisTest", "onCaptureCompleted");
        // The check runs only until both key lists are stored here, so later frames skip it.
        if (this.activity.requestKeys == null || this.activity.resultKeys == null) {
            this.activity.requestKeys = request.getKeys();
            this.activity.resultKeys = result.getKeys();
            // Missing tag names are collected one per line and the builder stays empty when all
            // three tags exist; for example, a device that lacks only the sensor mode tag gets
            // that single name followed by a newline.
            StringBuilder lackVendorTag = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.activity.requestKeys, "com.oplus.engineercamera.eis.gyrotest.enable")) {
                lackVendorTag.append("com.oplus.engineercamera.eis.gyrotest.enable");
                lackVendorTag.append("\n");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.activity.requestKeys, "com.vendor.debug.camera.overrideForceSensorMode")) {
                lackVendorTag.append("com.vendor.debug.camera.overrideForceSensorMode");
                lackVendorTag.append("\n");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.activity.resultKeys, "com.oplus.engineercamera.eis.gyrotest.data")) {
                lackVendorTag.append("com.oplus.engineercamera.eis.gyrotest.data");
                lackVendorTag.append("\n");
            } else {
                // gyroDataKey is set only on this path, so a device without the data tag never
                // reaches the formatting below.
                this.activity.gyroDataKey = EngineerCameraMetaData.findAnyCaptureResult(this.activity.resultKeys, "com.oplus.engineercamera.eis.gyrotest.data");
            }
            if (!TextUtils.isEmpty(lackVendorTag)) {
                WarningMessageFloatView messageFloatView = new WarningMessageFloatView(this.activity.getApplicationContext());
                messageFloatView.setTitle(this.activity.getString(R.string.lack_vendor_tag_tip));
                messageFloatView.setContent(lackVendorTag.toString());
                messageFloatView.show();
            }
        }
        // The frame is skipped when the key was never found, the result has no value for it, or
        // the array is empty, and the text from the previous frame stays on screen.
        if (!(this.activity.gyroDataKey == null || result.get(this.activity.gyroDataKey) == null || ((int[]) result.get(this.activity.gyroDataKey)).length <= 0)) {
            // The string is rebuilt from empty on each frame, so it shows only the latest frame; a
            // 50-element array gives its first 30 values and a 5-element array gives all 5.
            this.activity.resultString = "";
            // At most the first 30 values are shown.
            for (int i = 0; i < Math.min(30, ((int[]) result.get(this.activity.gyroDataKey)).length); i++) {
                CameraEisTest eisTest = this.activity;
                eisTest.resultString = eisTest.resultString + ((int[]) result.get(this.activity.gyroDataKey))[i] + "\n";
            }
            // The message carries no data, so the handler reads whatever resultString holds when
            // the message is handled.
            this.activity.handler.sendEmptyMessage(0);
        }
    }

    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        Logger.debug("CameraEisTest", "onCaptureProgressed");
    }
}
