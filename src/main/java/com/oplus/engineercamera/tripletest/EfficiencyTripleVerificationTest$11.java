/*
 * Per-frame capture callback that drives the verification preview. On the first completed frame it
 * records the request and result key sets, resolves four vendor keys and shows a floating warning
 * listing any that are missing. On every frame it reads the three per-camera exposure times from
 * the result and builds a YUV dump path for each camera whose AE record is unfinished and whose
 * exposure matches its target. When mInitializedDacState is 0, it applies the three DAC values to
 * the preview request, refreshes preview and marks the state 1.
 */
package com.oplus.engineercamera.tripletest;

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

class EfficiencyTripleVerificationTest$11 extends CameraCaptureSession.CaptureCallback {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$11(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        super();
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        Logger.info("EfficiencyTripleVerificationTest", "onCaptureCompleted, mInitializedDacState: " + this.verificationTest.mInitializedDacState);
        // The key sets are null only until the first frame is handled, so the lookups and the
        // warning run once; later frames skip this block.
        if (this.verificationTest.mCaptureRequestKeys == null || this.verificationTest.mTotalCaptureResultKeys == null) {
            this.verificationTest.mCaptureRequestKeys = captureRequest.getKeys();
            this.verificationTest.mTotalCaptureResultKeys = totalCaptureResult.getKeys();
            // Collects the names of vendor tags the device does not support
            StringBuilder sb = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.verificationTest.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                sb.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                sb.append("\n");
            } else {
                EfficiencyTripleVerificationTest test = this.verificationTest;
                test.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(test.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.verificationTest.mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                sb.append("com.oplus.af.set.dac.value");
                sb.append("\n");
            } else {
                EfficiencyTripleVerificationTest test2 = this.verificationTest;
                test2.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(test2.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.verificationTest.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value")) {
                sb.append("com.oplus.engineercamera.physical.set.ae.value");
                sb.append("\n");
            } else {
                EfficiencyTripleVerificationTest test3 = this.verificationTest;
                test3.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(test3.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
            }
            // Unlike the three keys above, this one is searched in the result keys; it is the key
            // whose array is read back below.
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.verificationTest.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value")) {
                sb.append("com.oplus.engineercamera.physical.get.ae.value");
                sb.append("\n");
            } else {
                EfficiencyTripleVerificationTest test4 = this.verificationTest;
                test4.mGetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureResult(test4.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value");
            }
            // The warning appears only if at least one key was missing; a device lacking just the
            // DAC key sees one line naming it. Missing keys leave their fields null, which turns
            // off the matching steps later.
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.verificationTest.getApplicationContext());
                warningMessageFloatView.setTitle(this.verificationTest.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(sb.toString());
                warningMessageFloatView.show();
            }
        }
        int aeMode = captureRequest.get(CaptureRequest.CONTROL_AE_MODE).intValue();
        int afMode = captureRequest.get(CaptureRequest.CONTROL_AF_MODE).intValue();
        int iso = captureRequest.get(CaptureRequest.SENSOR_SENSITIVITY).intValue();
        // The frame number is kept on every frame because it goes into each dump file name built
        // below.
        this.verificationTest.mFrameNumber = totalCaptureResult.getFrameNumber();
        this.verificationTest.mPreviewFrameTimeStamp = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP).longValue();
        // The read needs three checks to pass: the key was found, this result carries it, and its
        // array is non-empty.
        if (this.verificationTest.mGetExposureTimeTag != null && totalCaptureResult.get(this.verificationTest.mGetExposureTimeTag) != null && ((long[]) totalCaptureResult.get(this.verificationTest.mGetExposureTimeTag)).length > 0) {
            Logger.info("EfficiencyTripleVerificationTest", "onCaptureCompleted, contains get ae value key");
            long[] exposureTimes = (long[]) totalCaptureResult.get(this.verificationTest.mGetExposureTimeTag);
            // With fewer than three entries the previous exposure fields are left unchanged, and
            // the comparisons below then use those older values.
            if (exposureTimes.length >= 3) {
                this.verificationTest.mMainPreviewExposureTime = exposureTimes[0];
                this.verificationTest.mWidePreviewExposureTime = exposureTimes[1];
                this.verificationTest.mTelePreviewExposureTime = exposureTimes[2];
                Logger.info("EfficiencyTripleVerificationTest", "onCaptureCompleted, mMainPreviewExposureTime: " + this.verificationTest.mMainPreviewExposureTime + ", mWidePreviewExposureTime: " + this.verificationTest.mWidePreviewExposureTime + ", mTelePreviewExposureTime: " + this.verificationTest.mTelePreviewExposureTime);
            }
            // A path is built only while this AE record is unfinished and the reported exposure
            // equals the target exactly; a target of 10000000 with 9999000 reported builds
            // nothing. The name joins the dump folder, prefix R0, frame number, exposure and DAC
            // value, so each matching frame replaces the path with a new one.
            if (!this.verificationTest.mMainAeResult.isFinish && this.verificationTest.mMainPreviewExposureTime == this.verificationTest.mMainTargetExposureTime) {
                EfficiencyTripleVerificationTest test5 = this.verificationTest;
                EfficiencyTripleVerificationTest efficiencyTripleVerificationTest = this.verificationTest;
                test5.mMainYuvPath = CameraUtil.buildFileName(efficiencyTripleVerificationTest.mSdcardTripleCalibrationMwPath + "verification/main_dump/", "R0", efficiencyTripleVerificationTest.mFrameNumber, efficiencyTripleVerificationTest.mMainPreviewExposureTime, efficiencyTripleVerificationTest.mMainCameraDacValue, null, ".yuv");
            }
            // The wide dump folder sits under mSdcardTripleCalibrationMwPath like main's, with
            // prefix R1.
            if (!this.verificationTest.mWideAeResult.isFinish && this.verificationTest.mWidePreviewExposureTime == this.verificationTest.mWideTargetExposureTime) {
                EfficiencyTripleVerificationTest test6 = this.verificationTest;
                EfficiencyTripleVerificationTest efficiencyTripleVerificationTest2 = this.verificationTest;
                test6.mWideYuvPath = CameraUtil.buildFileName(efficiencyTripleVerificationTest2.mSdcardTripleCalibrationMwPath + "verification/wide_dump/", "R1", efficiencyTripleVerificationTest2.mFrameNumber, efficiencyTripleVerificationTest2.mWidePreviewExposureTime, efficiencyTripleVerificationTest2.mWideCameraDacValue, null, ".yuv");
            }
            // Tele uses mSdcardTripleCalibrationMtPath instead, with prefix R2.
            if (!this.verificationTest.mTeleAeResult.isFinish && this.verificationTest.mTelePreviewExposureTime == this.verificationTest.mTeleTargetExposureTime) {
                EfficiencyTripleVerificationTest test7 = this.verificationTest;
                EfficiencyTripleVerificationTest efficiencyTripleVerificationTest3 = this.verificationTest;
                test7.mTeleYuvPath = CameraUtil.buildFileName(efficiencyTripleVerificationTest3.mSdcardTripleCalibrationMtPath + "verification/tele_dump/", "R2", efficiencyTripleVerificationTest3.mFrameNumber, efficiencyTripleVerificationTest3.mTelePreviewExposureTime, efficiencyTripleVerificationTest3.mTeleCameraDacValue, null, ".yuv");
            }
        }
        Logger.info("EfficiencyTripleVerificationTest", "onCaptureCompleted, mFrameNumber: " + this.verificationTest.mFrameNumber + ", aeMode: " + aeMode + ", afMode: " + afMode + ", iso: " + iso + ", mPreviewFrameTimeStamp: " + this.verificationTest.mPreviewFrameTimeStamp + ", mMainPreviewExposureTime: " + this.verificationTest.mMainPreviewExposureTime + ", mMainTargetExposureTime: " + this.verificationTest.mMainTargetExposureTime + ", mWidePreviewExposureTime: " + this.verificationTest.mWidePreviewExposureTime + ", mWideTargetExposureTime: " + this.verificationTest.mWideTargetExposureTime + ", mTelePreviewExposureTime: " + this.verificationTest.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.verificationTest.mTeleTargetExposureTime);
        // State 0 means the DAC values still need applying. It is set to 1 first so the next frame
        // does not repeat this, and the capture button handler sets it back to 0 to apply them
        // again.
        if (this.verificationTest.mInitializedDacState == 0) {
            this.verificationTest.mInitializedDacState = 1;
            // updatePreview runs even when the DAC key is missing, so preview is refreshed either
            // way.
            CaptureRequest.Builder requestBuilder = this.verificationTest.mCameraManager.getPreviewRequestBuilder();
            if (this.verificationTest.mSetAfDacVendorTag != null) {
                try {
                    // Autofocus is turned off so focus comes from the values set here. The int
                    // array follows the same main, wide, tele order as the exposure array.
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    requestBuilder.set(this.verificationTest.mSetAfDacVendorTag, new int[]{this.verificationTest.mMainCameraDacValue, this.verificationTest.mWideCameraDacValue, this.verificationTest.mTeleCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info("EfficiencyTripleVerificationTest", "onCaptureCompleted, tag: com.oplus.af.set.dac.value");
            }
            this.verificationTest.mCameraManager.updatePreview();
        }
    }
}
