package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;

import app.log.Logger;

/**
 * Camera callback that prepares the preview. It looks up the vendor tags, forces fixed exposure
 * times, reads the Bayer patterns and records the AE targets.
 */
class EfficiencyTripleCalibrationTest$10 implements CaptureCallback {
    final EfficiencyTripleCalibrationTest this$0;

    @Override
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    EfficiencyTripleCalibrationTest$10(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest) {
        this.this$0 = efficiencyTripleCalibrationTest;
    }

    @Override
    public void onBeforeOpenCamera(String str) {
        Logger.info("EfficiencyTripleCalibrationTest", "onBeforeOpenCamera, in fact cameraId: " + str);
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder captureRequestBuilder) {
        Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview");
        // Wide and tele previews are set to GONE unless mbDisplayWideAndTele is set.
        if (!this.this$0.mbDisplayWideAndTele) {
            this.this$0.mWideGlSurfaceView.setVisibility(View.GONE);
            this.this$0.mTeleGlSurfaceView.setVisibility(View.GONE);
        }
        // The builder is kept so that later code can change the running preview request.
        this.this$0.mCaptureRequestBuilder = captureRequestBuilder;
        // Either vendor tag lookup may give null. The step that uses it is then skipped.
        List keys = captureRequestBuilder.build().getKeys();
        this.this$0.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
        this.this$0.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.ae.value");
        if (this.this$0.mOisControlStateTag != null) {
            try {
                // A failure here is only logged, and the preview still starts.
                this.this$0.mCameraManager.setOisState(this.this$0.mOisControlStateTag, (byte) 3);
                Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview, ois serve on");
            } catch (Exception e) {
                Logger.error("EfficiencyTripleCalibrationTest", "onBeforePreview, set ois state exception: " + e);
            }
        }
        if (this.this$0.mSetExposureTimeTag != null) {
            try {
                // AE mode OFF keeps auto exposure from overriding the per-camera exposure
                // times set through the vendor tag.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                // The array order is main, wide, tele. onCaptureCompleted reads the reported
                // values back in the same order.
                captureRequestBuilder.set(this.this$0.mSetExposureTimeTag, new long[]{this.this$0.mMainTargetExposureTime, this.this$0.mWideTargetExposureTime, this.this$0.mTeleTargetExposureTime});
            } catch (Exception e2) {
                Logger.error("EfficiencyTripleCalibrationTest", "onBeforePreview, set exposureTime exception: " + e2);
            }
            Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview,  mMainTargetExposureTime: " + this.this$0.mMainTargetExposureTime + ", mWideTargetExposureTime: " + this.this$0.mWideTargetExposureTime + ", mTeleTargetExposureTime: " + this.this$0.mTeleTargetExposureTime);
        }
        this.this$0.mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(this.this$0.mCameraId)), 0);
        this.this$0.mWideBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(this.this$0.mCameraId)), 0);
        this.this$0.mTeleBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getThirdPhysicalIdNumber(Integer.toString(this.this$0.mCameraId)), 0);
        Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview, mMainBayerPattern: " + this.this$0.mMainBayerPattern + ", mWideBayerPattern: " + this.this$0.mWideBayerPattern + ", mTeleBayerPattern: " + this.this$0.mTeleBayerPattern);
        // Targets are appended as strings each time a preview starts, so a repeated preview adds
        // repeated entries.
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

    @Override
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.info("EfficiencyTripleCalibrationTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.info("EfficiencyTripleCalibrationTest", "onPreviewDone");
        CameraUtil.dumpHalFilesAsync(EfficiencyTripleCalibrationTest.DUMP_FILE_INFO_MODEL_ARR);
    }

    @Override
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.info("EfficiencyTripleCalibrationTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error("EfficiencyTripleCalibrationTest", "onFailOpenCamera");
    }
}
