/*
 * Camera lifecycle callback that adjusts the activity's state around opening and previewing.
 * Before the camera opens, it compares the opened sensor's name with a configured second-supply
 * name. On a match, it swaps in alternate picture sizes and rebuilds the image readers. Before
 * preview, it keeps the preview builder, resolves the OIS and exposure vendor keys, and sets the
 * three target exposure times when that key exists. It then appends the target AE values to each
 * camera's result lists. The remaining callbacks only log or do nothing.
 */
package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CaptureRequest;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;

import app.config.CameraConfig;

class CameraTripleVerification$12 implements CaptureCallback {
    private static final String TAG = "CameraTripleVerification";
    final CameraTripleVerification tripleVerification;

        CameraTripleVerification$12(final CameraTripleVerification tripleVerification) {
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.info(TAG, "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String str) {
        Logger.info(TAG, "onBeforeOpenCamera, camera type: " + this.tripleVerification.mCameraType + ", in fact cameraId: " + str);
        // compare the opened sensor name with the configured second-supply sensor name
        String str2 = CameraConfig.getString("com.oplus.engineercamera.configure.calibration.secondsupply.sensorname");
        // With no configured name, the default sizes stay in use.
        if (str2 == null || str2.length() <= 0) {
            return;
        }
        // The camera id string is parsed as an integer, so it must be numeric.
        byte[] sensorName = Camera2Characteristics.getSensorName(Integer.parseInt(str));
        if (sensorName == null) {
            Logger.error(TAG, "onBeforeOpenCamera, sensorNameByteArray is null, so return");
            return;
        }
        String str3 = new String(sensorName, StandardCharsets.UTF_8);
        Logger.info(TAG, "onBeforeOpenCamera, namesString: " + str3);
        // Only the first ';'-separated name is compared, after NUL characters and spaces are
        // stripped. The configured name is not stripped, so it must match the cleaned form
        // exactly.
        String[] split = str3.split(";");
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].replace("\0", "");
            split[i] = split[i].replace(" ", "");
            Logger.info(TAG, "onBeforeOpenCamera, namesStringArray: " + split[i]);
        }
        if (str2.equals(split[0])) {
            // The main size comes from the rear_2nd setting. The wide size follows mCameraType:
            // mThirdRearSize for type 11, mSecondRearSize for type 8, and unchanged for any other
            // type.
            this.tripleVerification.mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear_2nd.size");
            this.tripleVerification.mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear_2nd.size");
            this.tripleVerification.mMainPicWidth = this.tripleVerification.mRearSize.getWidth();
            this.tripleVerification.mMainPicHeight = this.tripleVerification.mRearSize.getHeight();
            if (11 == this.tripleVerification.mCameraType) {
                this.tripleVerification.mWidePicWidth = this.tripleVerification.mThirdRearSize.getWidth();
                this.tripleVerification.mWidePicHeight = this.tripleVerification.mThirdRearSize.getHeight();
            } else if (8 == this.tripleVerification.mCameraType) {
                this.tripleVerification.mWidePicWidth = this.tripleVerification.mSecondRearSize.getWidth();
                this.tripleVerification.mWidePicHeight = this.tripleVerification.mSecondRearSize.getHeight();
            }
            // Rebuilding the readers applies the sizes just chosen.
            this.tripleVerification.initImageReader();
            Logger.info(TAG, "onBeforeOpenCamera, 2nd supply width: " + this.tripleVerification.mWidePicWidth + ", height: " + this.tripleVerification.mWidePicHeight);
        }
    }

    @Override
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.info(TAG, "onBeforePreview");
        // The builder is kept on the activity for later use. The vendor keys are read from a
        // request built from it.
        this.tripleVerification.mCaptureRequestBuilder = builder;
        List keys = builder.build().getKeys();
        this.tripleVerification.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
        this.tripleVerification.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.ae.value");
        // Each vendor key is optional; when one is absent, its step is skipped and preview setup
        // continues.
        if (this.tripleVerification.mOisControlStateTag != null) {
            try {
                // A failure to set the OIS state is only logged and does not stop preview setup.
                this.tripleVerification.mEngineerCameraManager.setOisState(this.tripleVerification.mOisControlStateTag, (byte) 3);
                Logger.info(TAG, "onBeforePreview, ois serve on");
            } catch (Exception e) {
                Logger.error(TAG, "onBeforePreview, e: " + e);
            }
        }
        if (this.tripleVerification.mSetExposureTimeTag != null) {
            try {
                // With AE off, auto exposure cannot override the fixed times
                // below.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                // The array order is main, wide, tele, the same order in which the capture result
                // callback reads the reported times back.
                builder.set(this.tripleVerification.mSetExposureTimeTag, new long[]{this.tripleVerification.mMainTargetExposureTime, this.tripleVerification.mWideTargetExposureTime, this.tripleVerification.mTeleTargetExposureTime});
            } catch (Exception e2) {
                Logger.error(TAG, "onBeforePreview, set exposureTime exception: " + e2);
            }
            Logger.info(TAG, "onBeforePreview,  mMainTargetExposureTime: " + this.tripleVerification.mMainTargetExposureTime + ", mWideTargetExposureTime: " + this.tripleVerification.mWideTargetExposureTime + ", mTeleTargetExposureTime: " + this.tripleVerification.mTeleTargetExposureTime);
        }
        this.tripleVerification.mEngineerCameraManager.setPreviewInterval(100);

        // Each call appends one more target entry, as a string, to every AeResult list. Opening
        // the preview again therefore grows the lists rather than replacing their entries.
        this.tripleVerification.mMainAeResult.DeltaTime.add(this.tripleVerification.mMainTargetDeltaTime + "");
        this.tripleVerification.mMainAeResult.ExposureTime.add(this.tripleVerification.mMainTargetExposureTime + "");
        this.tripleVerification.mMainAeResult.ExposureRatio.add(this.tripleVerification.mMainTargetExposureRatio + "");

        this.tripleVerification.mWideAeResult.DeltaTime.add(this.tripleVerification.mWideTargetDeltaTime + "");
        this.tripleVerification.mWideAeResult.ExposureTime.add(this.tripleVerification.mWideTargetExposureTime + "");
        this.tripleVerification.mWideAeResult.ExposureRatio.add(this.tripleVerification.mWideTargetExposureRatio + "");

        this.tripleVerification.mTeleAeResult.DeltaTime.add(this.tripleVerification.mTeleTargetDeltaTime + "");
        this.tripleVerification.mTeleAeResult.ExposureTime.add(this.tripleVerification.mTeleTargetExposureTime + "");
        this.tripleVerification.mTeleAeResult.ExposureRatio.add(this.tripleVerification.mTeleTargetExposureRatio + "");

    }

    @Override
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.info(TAG, "onCaptureDone");
    }

    /**
     * An open failure is only logged; no state is reset here.
     */
    @Override
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error(TAG, "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.info(TAG, "onPreviewDone");
    }

    @Override
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

}
