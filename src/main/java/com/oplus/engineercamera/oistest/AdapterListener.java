/*
 * Watches completed capture results for a wire-cut detection vendor key and turns the first byte
 * of its value into the test's result. On the first result it caches the result's key list on the
 * test and resolves the key, or shows a floating warning naming the key if it is absent. Every
 * later result reads the byte through that cached key. testResult works as a latch: -1 means still
 * waiting, and once it holds any other value the callback returns at once and the result dialog
 * has already been requested.
 */
package com.oplus.engineercamera.oistest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.WarningMessageFloatView;

import app.log.Logger;

import app.camera.EngineerCameraMetaData;

class AdapterListener extends CameraCaptureSession.CaptureCallback {
    final CameraDoubleOisWirecutTest test;

    AdapterListener(final CameraDoubleOisWirecutTest test) {
        this.test = test;
    }

    @Override
    public void onCaptureCompleted(final CameraCaptureSession cameraCaptureSession,
                                   final CaptureRequest captureRequest,
                                   final TotalCaptureResult result) {
        // Any value other than -1 means a result was already taken, so later frames are ignored
        // and the dialog is not shown a second time.
        if (-1 != this.test.testResult) {
            return;
        }
        if (result == null) {
            Logger.info("CameraDoubleOisWirecutTest",
                    "onCaptureCompleted, result is null, so return");
            return;
        }
        // Keys are fetched only once; if the vendor key is missing, resultKey stays null, so every
        // later frame skips the read and testResult stays -1.
        if (this.test.keys == null) {
            this.test.keys = result.getKeys();
            StringBuilder sb = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.test.keys,
                    "com.oplus.engineercamera.double.ois.wirecutoff.detection")) {
                sb.append("com.oplus.engineercamera.double.ois.wirecutoff.detection");
                sb.append("\n");
            } else {
                this.test.resultKey =
                        EngineerCameraMetaData.findAnyCaptureResult(this.test.keys,
                                "com.oplus.engineercamera.double.ois.wirecutoff.detection");
            }
            if (!TextUtils.isEmpty(sb)) {
                final WarningMessageFloatView vendorTagFloatView =
                        new WarningMessageFloatView(this.test.getApplicationContext());
                vendorTagFloatView.setTitle(
                        this.test.getString(R.string.lack_vendor_tag_tip));
                vendorTagFloatView.setContent(sb.toString());
                vendorTagFloatView.show();
            }
        }
        // The byte is stored as-is, so a first byte of -1 cannot be told apart from no result and
        // keeps the test waiting.
        if (this.test.resultKey != null &&
                result.get(this.test.resultKey) != null &&
                ((byte[]) result.get(this.test.resultKey)).length > 0) {
            this.test.testResult = ((byte[]) result.get(this.test.resultKey))[0];
            Logger.debug("CameraDoubleOisWirecutTest",
                    "onCaptureCompleted, detect result: " + this.test.testResult);
        }
        if (-1 != this.test.testResult) {
            this.test.showResultDialog();
        }
    }
}
