/*
 * Handles each completed preview frame of the dual calibration screen and writes what it learns
 * back into the enclosing CameraDualCalibration. When auto capture on focus is enabled, a
 * passive-focused AF state clicks the left or middle capture button and ends the callback early.
 * On the first frame it caches the request and result key sets, resolves the vendor tags it needs
 * and shows a floating warning that lists any missing ones. Every frame then records the frame
 * number, timestamp and per-camera exposure. The first frame also reads and applies the AF DAC
 * values, and while an EEPROM write is pending the result status decides pass or failure.
 */
package com.oplus.engineercamera.dualtest;

import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

import app.camera.EngineerCameraMetaData;

import app.config.CameraConfig;

/**
 * Keeps no state of its own beyond the calibration reference; every value it reads or sets lives
 * in that object, so other code there sees the updates.
 */
class CameraDualCalibration$5 extends CameraCaptureSession.CaptureCallback {
    final CameraDualCalibration dualCalibration;

    CameraDualCalibration$5(CameraDualCalibration calibration) {
        super();
        this.dualCalibration = calibration;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        int aeMode;
        // Both flags must be set; otherwise the AF state is ignored and the frame goes straight to
        // tag lookup and bookkeeping.
        if (this.dualCalibration.mbNewCalibAlgo && this.dualCalibration.mbAutoCaptureWhenFocusedSupport) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            Logger.info("CameraDualCalibration", "onCaptureCompleted, afState: " + afState);
            // Once focus is locked, trigger the capture automatically
            if (afState != null && CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState) {
                // With two-angle capture the left button is preferred while it is enabled; the
                // return skips all bookkeeping below, so frame number, exposure and EEPROM status
                // are not updated for that frame.
                if (this.dualCalibration.mbTwoAnglesCaptureSupport && this.dualCalibration.mCaptureL.isEnabled()) {
                    this.dualCalibration.mCaptureL.performClick();
                    Logger.info("CameraDualCalibration", "onCaptureCompleted, left button click");
                    return;
                }

                // The middle button is clicked only when two-angle capture is off and the button
                // is enabled; in every other case the button states are just logged and the frame
                // falls through to normal processing.
                if (this.dualCalibration.mbTwoAnglesCaptureSupport || !this.dualCalibration.mCaptureM.isEnabled()) {
                    Logger.info("CameraDualCalibration", "onCaptureCompleted, mCaptureL.isEnabled(): " + this.dualCalibration.mCaptureL.isEnabled() + ", mCaptureM.isEnabled(): " + this.dualCalibration.mCaptureM.isEnabled());
                } else {
                    this.dualCalibration.mCaptureM.performClick();
                    Logger.info("CameraDualCalibration", "onCaptureCompleted, middle button click");
                    return;
                }
            }
        }

        // Runs on the first frame only, because both key sets are non-null afterwards, so tag
        // lookup and the warning are not repeated; if either set were null again, both would be
        // reloaded.
        if (this.dualCalibration.mCaptureRequestKeys == null || this.dualCalibration.mTotalCaptureResultKeys == null) {
            this.dualCalibration.mCaptureRequestKeys = request.getKeys();
            this.dualCalibration.mTotalCaptureResultKeys = result.getKeys();
            // Collects the names of missing tags, one per line; if it stays empty, every required
            // tag was found and no warning is shown.
            StringBuilder warningTitle = new StringBuilder();
            // The OIS state control tag is only checked when the configuration enables OIS
            // support, so its absence is not reported on devices without OIS.
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                if (EngineerCameraMetaData.noneMatchCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                    warningTitle.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                    warningTitle.append("\n");
                } else {
                    this.dualCalibration.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                }
            }

            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                warningTitle.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                warningTitle.append("\n");
            } else {
                this.dualCalibration.mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            }

            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                warningTitle.append("com.oplus.af.set.dac.value");
                warningTitle.append("\n");
            } else {
                this.dualCalibration.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
            }

            // The read-back tags for DAC and exposure are looked up in the result keys, while the
            // matching set tags come from the request keys.
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.dualCalibration.mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                warningTitle.append("com.oplus.af.dac.value");
                warningTitle.append("\n");
            } else {
                this.dualCalibration.mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(this.dualCalibration.mTotalCaptureResultKeys, "com.oplus.af.dac.value");
            }

            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value")) {
                warningTitle.append("com.oplus.engineercamera.physical.set.ae.value");
                warningTitle.append("\n");
            } else {
                this.dualCalibration.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(this.dualCalibration.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
            }

            if (EngineerCameraMetaData.noneMatchCaptureResult(this.dualCalibration.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value")) {
                warningTitle.append("com.oplus.engineercamera.physical.get.ae.value");
                warningTitle.append("\n");
            } else {
                this.dualCalibration.mGetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureResult(this.dualCalibration.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value");
            }

            // Show the vendor tags that this device does not provide
            if (!TextUtils.isEmpty(warningTitle)) {
                WarningMessageFloatView warningMessage = new WarningMessageFloatView(this.dualCalibration.getApplicationContext());
                warningMessage.setTitle(this.dualCalibration.getString(R.string.lack_vendor_tag_tip));
                warningMessage.setContent(warningTitle.toString());
                warningMessage.show();
            }
        }

        // These request values feed only the log line below; aeMode is later reused to hold the
        // EEPROM status read from the result.
        aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
        int afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
        int iso = request.get(CaptureRequest.SENSOR_SENSITIVITY);
        this.dualCalibration.mFrameNumber = result.getFrameNumber();
        this.dualCalibration.mPreviewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        // Exposure is read only when the tag resolved and the result carries a non-empty long
        // array; entry 0 is the main camera and entry 1 the sub camera, and a one-entry array
        // leaves both stored values unchanged.
        if (this.dualCalibration.mGetExposureTimeTag != null && result.get(this.dualCalibration.mGetExposureTimeTag) != null && ((long[])result.get(this.dualCalibration.mGetExposureTimeTag)).length > 0) {
            Logger.info("CameraDualCalibration", "onCaptureCompleted, contains get ae value key");
            long[] getExposureTime = (long[])result.get(this.dualCalibration.mGetExposureTimeTag);
            if (getExposureTime.length >= 2) {
                this.dualCalibration.mMainPreviewExposureTime = getExposureTime[0];
                this.dualCalibration.mSubPreviewExposureTime = getExposureTime[1];
                Logger.info("CameraDualCalibration", "onCaptureCompleted, mMainPreviewExposureTime: " + this.dualCalibration.mMainPreviewExposureTime + ", mSubPreviewExposureTime: " + this.dualCalibration.mSubPreviewExposureTime);
            }

            String dirPath;
            // A dump path is built only while that camera's AE result is unfinished and the
            // reported exposure equals its target, so the name carries the frame number, exposure
            // and DAC value of the frame that matched.
            if (!this.dualCalibration.mMainAeResult.isFinish && this.dualCalibration.mMainPreviewExposureTime == this.dualCalibration.mMainTargetExposureTime) {
                dirPath = "/sdcard/dual_calibration/main_dump/";
                this.dualCalibration.mMainYuvPath = CameraUtil.buildFileName(dirPath, "R0", this.dualCalibration.mFrameNumber, this.dualCalibration.mMainPreviewExposureTime, this.dualCalibration.mMainCameraDacValue, null, ".yuv");
            }

            // Same rule for the sub camera, using its own AE result, target exposure and DAC
            // value, with the R1 prefix and the sub dump directory.
            if (!this.dualCalibration.mSubAeResult.isFinish && this.dualCalibration.mSubPreviewExposureTime == this.dualCalibration.mSubTargetExposureTime) {
                dirPath = "/sdcard/dual_calibration/sub_dump/";
                this.dualCalibration.mSubYuvPath = CameraUtil.buildFileName(dirPath, "R1", this.dualCalibration.mFrameNumber, this.dualCalibration.mSubPreviewExposureTime, this.dualCalibration.mSubCameraDacValue, null, ".yuv");
            }
        }

        Logger.info("CameraDualCalibration", "onCaptureCompleted, mFrameNumber: " + this.dualCalibration.mFrameNumber + ", aeMode: " + aeMode + ", afMode: " + afMode + ", iso: " + iso + ", mPreviewFrameTimeStamp: " + this.dualCalibration.mPreviewFrameTimeStamp + ", mMainPreviewExposureTime: " + this.dualCalibration.mMainPreviewExposureTime + ", mMainTargetExposureTime: " + this.dualCalibration.mMainTargetExposureTime + ", mSubPreviewExposureTime: " + this.dualCalibration.mSubPreviewExposureTime + ", mSubTargetExposureTime: " + this.dualCalibration.mSubTargetExposureTime);
        // State 0 means the DAC has not been initialised; it is set to 1 before the request is
        // updated, so this block runs once even when the DAC tag is missing or the array is too
        // short.
        if (this.dualCalibration.mInitializedDacState == 0) {
            if (this.dualCalibration.mGetAfDacVendorTag != null && result.get(this.dualCalibration.mGetAfDacVendorTag) != null && ((int[])result.get(this.dualCalibration.mGetAfDacVendorTag)).length > 0) {
                Logger.info("CameraDualCalibration", "onCaptureCompleted, contains set af dac key");
                int[] getAfDac = (int[])result.get(this.dualCalibration.mGetAfDacVendorTag);
                // Both entries are needed; with fewer, the existing DAC fields are kept and are
                // still pushed into the preview request below.
                if (getAfDac.length >= 2) {
                    this.dualCalibration.mMainCameraDacValue = getAfDac[0];
                    this.dualCalibration.mSubCameraDacValue = getAfDac[1];
                    this.dualCalibration.saveAfDac();
                    Logger.info("CameraDualCalibration", "onCaptureCompleted, mMainCameraDacValue: " + this.dualCalibration.mMainCameraDacValue + ", mSubCameraDacValue: " + this.dualCalibration.mSubCameraDacValue);
                }
            }

            this.dualCalibration.mInitializedDacState = 1;
            CaptureRequest.Builder builder = this.dualCalibration.mCameraManager.getPreviewRequestBuilder();
            // AF mode is set to off together with the main and sub DAC array, so focus follows
            // these values rather than autofocus; a failure setting either key is only logged and
            // the preview is still updated.
            if (this.dualCalibration.mSetAfDacVendorTag != null) {
                try {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                    builder.set(this.dualCalibration.mSetAfDacVendorTag, new int[]{this.dualCalibration.mMainCameraDacValue, this.dualCalibration.mSubCameraDacValue});
                } catch (Exception e) {
                    Logger.error("CameraDualCalibration", "onCaptureCompleted, exception: " + e);
                }

                Logger.info("CameraDualCalibration", "onCaptureCompleted,  mMainCameraDacValue: " + this.dualCalibration.mMainCameraDacValue + ", mSubCameraDacValue: " + this.dualCalibration.mSubCameraDacValue);
            }

            // Called even when the set-DAC tag is missing, so the preview is refreshed once after
            // initialisation in every case.
            this.dualCalibration.mCameraManager.updatePreview();
        }

        // While a write is pending, the EEPROM tag is resolved again on each frame from the cached
        // result keys, then its first int is taken as the status.
        if (this.dualCalibration.mbEepromWriting) {
            this.dualCalibration.mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(this.dualCalibration.mTotalCaptureResultKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            if (this.dualCalibration.mResultWriteEepromTag != null && result.get(this.dualCalibration.mResultWriteEepromTag) != null && ((int[])result.get(this.dualCalibration.mResultWriteEepromTag)).length > 0) {
                aeMode = ((int[])result.get(this.dualCalibration.mResultWriteEepromTag))[0];
                // Status 2 ends the write as a pass, and 3 or 4 end it as a failure; any other
                // value keeps mbEepromWriting true, so later frames keep polling. sTestPass is
                // static, so the outcome outlives this instance.
                if (2 == aeMode) {
                    this.dualCalibration.mbEepromWriting = false;
                    CameraDualCalibration.sTestPass = 1;
                    // The result view is changed through runOnUiThread, so it is only touched on
                    // the UI thread whatever thread delivers this callback.
                    this.dualCalibration.mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            dualCalibration.mResultView.setText(dualCalibration.getString(R.string.ife_test_result_pass));
                            dualCalibration.mResultView.setBackgroundColor(Color.GREEN);
                        }
                    });
                } else if (3 == aeMode || 4 == aeMode) {
                    this.dualCalibration.mbEepromWriting = false;
                    CameraDualCalibration.sTestPass = 0;
                    this.dualCalibration.mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            dualCalibration.mResultView.setText(dualCalibration.getString(R.string.ife_test_result_failure));
                            dualCalibration.mResultView.setBackgroundColor(Color.RED);
                        }
                    });
                }

                Logger.info("CameraDualCalibration", "onCaptureCompleted, status: " + aeMode + ", mbEepromWriting: " + this.dualCalibration.mbEepromWriting);
            }
        }

    }
}
