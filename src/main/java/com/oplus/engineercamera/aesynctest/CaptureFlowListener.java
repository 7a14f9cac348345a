package com.oplus.engineercamera.aesynctest;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;

import com.oplus.engineercamera.utils.ExternFunction;

import java.nio.charset.StandardCharsets;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.config.CameraConfig;
import app.log.Logger;

class CaptureFlowListener implements CaptureCallback {
    final CameraAeSyncTest owner;

    CaptureFlowListener(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAeSyncTest", "onBeforeCapture");
        if (ExternFunction.isMTKPlatform() && this.owner.aeModeKey != null) {
            builder.set(this.owner.aeModeKey, new int[]{10});
        }
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        Logger.debug("CameraAeSyncTest", "onBeforeOpenCamera");
        int cameraTypeById = Camera2Characteristics.getCameraTypeById(cameraId);
        String key = "com.oplus.engineercamera.configure.ae.sync.rear.size";
        if (cameraTypeById == 0) {
            Size size = CameraConfig.getSize(key);
            this.owner.frameCount = size.getWidth();
            this.owner.retryCount = size.getHeight();
        } else if (2 == cameraTypeById) {
            key = "com.oplus.engineercamera.configure.ae.sync.second.rear.size";
            Size size2 = CameraConfig.getSize(key);
            this.owner.frameCount = size2.getWidth();
            this.owner.retryCount = size2.getHeight();
        } else if (6 == cameraTypeById) {
            key = "com.oplus.engineercamera.configure.ae.sync.third.rear.size";
            Size size3 = CameraConfig.getSize(key);
            this.owner.frameCount = size3.getWidth();
            this.owner.retryCount = size3.getHeight();
        }
        String secondSupplyName = CameraConfig.getString("com.oplus.engineercamera.configure.calibration.secondsupply.sensorname");
        if (secondSupplyName != null && secondSupplyName.length() > 0) {
            byte[] sensorName = Camera2Characteristics.getSensorName(Integer.parseInt(cameraId));
            if (sensorName == null) {
                Logger.error("CameraAeSyncTest", "onBeforeOpenCamera, sensorNameByteArray is null, so skip 2nd supply check");
            } else {
            String namesString = new String(sensorName, StandardCharsets.UTF_8);
            Logger.debug("CameraAeSyncTest", "onBeforeOpenCamera, namesString: " + namesString);
            String[] names = namesString.split(";");
            for (int i = 0; i < names.length; i++) {
                names[i] = names[i].replace("\u0000", "");
                names[i] = names[i].replace(" ", "");
                Logger.debug("CameraAeSyncTest", "onBeforeOpenCamera，namesStringArray: " + names[i]);
            }
            if (secondSupplyName.equals(names[0])) {
                if (cameraTypeById == 0) {
                    key = "com.oplus.engineercamera.configure.ae.sync.rear_2nd.size";
                    Size size4 = CameraConfig.getSize(key);
                    this.owner.frameCount = size4.getWidth();
                    this.owner.retryCount = size4.getHeight();
                } else if (2 == cameraTypeById) {
                    key = "com.oplus.engineercamera.configure.ae.sync.second.rear_2nd.size";
                    Size size5 = CameraConfig.getSize(key);
                    this.owner.frameCount = size5.getWidth();
                    this.owner.retryCount = size5.getHeight();
                } else if (6 == this.owner.cameraType) {
                    key = "com.oplus.engineercamera.configure.ae.sync.third.rear.size";
                    Size size6 = CameraConfig.getSize(key);
                    this.owner.frameCount = size6.getWidth();
                    this.owner.retryCount = size6.getHeight();
                }
                Logger.debug("CameraAeSyncTest", "onBeforeOpenCamera, update 2nd supply size");
            }
            }
        }
        CameraAeSyncTest cameraAeSyncTest = this.owner;
        cameraAeSyncTest.imageReader = ImageReader.newInstance(cameraAeSyncTest.frameCount, this.owner.retryCount, ImageFormat.RAW_SENSOR, 3);
        this.owner.imageReader.setOnImageAvailableListener(this.owner.imageListener, this.owner.backgroundHandler);
        this.owner.cameraController.setImageReader(this.owner.imageReader);
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAeSyncTest", "onBeforePreview");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAeSyncTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraAeSyncTest", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAeSyncTest", "onPreviewDone");
        if (this.owner.isRunning) {
            this.owner.uiHandler.postDelayed(new PerformClickRunnable(this), 3000);
        }
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
