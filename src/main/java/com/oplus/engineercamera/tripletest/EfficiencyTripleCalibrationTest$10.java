/*
 * Camera lifecycle callback for the triple calibration test. Before preview it keeps the request
 * builder, looks up the OIS control and per-camera exposure vendor tags, turns OIS on, forces
 * fixed exposure times, reads the Bayer pattern of each physical camera and records the target AE
 * values. After preview starts it begins an asynchronous dump of HAL files; the other hooks only
 * log or do nothing.
 */
package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;

import app.log.Logger;

class EfficiencyTripleCalibrationTest$10 implements CaptureCallback {
    final EfficiencyTripleCalibrationTest calibrationTest;

    @Override
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    EfficiencyTripleCalibrationTest$10(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest) {
        this.calibrationTest = efficiencyTripleCalibrationTest;
    }

    @Override
    public void onBeforeOpenCamera(String str) {
        Logger.info("EfficiencyTripleCalibrationTest", "onBeforeOpenCamera, in fact cameraId: " + str);
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder captureRequestBuilder) {
        Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview");
        // When the wide and tele views are not to be displayed, both GL surface views are hidden
        // before any preview frame arrives.
        if (!this.calibrationTest.mbDisplayWideAndTele) {
            this.calibrationTest.mWideGlSurfaceView.setVisibility(View.GONE);
            this.calibrationTest.mTeleGlSurfaceView.setVisibility(View.GONE);
        }
        // Storing the builder on the test object makes the request being configured here reachable
        // from the test's other methods.
        this.calibrationTest.mCaptureRequestBuilder = captureRequestBuilder;
        // A tag that is not found in the built request's keys leaves its field null, and the
        // matching step below is then skipped.
        List keys = captureRequestBuilder.build().getKeys();
        this.calibrationTest.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
        this.calibrationTest.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.ae.value");
        if (this.calibrationTest.mOisControlStateTag != null) {
            try {
                // A failure here is only logged, so preview still starts without the OIS state
                // being set.
                this.calibrationTest.mCameraManager.setOisState(this.calibrationTest.mOisControlStateTag, (byte) 3);
                Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview, ois serve on");
            } catch (Exception e) {
                Logger.error("EfficiencyTripleCalibrationTest", "onBeforePreview, set ois state exception: " + e);
            }
        }
        if (this.calibrationTest.mSetExposureTimeTag != null) {
            try {
                // AE mode OFF keeps auto exposure from overriding the per-camera exposure
                // times set through the vendor tag.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                // The array order is main, wide, tele, which matches the order in which the
                // capture callback splits the exposure readback.
                captureRequestBuilder.set(this.calibrationTest.mSetExposureTimeTag, new long[]{this.calibrationTest.mMainTargetExposureTime, this.calibrationTest.mWideTargetExposureTime, this.calibrationTest.mTeleTargetExposureTime});
            } catch (Exception e2) {
                Logger.error("EfficiencyTripleCalibrationTest", "onBeforePreview, set exposureTime exception: " + e2);
            }
            Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview,  mMainTargetExposureTime: " + this.calibrationTest.mMainTargetExposureTime + ", mWideTargetExposureTime: " + this.calibrationTest.mWideTargetExposureTime + ", mTeleTargetExposureTime: " + this.calibrationTest.mTeleTargetExposureTime);
        }
        // The three Bayer patterns come from physical ids that are all derived from the same
        // logical camera id; only the getter differs between them.
        this.calibrationTest.mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(this.calibrationTest.mCameraId)), 0);
        this.calibrationTest.mWideBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(this.calibrationTest.mCameraId)), 0);
        this.calibrationTest.mTeleBayerPattern = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getThirdPhysicalIdNumber(Integer.toString(this.calibrationTest.mCameraId)), 0);
        Logger.info("EfficiencyTripleCalibrationTest", "onBeforePreview, mMainBayerPattern: " + this.calibrationTest.mMainBayerPattern + ", mWideBayerPattern: " + this.calibrationTest.mWideBayerPattern + ", mTeleBayerPattern: " + this.calibrationTest.mTeleBayerPattern);
        // Each call appends one entry per camera, so every AE result list grows by one on each
        // onBeforePreview call; the values are stored as strings built by concatenating with an
        // empty string.
        this.calibrationTest.mMainAeResult.DeltaTime.add("" + this.calibrationTest.mMainTargetDeltaTime);
        this.calibrationTest.mMainAeResult.ExposureTime.add("" + this.calibrationTest.mMainTargetExposureTime);
        this.calibrationTest.mMainAeResult.ExposureRatio.add("" + this.calibrationTest.mMainTargetExposureRatio);
        this.calibrationTest.mWideAeResult.DeltaTime.add("" + this.calibrationTest.mWideTargetDeltaTime);
        this.calibrationTest.mWideAeResult.ExposureTime.add("" + this.calibrationTest.mWideTargetExposureTime);
        this.calibrationTest.mWideAeResult.ExposureRatio.add("" + this.calibrationTest.mWideTargetExposureRatio);
        this.calibrationTest.mTeleAeResult.DeltaTime.add("" + this.calibrationTest.mTeleTargetDeltaTime);
        this.calibrationTest.mTeleAeResult.ExposureTime.add("" + this.calibrationTest.mTeleTargetExposureTime);
        this.calibrationTest.mTeleAeResult.ExposureRatio.add("" + this.calibrationTest.mTeleTargetExposureRatio);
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
        // The dump runs asynchronously, so this callback returns without waiting for the files.
        CameraUtil.dumpHalFilesAsync(EfficiencyTripleCalibrationTest.DUMP_FILE_INFO_MODEL_ARR);
    }

    @Override
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.info("EfficiencyTripleCalibrationTest", "onCaptureDone");
    }

    /**
     * A failure to open is only logged; nothing here resets state or reports a test result.
     */
    @Override
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error("EfficiencyTripleCalibrationTest", "onFailOpenCamera");
    }
}
