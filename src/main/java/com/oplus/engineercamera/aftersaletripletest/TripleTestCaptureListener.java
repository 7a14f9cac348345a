package com.oplus.engineercamera.aftersaletripletest;

import android.hardware.camera2.CaptureRequest;
import android.util.Size;

import com.oplus.engineercamera.utils.ExternFunction;

import java.nio.charset.StandardCharsets;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.log.Logger;

class TripleTestCaptureListener implements CaptureCallback {
    final CameraAfterSaleTripleCalibrationTest calibrationTest;

    TripleTestCaptureListener(CameraAfterSaleTripleCalibrationTest cameraAfterSaleTripleCalibrationTest) {
        this.calibrationTest = cameraAfterSaleTripleCalibrationTest;
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleTripleCalibrationTest", "onBeforeCapture, rm zsl");
        if (ExternFunction.isMTKPlatform()) {
            builder.set(EngineerCameraMetaData.rawBppKey, new int[]{10});
        }
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String str) {
        Logger.debug("CameraAfterSaleTripleCalibrationTest", "onBeforeOpenCamera, camera type: " + this.calibrationTest.cameraType + ", in fact cameraId: " + str);
        String supplySensorName = CameraConfig.getString("com.oplus.engineercamera.configure.calibration.secondsupply.sensorname");
        if (supplySensorName == null || supplySensorName.length() <= 0) {
            return;
        }
        byte[] sensorNameBytes = Camera2Characteristics.getSensorName(Integer.parseInt(str));
        if (sensorNameBytes == null) {
            Logger.error("CameraAfterSaleTripleCalibrationTest", "onBeforeOpenCamera, sensorNameByteArray is null, so return");
            return;
        }
        String namesString = new String(sensorNameBytes, StandardCharsets.UTF_8);
        Logger.debug("CameraAfterSaleTripleCalibrationTest", "onBeforeOpenCamera, namesString: " + namesString);
        String[] namesArray = namesString.split(";");
        for (int i = 0; i < namesArray.length; i++) {
            namesArray[i] = namesArray[i].replace("\u0000", "");
            namesArray[i] = namesArray[i].replace(" ", "");
            Logger.debug("CameraAfterSaleTripleCalibrationTest", "onBeforeOpenCamera, namesStringArray: " + namesArray[i]);
        }
        // the first sensor name tells whether the second supply module is fitted
        if (supplySensorName.equals(namesArray[0])) {
            Size size = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear_2nd.size");
            this.calibrationTest.rearWidth = size.getWidth();
            this.calibrationTest.rearHeight = size.getHeight();
            if (11 == this.calibrationTest.cameraType) {
                Size teleSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");
                this.calibrationTest.thirdWidth = teleSize.getWidth();
                this.calibrationTest.thirdHeight = teleSize.getHeight();
                Logger.debug("CameraAfterSaleTripleCalibrationTest", "onBeforeOpenCamera, 2nd supply tele width: " + this.calibrationTest.thirdWidth + ", height: " + this.calibrationTest.thirdHeight);
            } else if (8 == this.calibrationTest.cameraType) {
                Size wideSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear_2nd.size");
                this.calibrationTest.secondWidth = wideSize.getWidth();
                this.calibrationTest.secondHeight = wideSize.getHeight();
                Logger.debug("CameraAfterSaleTripleCalibrationTest", "onBeforeOpenCamera, 2nd supply wide width: " + this.calibrationTest.secondWidth + ", height: " + this.calibrationTest.secondHeight);
            }
            this.calibrationTest.createImageReaders();
        }
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleTripleCalibrationTest", "onBeforePreview");
        this.calibrationTest.captureRequestBuilder = builder;
        if (this.calibrationTest.isFileExist(this.calibrationTest.dacFilePath)) {
            this.calibrationTest.calibrationStep = 0;
            this.calibrationTest.readAndUpdateDacFromHidl(false);
        } else {
            if (this.calibrationTest.isFileExist(this.calibrationTest.goldenStereoPath)) {
                this.calibrationTest.calibrationStep = 0;
                if (this.calibrationTest.cameraType == 8) {
                    this.calibrationTest.saveBinToPersist(this.calibrationTest.goldenStereoPath, "mwStereoParams.bin");
                } else {
                    this.calibrationTest.saveBinToPersist(this.calibrationTest.goldenStereoPath, "mtStereoParams.bin");
                }
                this.calibrationTest.runOnUiThread(new TripleTestGoldenPassToast(this));
                return;
            }
            this.calibrationTest.calibrationStep++;
            this.calibrationTest.calculateHandler.removeMessages(1);
            this.calibrationTest.calculateHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleTripleCalibrationTest", "onCaptureDone");
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error("CameraAfterSaleTripleCalibrationTest", "onFailOpenCamera");
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleTripleCalibrationTest", "onPreviewDone, rm zsl");
        this.calibrationTest.updateChartRect();
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
    }
}
