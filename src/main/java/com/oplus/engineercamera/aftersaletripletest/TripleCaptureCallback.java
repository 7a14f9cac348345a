/*
 * Camera callbacks for the efficiency triple calibration activity. Before a capture, on the
 * platform that ExternFunction.isMTKPlatform reports, it sets the raw bit depth to 10. Before
 * preview it stores the request builder, then checks for both DAC files, then both golden
 * parameter files, and otherwise counts a miss and reschedules message 5 on the background handler
 * after 100 ms. After preview it positions the chart view; the remaining hooks only log or do
 * nothing.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.hardware.camera2.CaptureRequest;

import com.oplus.engineercamera.utils.ExternFunction;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;
import app.util2.CameraUtil;

class TripleCaptureCallback implements CaptureCallback {
    final CameraAfterSaleEfficiencyTripleCalibration activity;

    TripleCaptureCallback(CameraAfterSaleEfficiencyTripleCalibration activity) {
        super();
        this.activity = activity;
    }

    @Override  // app.camera.CaptureCallback
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onBeforeCapture, rm zsl");
        if(ExternFunction.isMTKPlatform()) {
            // Only this platform gets the raw bit depth key on the capture request; on other
            // platforms the builder is left unchanged.
            builder.set(EngineerCameraMetaData.rawBppKey, new int[]{10});
        }
    }

    @Override  // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String cameraId) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onBeforeOpenCamera, in fact cameraId: " + cameraId);
    }

    @Override  // app.camera.CaptureCallback
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onBeforePreview");
        // The builder is stored before any file check, so it is set even when polling continues.
        this.activity.mPreviewRequestBuilder = builder;
        // Both DAC files must exist before the DAC values are read from the HAL; if only one
        // exists, the golden files are checked next.
        if(CameraUtil.isDacCodeFileExist(this.activity.mwDacPath) && CameraUtil.isDacCodeFileExist(this.activity.mtDacPath)) {
            this.activity.calibrationnumber = 0;
            this.activity.readAndUpdateDacFromHidl(false);
        }
        else if(CameraUtil.isDacCodeFileExist(this.activity.mwGoldenParametersfilepath) && CameraUtil.isDacCodeFileExist(this.activity.mtGoldenParametersfilepath)) {
            this.activity.calibrationnumber = 0;
            this.activity.saveBinToPersist(this.activity.mwGoldenParametersfilepath, "mwStereoParams.bin");
            this.activity.saveBinToPersist(this.activity.mtGoldenParametersfilepath, "mtStereoParams.bin");
            this.activity.runOnUiThread(new GoldenPassToastTask(this));
        }
        else {
            // files not there yet: poll again shortly
            CameraAfterSaleEfficiencyTripleCalibration calibration = this.activity;
            // calibrationnumber counts misses and is compared nowhere in this callback; it goes
            // back to 0 as soon as either complete file set is found.
            calibration.calibrationnumber = calibration.calibrationnumber + 1;
            // Removing message 5 before sending it again keeps a single delayed recheck pending.
            this.activity.mMainBackgroundHandler.removeMessages(5);
            this.activity.mMainBackgroundHandler.sendEmptyMessageDelayed(5, 100);
        }
    }

    @Override  // app.camera.CaptureCallback
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override  // app.camera.CaptureCallback
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onCaptureDone");
    }

    @Override  // app.camera.CaptureCallback
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraAfterSaleEfficiencyTripleCalibration", "onFailOpenCamera");
    }

    @Override  // app.camera.CaptureCallback
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraAfterSaleEfficiencyTripleCalibration", "onPreviewDone, rm zsl");
        // The chart overlay is positioned once the preview is running.
        this.activity.initChartViewPosition();
    }

    @Override  // app.camera.CaptureCallback
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
