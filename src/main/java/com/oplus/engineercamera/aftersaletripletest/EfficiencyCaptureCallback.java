/*
 * Watches every completed frame of the efficiency calibration session. On the first frame it
 * resolves the vendor DAC request and result tags into keys on the activity and shows a floating
 * warning that names any tag the device lacks. Once mbReadDacComplete is set, it compares the
 * main, wide and tele DAC values the HAL reports against the values the activity wrote. When they
 * match and mbCaptureing is pending, it takes one picture into the main-wide calibration
 * directory. The shared flags enforce this order: load the DAC values, wait until the HAL reports
 * them back, then shoot.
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

class EfficiencyCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraAfterSaleEfficiencyTripleCalibration calibration;

    EfficiencyCaptureCallback(CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration) {
        this.calibration = cameraAfterSaleEfficiencyTripleCalibration;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        // look up the vendor DAC tags once and report the ones that are missing
        if (this.calibration.captureRequestKeys == null || this.calibration.captureResultKeys == null) {
            // Key sets are cached on the activity, so this lookup runs only while either field is
            // still null.
            this.calibration.captureRequestKeys = captureRequest.getKeys();
            this.calibration.captureResultKeys = totalCaptureResult.getKeys();
            StringBuilder builder = new StringBuilder();
            // A missing request tag leaves dacValueKey unset and adds the tag name as one line of
            // the warning text; if both tags are missing the warning has two lines.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibration.captureRequestKeys, "com.oplus.af.set.dac.value")) {
                builder.append("com.oplus.af.set.dac.value");
                builder.append("\n");
            } else {
                this.calibration.dacValueKey = EngineerCameraMetaData.findAnyCaptureRequest(this.calibration.captureRequestKeys, "com.oplus.af.set.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibration.captureResultKeys, "com.oplus.af.dac.value")) {
                builder.append("com.oplus.af.dac.value");
                builder.append("\n");
            } else {
                // The reported DAC result key is stored in dacValueResultKey, which the check below
                // reads.
                this.calibration.dacValueResultKey = EngineerCameraMetaData.findAnyCaptureResult(this.calibration.captureResultKeys, "com.oplus.af.dac.value");
            }
            // The float is shown only when at least one tag was missing.
            if (!TextUtils.isEmpty(builder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.calibration.getApplicationContext());
                warningMessageFloatView.setTitle(this.calibration.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(builder.toString());
                warningMessageFloatView.show();
            }
        }
        // Skipped once mbDacValueUpdatedInHal is true, so a match is never undone by later frames.
        if (this.calibration.mbReadDacComplete && !this.calibration.mbDacValueUpdatedInHal && this.calibration.dacValueResultKey != null && totalCaptureResult.get(this.calibration.dacValueResultKey) != null && ((int[]) totalCaptureResult.get(this.calibration.dacValueResultKey)).length > 0) {
            int[] dacValue = (int[]) totalCaptureResult.get(this.calibration.dacValueResultKey);
            // Indices 0, 1 and 2 are read as main, wide and tele. A shorter array is only logged,
            // which leaves the flag false, so the next frame is checked again.
            if (dacValue.length >= 3) {
                int mainCameraDacValue = dacValue[0];
                int wideCameraDacValue = dacValue[1];
                int teleCameraDacValue = dacValue[2];
                // All three values must equal the written ones; for example, a report of {310,
                // 420, 515} while mTeleCameraDacValue is 500 keeps the flag false until a later
                // frame matches.
                this.calibration.mbDacValueUpdatedInHal = mainCameraDacValue == this.calibration.mMainCameraDacValue && wideCameraDacValue == this.calibration.mWideCameraDacValue && teleCameraDacValue == this.calibration.mTeleCameraDacValue;
                Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onCaptureCompleted, mbDacValueUpdatedInHal: " + this.calibration.mbDacValueUpdatedInHal + ", mainCameraDacValue: " + mainCameraDacValue + ", wideCameraDacValue: " + wideCameraDacValue + ", teleCameraDacValue: " + teleCameraDacValue + ", mbMtAfterSaleExtentionCalibration: " + this.calibration.isMtAfterSaleExtension);
            } else {
                Logger.error("CameraAfterSaleEfficiencyTripleCalibration", "onCaptureCompleted, get dac exception, dacValue: " + Arrays.toString(dacValue));
            }
        }
        if (this.calibration.mbDacValueUpdatedInHal && this.calibration.mbCaptureing) {
            // The picture is taken only after the HAL has confirmed the written DAC values.
            this.calibration.mCameraController.takePicture(this.calibration.mwCalibrationDir + "M.jpg");
            // Cleared so takePicture runs once per capture.
            this.calibration.mbCaptureing = false;
        }
    }
}
