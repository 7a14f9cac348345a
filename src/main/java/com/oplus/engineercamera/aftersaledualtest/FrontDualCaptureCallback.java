/*
 * Handles each completed capture result for the front dual-camera calibration test. On the first
 * frame it caches the request and result key sets, resolves the DAC request and result vendor
 * keys, and shows a floating warning naming any missing keys. Once DAC values are loaded, it
 * compares the values in the result with the test's main and sub values. After they match, it
 * posts a task that enables the initial capture 3000 ms later.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import app.camera.EngineerCameraMetaData;
import com.oplus.engineercamera.R;
import app.log.Logger;
import app.util2.WarningMessageFloatView;

class FrontDualCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraAfterSaleFrontDualCalibrationTest test;

    FrontDualCaptureCallback(CameraAfterSaleFrontDualCalibrationTest cameraAfterSaleFrontDualCalibrationTest) {
        this.test = cameraAfterSaleFrontDualCalibrationTest;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // After the first pass both fields hold that frame's key lists, so the key lookup and the
        // warning are skipped on later frames.
        if (this.test.captureRequestKeys == null || this.test.resultKeys == null) {
            this.test.captureRequestKeys = request.getKeys();
            this.test.resultKeys = result.getKeys();
            StringBuilder stringBuilder = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.test.captureRequestKeys, "com.oplus.af.set.dac.value")) {
                stringBuilder.append("com.oplus.af.set.dac.value");
                stringBuilder.append("\n");
            } else {
                CameraAfterSaleFrontDualCalibrationTest cameraAfterSaleFrontDualCalibrationTest = this.test;
                cameraAfterSaleFrontDualCalibrationTest.dacRequestKey = EngineerCameraMetaData.findAnyCaptureRequest(cameraAfterSaleFrontDualCalibrationTest.captureRequestKeys, "com.oplus.af.set.dac.value");
            }
            // A missing result key leaves resultKey unset, and the comparison below requires it to
            // be non-null.
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.test.resultKeys, "com.oplus.af.dac.value")) {
                stringBuilder.append("com.oplus.af.dac.value");
                stringBuilder.append("\n");
            } else {
                this.test.resultKey = EngineerCameraMetaData.findAnyCaptureResult(this.test.resultKeys, "com.oplus.af.dac.value");
            }
            // Nothing is shown when both keys were found, because the builder is then empty.
            if (!TextUtils.isEmpty(stringBuilder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.test.getApplicationContext());
                warningMessageFloatView.setTitle(this.test.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(stringBuilder.toString());
                warningMessageFloatView.show();
            }
        }
        // The check runs only while dacLoaded is true and no match has been seen yet, and it needs
        // a non-empty int array under the result key.
        if (this.test.dacLoaded && !this.test.dacValueUpdatedInHal && this.test.resultKey != null && result.get(this.test.resultKey) != null && ((int[]) result.get(this.test.resultKey)).length > 0) {
            int[] iArr = (int[]) result.get(this.test.resultKey);
            // A result with fewer than two entries leaves dacValueUpdatedInHal unchanged. Both values must
            // match exactly: written main 300 and sub 280 need the result [300, 280].
            if (iArr.length >= 2) {
                this.test.dacValueUpdatedInHal = iArr[0] == this.test.mainDac && iArr[1] == this.test.subDac;
                Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onCaptureCompleted, mbDacValueUpdatedInHal: " + this.test.dacValueUpdatedInHal + ", dacResult[0]: " + iArr[0] + ", dacResult[1]: " + iArr[1]);
            }
        }
        // dacValueUpdatedInHal is never cleared here, so after a match each later frame posts
        // another delayed FrontDacUpdateTask.
        if (this.test.dacValueUpdatedInHal) {
            this.test.mainHandler.postDelayed(new FrontDacUpdateTask(this), 3000);
        }
    }
}
