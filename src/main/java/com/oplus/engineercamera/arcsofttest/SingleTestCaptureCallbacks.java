package com.oplus.engineercamera.arcsofttest;

import android.hardware.camera2.CaptureRequest;

import java.nio.charset.StandardCharsets;

import app.log.Logger;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;

/**
 * Callbacks for single test.
 */
class SingleTestCaptureCallbacks implements CaptureCallback {
    final CameraArcSoftCalibrationSingleTest test;

    SingleTestCaptureCallbacks(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraArcSoftCalibrationSingleTest", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraArcSoftCalibrationSingleTest", "onCaptureDone");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraArcSoftCalibrationSingleTest", "onPreviewDone");
        builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
        test.mCameraManager.updatePreview();
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraArcSoftCalibrationSingleTest", "onFailOpenCamera, camera id: " + cameraId);
    }

    @Override
    public void onBeforeVideo(String s, CaptureRequest.Builder builder) {
    }

    @Override
    public void onVideoDone(String s, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraArcSoftCalibrationSingleTest", "onBeforePreview");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        final byte[] qrBytes = Camera2Characteristics.getModuleQrCode(Integer.parseInt(cameraId));
        if (qrBytes == null) {
            Logger.error("CameraArcSoftCalibrationSingleTest", "onBeforeOpenCamera, can't get qrcode of camera: " + cameraId);
            return;
        }
        String[] qrCodes = new String(qrBytes, StandardCharsets.UTF_8).split(";");
        qrCodes[0] = qrCodes[0].replace("\u0000", "");
        qrCodes[0] = qrCodes[0].replace(" ", "");
        Logger.info("CameraArcSoftCalibrationSingleTest", "onBeforeOpenCamera, qrcode: " + qrCodes[0]);
        if (Integer.parseInt(cameraId) == test.mMainCameraId) {
            test.mainCalibrationFileName = qrCodes[0];
        } else if (Integer.parseInt(cameraId) == test.mSubCameraId) {
            test.subCalibrationFileName = qrCodes[0];
        } else if (Integer.parseInt(cameraId) == test.mThirdCameraId) {
            test.thirdCalibrationFileName = qrCodes[0];
        }
        if (CameraArcSoftCalibrationSingleTest.DUAL_CAMERA && test.mainCalibrationFileName != null && test.subCalibrationFileName != null) {
            test.rmwCalibrationFileName = "calibrationOutput_uw_" + test.mainCalibrationFileName + "_"
                    + test.subCalibrationFileName + ".bin";
        } else if (!CameraArcSoftCalibrationSingleTest.DUAL_CAMERA && test.mainCalibrationFileName != null && test.subCalibrationFileName != null && test.thirdCalibrationFileName != null) {
            test.rmwCalibrationFileName = "calibrationOutput_uw_" + test.mainCalibrationFileName + "_"
                    + test.subCalibrationFileName + ".bin";
            test.rmtCalibrationFileName = "calibrationOutput_wt_" + test.mainCalibrationFileName + "_"
                    + test.thirdCalibrationFileName + ".bin";
        }
    }

}
