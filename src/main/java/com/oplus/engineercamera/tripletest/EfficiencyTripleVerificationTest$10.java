/*
 * Camera callback whose only working step is onBeforePreview, while the other callbacks only log
 * or do nothing. It keeps the preview request builder on the test object and looks up the OIS and
 * exposure vendor keys in that request. It then switches auto exposure off and writes the three
 * target exposure times. Finally it reads each camera's color filter arrangement and appends the
 * target values to the three AE result records.
 */
package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;

class EfficiencyTripleVerificationTest$10 implements CaptureCallback {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$10(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String str) {
        Logger.info("EfficiencyTripleVerificationTest", "onBeforeOpenCamera");
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.info("EfficiencyTripleVerificationTest", "onPreviewDone");
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.info("EfficiencyTripleVerificationTest", "onCaptureDone");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.info("EfficiencyTripleVerificationTest", "onBeforeCapture");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error("EfficiencyTripleVerificationTest", "onFailOpenCamera");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        List<CaptureRequest.Key<?>> keys;
        Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview");
        EfficiencyTripleVerificationTest test = this.verificationTest;
        if (!test.mbDisplayWideAndTele) {
            test.mWideGlSurfaceView.setVisibility(View.GONE);
            this.verificationTest.mTeleGlSurfaceView.setVisibility(View.GONE);
        }
        // The builder is stored on the test object so it can be used outside this callback.
        this.verificationTest.mCaptureRequestBuilder = builder;
        // The vendor keys are looked up by name among the keys of a request built from this
        // builder; a null result means the request lacks that key, and the matching step below is
        // skipped.
        keys = builder.build().getKeys();
        this.verificationTest.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
        this.verificationTest.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.ae.value");
        if (this.verificationTest.mOisControlStateTag != null) {
            try {
                // A failure here is only printed, so preview setup carries on without the OIS
                // state being set.
                this.verificationTest.mCameraManager.setOisState(this.verificationTest.mOisControlStateTag, (byte) 3);
                Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview, ois serve on");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.verificationTest.mSetExposureTimeTag != null) {
            try {
                // With AE off, exposure comes from the request rather than from auto exposure. The
                // array order is main, wide, tele, the same order onCaptureCompleted reads back at
                // indices 0, 1 and 2.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                builder.set(this.verificationTest.mSetExposureTimeTag, new long[]{this.verificationTest.mMainTargetExposureTime, this.verificationTest.mWideTargetExposureTime, this.verificationTest.mTeleTargetExposureTime});
            } catch (Exception e) {
                Logger.error("EfficiencyTripleVerificationTest", "onBeforePreview, set exposureTime exception: " + e);
            }
            // This log sits outside the try, so it runs even when setting the keys failed and
            // shows the intended targets rather than what was applied.
            Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview,  mMainTargetExposureTime: " + this.verificationTest.mMainTargetExposureTime + ", mWideTargetExposureTime: " + this.verificationTest.mWideTargetExposureTime + ", mTeleTargetExposureTime: " + this.verificationTest.mTeleTargetExposureTime);
        }
        // Each physical id comes from mCameraId through a different lookup: main, sub and third.
        // So mWideBayerPattern uses the sub id and mTeleBayerPattern uses the third id.
        this.verificationTest.mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(this.verificationTest.mCameraId)), 0);
        this.verificationTest.mWideBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(this.verificationTest.mCameraId)), 0);
        this.verificationTest.mTeleBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getThirdPhysicalIdNumber(Integer.toString(this.verificationTest.mCameraId)), 0);
        Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview, mMainBayerPattern: " + this.verificationTest.mMainBayerPattern + ", mWideBayerPattern: " + this.verificationTest.mWideBayerPattern + ", mTeleBayerPattern: " + this.verificationTest.mTeleBayerPattern);
        // Values are stored as strings. Every call appends one entry per list, so if preview is
        // set up twice, each list holds the targets twice.
        this.verificationTest.mMainAeResult.DeltaTime.add("" + this.verificationTest.mMainTargetDeltaTime);
        this.verificationTest.mMainAeResult.ExposureTime.add("" + this.verificationTest.mMainTargetExposureTime);
        this.verificationTest.mMainAeResult.ExposureRatio.add("" + this.verificationTest.mMainTargetExposureRatio);
        this.verificationTest.mWideAeResult.DeltaTime.add("" + this.verificationTest.mWideTargetDeltaTime);
        this.verificationTest.mWideAeResult.ExposureTime.add("" + this.verificationTest.mWideTargetExposureTime);
        this.verificationTest.mWideAeResult.ExposureRatio.add("" + this.verificationTest.mWideTargetExposureRatio);
        this.verificationTest.mTeleAeResult.DeltaTime.add("" + this.verificationTest.mTeleTargetDeltaTime);
        this.verificationTest.mTeleAeResult.ExposureTime.add("" + this.verificationTest.mTeleTargetExposureTime);
        this.verificationTest.mTeleAeResult.ExposureRatio.add("" + this.verificationTest.mTeleTargetExposureRatio);
    }
}
