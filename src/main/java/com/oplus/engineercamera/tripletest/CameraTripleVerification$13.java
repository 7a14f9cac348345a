/*
 * Per-frame capture callback that drives the verification preview. On the first frame it caches
 * the request and result key sets and resolves the five vendor keys it needs. It shows a floating
 * warning naming any keys that are missing. Whenever mInitializedDacState is 0, it reads each
 * camera's current lens DAC value, turns AF off, writes fixed DAC values for the selected camera
 * type and calls updatePreview. On every frame it reads back the three reported exposure times.
 * Once a camera's time equals its target and its AeResult is not finished, it records a YUV dump
 * path for that camera.
 */
package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import java.util.Arrays;

import app.util2.WarningMessageFloatView;
import app.util2.CameraUtil;

import app.log.Logger;

import app.camera.EngineerCameraMetaData;

class CameraTripleVerification$13 extends CameraCaptureSession.CaptureCallback {
    private static final String TAG = "CameraTripleVerification";
    final CameraTripleVerification tripleVerification;

        CameraTripleVerification$13(final CameraTripleVerification tripleVerification) {
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        Logger.info(TAG, "onCaptureCompleted, mInitializedDacState: " + this.tripleVerification.mInitializedDacState);
        // Keys are resolved only once; after both key sets are cached, this block is skipped on
        // every later frame.
        if (this.tripleVerification.mCaptureRequestKeys == null || this.tripleVerification.mTotalCaptureResultKeys == null) {
            this.tripleVerification.mCaptureRequestKeys = captureRequest.getKeys();
            this.tripleVerification.mTotalCaptureResultKeys = totalCaptureResult.getKeys();
            StringBuilder sb = new StringBuilder();
            // Each missing key adds its name and a newline to the warning text, and each found key
            // is stored on the activity. This can replace keys already found in onBeforePreview,
            // using the same lookup.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.tripleVerification.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                sb.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                sb.append("\n");
            } else {
                this.tripleVerification.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(this.tripleVerification.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.tripleVerification.mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                sb.append("com.oplus.af.set.dac.value");
                sb.append("\n");
            } else {
                this.tripleVerification.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(this.tripleVerification.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.tripleVerification.mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                sb.append("com.oplus.af.dac.value");
                sb.append("\n");
            } else {
                this.tripleVerification.mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(this.tripleVerification.mTotalCaptureResultKeys, "com.oplus.af.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.tripleVerification.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value")) {
                sb.append("com.oplus.engineercamera.physical.set.ae.value");
                sb.append("\n");
            } else {
                this.tripleVerification.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(this.tripleVerification.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.tripleVerification.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value")) {
                sb.append("com.oplus.engineercamera.physical.get.ae.value");
                sb.append("\n");
            } else {
                this.tripleVerification.mGetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureResult(this.tripleVerification.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value");
            }
            // The warning appears only when at least one key is missing, and only once, since this
            // block runs once.
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.tripleVerification.getApplicationContext());
                warningMessageFloatView.setTitle(this.tripleVerification.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(sb.toString());
                warningMessageFloatView.show();
            }
        }
        // These values are only logged. The request must carry AE mode, AF mode and sensitivity,
        // because they are unboxed without a null check.
        int intValue = captureRequest.get(CaptureRequest.CONTROL_AE_MODE).intValue();
        int intValue2 = captureRequest.get(CaptureRequest.CONTROL_AF_MODE).intValue();
        int intValue3 = captureRequest.get(CaptureRequest.SENSOR_SENSITIVITY).intValue();
        // Frame number and sensor timestamp are stored for every frame; the frame number becomes
        // part of any dump path built below.
        this.tripleVerification.mFrameNumber = totalCaptureResult.getFrameNumber();
        this.tripleVerification.mPreviewFrameTimeStamp = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP).longValue();
        // Setting the state to 1 first makes this block run once per reset; the wide-distortion
        // shutter click sets it back to 0 to run it again.
        if (this.tripleVerification.mInitializedDacState == 0) {
            this.tripleVerification.mInitializedDacState = 1;
            CaptureRequest.Builder previewRequestBuilder = this.tripleVerification.mEngineerCameraManager.getPreviewRequestBuilder();
            // The current DAC array is read only when the key exists and the result holds a
            // non-empty array for it. Index 0 is main, 1 is wide and 2 is tele.
            if (!(this.tripleVerification.mGetAfDacVendorTag == null || totalCaptureResult.get(this.tripleVerification.mGetAfDacVendorTag) == null || ((int[]) totalCaptureResult.get(this.tripleVerification.mGetAfDacVendorTag)).length <= 0)) {
                Logger.info(TAG, "onCaptureCompleted, contains set af dac key");
                int[] iArr = (int[]) totalCaptureResult.get(this.tripleVerification.mGetAfDacVendorTag);
                if (iArr.length >= 3) {
                    this.tripleVerification.mMainCameraDacValue = iArr[0];
                    this.tripleVerification.mWideCameraDacValue = iArr[1];
                    this.tripleVerification.mTeleCameraDacValue = iArr[2];
                    Logger.info(TAG, "onCaptureCompleted, get af dac mMainCameraDacValue: " + this.tripleVerification.mMainCameraDacValue + ", mWideCameraDacValue: " + this.tripleVerification.mWideCameraDacValue + ", mTeleCameraDacValue: " + this.tripleVerification.mTeleCameraDacValue);
                } else {
                    Logger.error(TAG, "onCaptureCompleted, get af dac exception, afDacValue: " + Arrays.toString(iArr));
                }
            }
            // The DAC write needs only the set key, and its values come from the near or far
            // fields rather than from the values just read.
            if (this.tripleVerification.mSetAfDacVendorTag != null) {
                try {
                    // With AF off, the DAC values written below are not moved by
                    // autofocus. AF is turned off even for types that write no DAC array.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    // Type 8 writes near DAC values for main and wide, with 0 for tele. Type 11
                    // writes far values for main and tele, with 0 for wide. Any other type writes
                    // no array.
                    if (8 == this.tripleVerification.mCameraType) {
                        previewRequestBuilder.set(this.tripleVerification.mSetAfDacVendorTag, new int[]{this.tripleVerification.mMainCameraNearDacValue, this.tripleVerification.mWideCameraNearDacValue, 0});
                    } else if (11 == this.tripleVerification.mCameraType) {
                        previewRequestBuilder.set(this.tripleVerification.mSetAfDacVendorTag, new int[]{this.tripleVerification.mMainCameraFarDacValue, 0, this.tripleVerification.mTeleCameraFarDacValue});
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "onCaptureCompleted, e: " + e);
                }
                Logger.info(TAG, "onCaptureCompleted, tag: com.oplus.af.set.dac.value");
            }
            // updatePreview is called once per reset even when no DAC key was found.
            this.tripleVerification.mEngineerCameraManager.updatePreview();
        }
        // Readback needs a non-empty long array under the get key. With fewer than three values,
        // the last stored times stay in place, and the comparisons below still run on them.
        if (this.tripleVerification.mGetExposureTimeTag != null && totalCaptureResult.get(this.tripleVerification.mGetExposureTimeTag) != null && ((long[]) totalCaptureResult.get(this.tripleVerification.mGetExposureTimeTag)).length > 0) {
            Logger.info(TAG, "onCaptureCompleted, contains get ae value key");
            long[] jArr = (long[]) totalCaptureResult.get(this.tripleVerification.mGetExposureTimeTag);
            if (jArr.length >= 3) {
                this.tripleVerification.mMainPreviewExposureTime = jArr[0];
                this.tripleVerification.mWidePreviewExposureTime = jArr[1];
                this.tripleVerification.mTelePreviewExposureTime = jArr[2];
                Logger.info(TAG, "onCaptureCompleted, mMainPreviewExposureTime: " + this.tripleVerification.mMainPreviewExposureTime + ", mWidePreviewExposureTime: " + this.tripleVerification.mWidePreviewExposureTime + ", mTelePreviewExposureTime: " + this.tripleVerification.mTelePreviewExposureTime);
            }
            if (8 == this.tripleVerification.mCameraType) {
                // A path is built only on a frame whose reported exposure equals the target
                // exactly and whose AeResult is not finished. Each matching frame overwrites the
                // path, so it names the latest such frame. For example, a target of 10000000
                // reported as 10000000 on frame 42 yields a main path built from frame 42, that
                // exposure and mMainCameraDacValue.
                if (!this.tripleVerification.mMainAeResult.isFinish && this.tripleVerification.mMainPreviewExposureTime == this.tripleVerification.mMainTargetExposureTime) {
                    this.tripleVerification.mMainYuvPath = CameraUtil.buildFileName("/sdcard/triple_verification/main_dump/", "R0", this.tripleVerification.mFrameNumber, this.tripleVerification.mMainPreviewExposureTime, this.tripleVerification.mMainCameraDacValue, null, ".yuv");
                }
                if (!this.tripleVerification.mWideAeResult.isFinish && this.tripleVerification.mWidePreviewExposureTime == this.tripleVerification.mWideTargetExposureTime) {
                    this.tripleVerification.mWideYuvPath = CameraUtil.buildFileName("/sdcard/triple_verification/wide_dump/", "R1", this.tripleVerification.mFrameNumber, this.tripleVerification.mWidePreviewExposureTime, this.tripleVerification.mWideCameraDacValue, null, ".yuv");
                }
            } else if (11 == this.tripleVerification.mCameraType) {
                // Type 11 pairs main with tele instead of wide.
                if (!this.tripleVerification.mMainAeResult.isFinish && this.tripleVerification.mMainPreviewExposureTime == this.tripleVerification.mMainTargetExposureTime) {
                    this.tripleVerification.mMainYuvPath = CameraUtil.buildFileName("/sdcard/triple_verification/main_dump/", "R0", this.tripleVerification.mFrameNumber, this.tripleVerification.mMainPreviewExposureTime, this.tripleVerification.mMainCameraDacValue, null, ".yuv");
                }
                if (!this.tripleVerification.mTeleAeResult.isFinish && this.tripleVerification.mTelePreviewExposureTime == this.tripleVerification.mTeleTargetExposureTime) {
                    this.tripleVerification.mTeleYuvPath = CameraUtil.buildFileName("/sdcard/triple_verification/tele_dump/", "R2", this.tripleVerification.mFrameNumber, this.tripleVerification.mTelePreviewExposureTime, this.tripleVerification.mTeleCameraDacValue, null, ".yuv");
                }
            } else if (2 == this.tripleVerification.mCameraType && !this.tripleVerification.mWideAeResult.isFinish && this.tripleVerification.mWidePreviewExposureTime == this.tripleVerification.mWideTargetExposureTime) {
                this.tripleVerification.mWideYuvPath = CameraUtil.buildFileName("/sdcard/triple_calibration_wdistortion/wide_dump/", "R1", this.tripleVerification.mFrameNumber, this.tripleVerification.mWidePreviewExposureTime, this.tripleVerification.mWideCameraDacValue, null, ".yuv");
            }
        }
        // Every frame is logged with the request's modes and ISO and the latest preview and target
        // exposure times.
        Logger.info(TAG, "onCaptureCompleted, mFrameNumber: " + this.tripleVerification.mFrameNumber + ", aeMode: " + intValue + ", afMode: " + intValue2 + ", iso: " + intValue3 + ", mPreviewFrameTimeStamp: " + this.tripleVerification.mPreviewFrameTimeStamp + ", mMainPreviewExposureTime: " + this.tripleVerification.mMainPreviewExposureTime + ", mMainTargetExposureTime: " + this.tripleVerification.mMainTargetExposureTime + ", mWidePreviewExposureTime: " + this.tripleVerification.mWidePreviewExposureTime + ", mWideTargetExposureTime: " + this.tripleVerification.mWideTargetExposureTime + ", mTelePreviewExposureTime: " + this.tripleVerification.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.tripleVerification.mTeleTargetExposureTime);
    }

}
