package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CaptureRequest;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.CameraUtil;

import app.log.Logger;

class CameraTripleCalibration$10 implements CaptureCallback {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$10(CameraTripleCalibration cameraTripleCalibration) {
        this.calibration = cameraTripleCalibration;
    }

    @Override
    public void onBeforeOpenCamera(String str) {
        Logger.debug("CameraTripleCalibration", "onBeforeOpenCamera, camera type: " + this.calibration.mCameraType + ", in fact cameraId: " + str);
        String secondSupplySensorName = CameraConfig.getString("com.oplus.engineercamera.configure.calibration.secondsupply.sensorname");
        if (secondSupplySensorName != null && secondSupplySensorName.length() > 0) {
            byte[] sensorNameByteArray = Camera2Characteristics.getSensorName(Integer.parseInt(str));
            if (sensorNameByteArray == null) {
                Logger.error("CameraTripleCalibration", "onBeforeOpenCamera, sensorNameByteArray is null, so return");
                return;
            }
            String namesString = new String(sensorNameByteArray, StandardCharsets.UTF_8);
            Logger.debug("CameraTripleCalibration", "onBeforeOpenCamera, namesString: " + namesString);
            String[] namesStringArray = namesString.split(";");
            for (int i = 0; i < namesStringArray.length; i++) {
                namesStringArray[i] = namesStringArray[i].replace("\u0000", "");
                namesStringArray[i] = namesStringArray[i].replace(" ", "");
                Logger.debug("CameraTripleCalibration", "onBeforeOpenCamera, namesStringArray: " + namesStringArray[i]);
            }
            // The module comes from the second supplier, so use its picture sizes
            if (secondSupplySensorName.equals(namesStringArray[0])) {
                this.calibration.mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear_2nd.size");
                this.calibration.mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear_2nd.size");
                this.calibration.mMainPicWidth = this.calibration.mRearSize.getWidth();
                this.calibration.mMainPicHeight = this.calibration.mRearSize.getHeight();
                if (11 == this.calibration.mCameraType) {
                    this.calibration.mWidePicWidth = this.calibration.mThirdRearSize.getWidth();
                    this.calibration.mWidePicHeight = this.calibration.mThirdRearSize.getHeight();
                } else if (8 == this.calibration.mCameraType) {
                    this.calibration.mWidePicWidth = this.calibration.mSecondRearSize.getWidth();
                    this.calibration.mWidePicHeight = this.calibration.mSecondRearSize.getHeight();
                }
                this.calibration.initImageReader();
                Logger.debug("CameraTripleCalibration", "onBeforeOpenCamera, 2nd supply width: " + this.calibration.mWidePicWidth + ", height: " + this.calibration.mWidePicHeight);
            }
        }
    }

    @Override
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraTripleCalibration", "onBeforePreview");
        this.calibration.mCaptureRequestBuilder = builder;
        List<CaptureRequest.Key<?>> keys = builder.build().getKeys();
        this.calibration.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
        this.calibration.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.ae.value");
        if (this.calibration.mOisControlStateTag != null) {
            try {
                this.calibration.mEngineerCameraManager.setOisState(this.calibration.mOisControlStateTag, (byte) 3);
                Logger.debug("CameraTripleCalibration", "onBeforePreview, ois serve on");
            } catch (Exception e) {
                Logger.error("CameraTripleCalibration", "onBeforePreview, e: " + e);
            }
        }
        if (this.calibration.mSetExposureTimeTag != null) {
            try {
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                CameraTripleCalibration cameraTripleCalibration = this.calibration;
                builder.set(cameraTripleCalibration.mSetExposureTimeTag, new long[]{cameraTripleCalibration.mMainTargetExposureTime, cameraTripleCalibration.mWideTargetExposureTime, cameraTripleCalibration.mTeleTargetExposureTime});
            } catch (Exception e) {
                Logger.error("CameraTripleCalibration", "onBeforePreview, set exposureTime exception: " + e);
            }
            Logger.debug("CameraTripleCalibration", "onBeforePreview,  mMainTargetExposureTime: " + this.calibration.mMainTargetExposureTime + ", mWideTargetExposureTime: " + this.calibration.mWideTargetExposureTime + ", mTeleTargetExposureTime: " + this.calibration.mTeleTargetExposureTime);
        }
        this.calibration.mEngineerCameraManager.setPreviewInterval(100);
        this.calibration.mMainAeResult.DeltaTime.add("" + this.calibration.mMainTargetDeltaTime);
        this.calibration.mMainAeResult.ExposureTime.add("" + this.calibration.mMainTargetExposureTime);
        this.calibration.mMainAeResult.ExposureRatio.add("" + this.calibration.mMainTargetExposureRatio);
        this.calibration.mWideAeResult.DeltaTime.add("" + this.calibration.mWideTargetDeltaTime);
        this.calibration.mWideAeResult.ExposureTime.add("" + this.calibration.mWideTargetExposureTime);
        this.calibration.mWideAeResult.ExposureRatio.add("" + this.calibration.mWideTargetExposureRatio);
        this.calibration.mTeleAeResult.DeltaTime.add("" + this.calibration.mTeleTargetDeltaTime);
        this.calibration.mTeleAeResult.ExposureTime.add("" + this.calibration.mTeleTargetExposureTime);
        this.calibration.mTeleAeResult.ExposureRatio.add("" + this.calibration.mTeleTargetExposureRatio);
    }

    @Override
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraTripleCalibration", "onPreviewDone");
        CameraUtil.dumpHalFilesAsync(CameraTripleCalibration.DUMP_FILE_INFO_MODEL_ARR);
    }

    @Override
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraTripleCalibration", "onBeforeCapture");
    }

    @Override
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error("CameraTripleCalibration", "onFailOpenCamera");
    }

    @Override
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.debug("CameraTripleCalibration", "onCaptureDone");
    }
}
