/*
 * Checks every completed frame of the after-sale triple calibration test. On the first frame it
 * resolves the vendor DAC request tag into dacKey and the DAC result tag into afStateKey, and
 * shows a floating warning that names any missing tag. After dacLoaded, it compares the
 * HAL-reported values against mainDacValue plus wideDacValue when cameraType is 8, or plus
 * teleDacValue otherwise, and sets dacValueUpdated on a match. A pending capture is then taken
 * once as M.jpg in calibrationDir.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;
import app.util2.WarningMessageFloatView;

import java.util.Arrays;

class TripleTestCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraAfterSaleTripleCalibrationTest calibrationTest;

    TripleTestCaptureCallback(CameraAfterSaleTripleCalibrationTest cameraAfterSaleTripleCalibrationTest) {
        this.calibrationTest = cameraAfterSaleTripleCalibrationTest;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        // look up the vendor DAC tags once and report the ones that are missing
        if (this.calibrationTest.requestKeys == null || this.calibrationTest.resultKeys == null) {
            // Caching both key sets means this lookup runs only on the first frame that finds
            // either one null.
            this.calibrationTest.requestKeys = captureRequest.getKeys();
            this.calibrationTest.resultKeys = totalCaptureResult.getKeys();
            StringBuilder builder = new StringBuilder();
            // A missing tag leaves its key unset and adds one line naming it to the warning.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrationTest.requestKeys, "com.oplus.af.set.dac.value")) {
                builder.append("com.oplus.af.set.dac.value");
                builder.append("\n");
            } else {
                this.calibrationTest.dacKey = EngineerCameraMetaData.findAnyCaptureRequest(this.calibrationTest.requestKeys, "com.oplus.af.set.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibrationTest.resultKeys, "com.oplus.af.dac.value")) {
                builder.append("com.oplus.af.dac.value");
                builder.append("\n");
            } else {
                // The DAC result key goes into afStateKey, which the comparison below reads.
                this.calibrationTest.afStateKey = EngineerCameraMetaData.findAnyCaptureResult(this.calibrationTest.resultKeys, "com.oplus.af.dac.value");
            }
            // The float appears only if at least one tag was missing.
            if (!TextUtils.isEmpty(builder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.calibrationTest.getApplicationContext());
                warningMessageFloatView.setTitle(this.calibrationTest.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(builder.toString());
                warningMessageFloatView.show();
            }
        }
        // Checked only while dacLoaded and until a match is seen; once dacValueUpdated is
        // true this block is skipped, so it never flips back to false.
        if (this.calibrationTest.dacLoaded && !this.calibrationTest.dacValueUpdated && this.calibrationTest.afStateKey != null && totalCaptureResult.get(this.calibrationTest.afStateKey) != null && ((int[]) totalCaptureResult.get(this.calibrationTest.afStateKey)).length > 0) {
            int[] dacValue = (int[]) totalCaptureResult.get(this.calibrationTest.afStateKey);
            // With three values, indices 0, 1 and 2 are main, wide and tele, but only two of them
            // are compared.
            if (dacValue.length >= 3) {
                int mainCameraDacValue = dacValue[0];
                int wideCameraDacValue = dacValue[1];
                int teleCameraDacValue = dacValue[2];
                // Type 8 compares main with wide and ignores tele; for example, {300, 410, 520}
                // with main 300 and wide 410 matches even if teleDacValue is 500.
                if (this.calibrationTest.cameraType == 8) {
                    this.calibrationTest.dacValueUpdated = mainCameraDacValue == this.calibrationTest.mainDacValue && wideCameraDacValue == this.calibrationTest.wideDacValue;
                } else {
                    this.calibrationTest.dacValueUpdated = mainCameraDacValue == this.calibrationTest.mainDacValue && teleCameraDacValue == this.calibrationTest.teleDacValue;
                }
                Logger.info("CameraAfterSaleTripleCalibrationTest", "onCaptureCompleted, mbDacValueUpdatedInHal: " + this.calibrationTest.dacValueUpdated + ", mainCameraDacValue: " + mainCameraDacValue + ", wideCameraDacValue: " + wideCameraDacValue + ", teleCameraDacValue: " + teleCameraDacValue);
            } else if (dacValue.length == 2) {
                if (this.calibrationTest.cameraType == 8) {
                    this.calibrationTest.dacValueUpdated = dacValue[0] == this.calibrationTest.mainDacValue && dacValue[1] == this.calibrationTest.wideDacValue;
                } else {
                    this.calibrationTest.dacValueUpdated = dacValue[0] == this.calibrationTest.mainDacValue && dacValue[1] == this.calibrationTest.teleDacValue;
                }
                Logger.info("CameraAfterSaleTripleCalibrationTest", "onCaptureCompleted, mbDacValueUpdatedInHal: " + this.calibrationTest.dacValueUpdated + ", dacValue[0]: " + dacValue[0] + ", dacValue[1]: " + dacValue[1]);
            } else {
                // A one-value array reaches this branch and is only logged; the flag stays false,
                // so the next frame is checked again.
                Logger.error("CameraAfterSaleTripleCalibrationTest", "onCaptureCompleted, get dac exception, dacValue: " + Arrays.toString(dacValue));
            }
        }
        if (this.calibrationTest.dacValueUpdated && this.calibrationTest.pendingCapture) {
            // Shooting waits until the HAL has reported the written DAC values.
            this.calibrationTest.cameraHelper.takePicture(this.calibrationTest.calibrationDir + "M.jpg");
            // Cleared so the deferred capture runs once per request, even though later frames still
            // match.
            this.calibrationTest.pendingCapture = false;
        }
    }
}
