/*
 * Camera lifecycle callbacks for the front dual calibration screen, which pass selected stages on
 * to the CameraAfterSaleFrontDualCalibrationTest given at construction. Before preview, it stores
 * the request builder on the test and may schedule a retry through the test's calibrationHandler.
 * Before capture, it sets a raw bit depth on MTK platforms. When preview is done, it hands control
 * to onPreviewFinished. The other stages are empty or only log.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.hardware.camera2.CaptureRequest;

import com.oplus.engineercamera.utils.ExternFunction;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;

class FrontDualCameraCallbacks implements CaptureCallback {
        final CameraAfterSaleFrontDualCalibrationTest mTest;

        FrontDualCameraCallbacks(CameraAfterSaleFrontDualCalibrationTest test) {
            mTest = test;
        }

        @Override
        public void onBeforeOpenCamera(String cameraId) {
        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onBeforePreview");
            // Saved on the test object, replacing any builder kept from an earlier preview.
            mTest.captureRequestBuilder = builder;
            boolean add = mTest.checkDacFileMissing(false);
            if (add) {
                mTest.dacRetryCount++;
                // Removing pending message 1 first leaves at most one retry queued, so repeated
                // calls push the retry back by 100 ms instead of stacking it; dacRetryCount still
                // grows on every call that reports a missing file.
                mTest.calibrationHandler.removeMessages(1);
                mTest.calibrationHandler.sendEmptyMessageDelayed(1, 100L);
            }
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onBeforeCapture, rm zsl");
            // Other platforms send the capture request unchanged.
            if (ExternFunction.isMTKPlatform()) {
                builder.set(EngineerCameraMetaData.rawBppKey, new int[]{10});
            }
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.error("CameraAfterSaleFrontDualCalibrationTest", "onFailOpenCamera");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onPreviewDone, rm zsl");
            mTest.onPreviewFinished();
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onCaptureDone");
        }
    }
