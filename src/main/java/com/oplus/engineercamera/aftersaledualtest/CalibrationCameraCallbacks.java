/*
 * Camera lifecycle hooks for the after-sale calibration test, split into two paths by its
 * golden-bin flag. With the flag set, opening the camera resets the shared result index to -1 and
 * schedules message 2 on the calculation handler 5000 ms later. Otherwise each preview start
 * checks for stored DAC data and, when it is found, counts a capture and schedules message 1 100
 * ms later. Preview completion is handed to the test's handlePreviewDone, and when isMTKPlatform
 * reports true each still capture sets the rawBppKey request value to 10.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import com.oplus.engineercamera.utils.ExternFunction;
import app.log.Logger;

class CalibrationCameraCallbacks implements CaptureCallback {
    final CameraAfterSaleCalibrationTest test;

    CalibrationCameraCallbacks(CameraAfterSaleCalibrationTest cameraAfterSaleCalibrationTest) {
        this.test = cameraAfterSaleCalibrationTest;
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        if (this.test.mUseGoldenBin) {
            // Index -1 means no golden-bin state has been handled yet; the capture-result callback
            // returns early for any other value.
            CameraAfterSaleCalibrationTest.sCurrentCameraIndex = -1;
            // Removing before sending keeps at most one pending message 2, so reopening the camera
            // restarts the 5000 ms wait instead of stacking a second one.
            this.test.mCalculationHandler.removeMessages(2);
            this.test.mCalculationHandler.sendEmptyMessageDelayed(2, 5000);
        }
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleCalibrationTest", "onBeforeCapture");
        if (ExternFunction.isMTKPlatform()) {
            builder.set(EngineerCameraMetaData.rawBppKey, new int[]{10});
        }
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleCalibrationTest", "onBeforePreview");
        // Stores the preview request builder on the test object so it can be used outside this
        // callback.
        this.test.mRequestBuilder = builder;
        if (this.test.mUseGoldenBin) {
            Logger.info("CameraAfterSaleCalibrationTest", "onBeforePreview, use golden bin, no need to check file");
        } else if (this.test.loadDacIfExists(false)) {
            this.test.mCaptureCount++;
            this.test.mCalculationHandler.removeMessages(1);
            this.test.mCalculationHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleCalibrationTest", "onCaptureDone");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraAfterSaleCalibrationTest", "onPreviewDone");
        this.test.handlePreviewDone();
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.e("CameraAfterSaleCalibrationTest", "onFailOpenCamera");
    }
}
