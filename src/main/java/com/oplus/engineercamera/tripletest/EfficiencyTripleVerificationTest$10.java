package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;

/**
 * Camera lifecycle callback. Only onBeforePreview does real work. It fixes the exposure times,
 * looks up vendor tags and records one round of target AE values.
 */
class EfficiencyTripleVerificationTest$10 implements CaptureCallback {
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$10(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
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

    /**
     * Each call appends one entry to every AE result list. Three previews leave three entries per
     * list, one per call.
     */
    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        List<CaptureRequest.Key<?>> keys;
        Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview");
        EfficiencyTripleVerificationTest test = this.this$0;
        // Keeps the wide and tele views GONE when the display switch is off, so a restarted
        // preview does not show them again.
        if (!test.mbDisplayWideAndTele) {
            test.mWideGlSurfaceView.setVisibility(View.GONE);
            this.this$0.mTeleGlSurfaceView.setVisibility(View.GONE);
        }
        this.this$0.mCaptureRequestBuilder = builder;
        // Tags are looked up again on every preview. Either stays null when the device does not
        // report that key, and its step below is skipped.
        keys = builder.build().getKeys();
        this.this$0.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
        this.this$0.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.ae.value");
        if (this.this$0.mOisControlStateTag != null) {
            try {
                this.this$0.mCameraManager.setOisState(this.this$0.mOisControlStateTag, (byte) 3);
                Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview, ois serve on");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.this$0.mSetExposureTimeTag != null) {
            try {
                // AE is turned OFF so the auto exposure does not override the fixed per-camera
                // exposure times set next.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                // The array order is main, wide, tele. The result tag read in onCaptureCompleted
                // is indexed in the same order.
                builder.set(this.this$0.mSetExposureTimeTag, new long[]{this.this$0.mMainTargetExposureTime, this.this$0.mWideTargetExposureTime, this.this$0.mTeleTargetExposureTime});
            } catch (Exception e) {
                Logger.error("EfficiencyTripleVerificationTest", "onBeforePreview, set exposureTime exception: " + e);
            }
            Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview,  mMainTargetExposureTime: " + this.this$0.mMainTargetExposureTime + ", mWideTargetExposureTime: " + this.this$0.mWideTargetExposureTime + ", mTeleTargetExposureTime: " + this.this$0.mTeleTargetExposureTime);
        }
        // The physical ids come from the logical mCameraId, so all three patterns follow whichever
        // logical camera is open.
        this.this$0.mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(this.this$0.mCameraId)), 0);
        this.this$0.mWideBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(this.this$0.mCameraId)), 0);
        this.this$0.mTeleBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getThirdPhysicalIdNumber(Integer.toString(this.this$0.mCameraId)), 0);
        Logger.info("EfficiencyTripleVerificationTest", "onBeforePreview, mMainBayerPattern: " + this.this$0.mMainBayerPattern + ", mWideBayerPattern: " + this.this$0.mWideBayerPattern + ", mTeleBayerPattern: " + this.this$0.mTeleBayerPattern);
        this.this$0.mMainAeResult.DeltaTime.add("" + this.this$0.mMainTargetDeltaTime);
        this.this$0.mMainAeResult.ExposureTime.add("" + this.this$0.mMainTargetExposureTime);
        this.this$0.mMainAeResult.ExposureRatio.add("" + this.this$0.mMainTargetExposureRatio);
        this.this$0.mWideAeResult.DeltaTime.add("" + this.this$0.mWideTargetDeltaTime);
        this.this$0.mWideAeResult.ExposureTime.add("" + this.this$0.mWideTargetExposureTime);
        this.this$0.mWideAeResult.ExposureRatio.add("" + this.this$0.mWideTargetExposureRatio);
        this.this$0.mTeleAeResult.DeltaTime.add("" + this.this$0.mTeleTargetDeltaTime);
        this.this$0.mTeleAeResult.ExposureTime.add("" + this.this$0.mTeleTargetExposureTime);
        this.this$0.mTeleAeResult.ExposureRatio.add("" + this.this$0.mTeleTargetExposureRatio);
    }
}
