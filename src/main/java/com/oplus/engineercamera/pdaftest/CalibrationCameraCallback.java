/*
 * Lifecycle listener for the PDAF calibration screen that does nothing but log. Preview, capture
 * and open-failure events are written under the calibration test's log tag, and the open-camera,
 * video and video-done hooks are empty. The constructor ignores the activity it receives, so this
 * class shares no state with it.
 */
package com.oplus.engineercamera.pdaftest;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class CalibrationCameraCallback implements CaptureCallback {
    /**
     * The activity argument is discarded; nothing here reads or changes the test's state.
     */
    CalibrationCameraCallback(CameraPdafCalibrationTest cameraPdafCalibrationTest) {}

    @Override
    public void onBeforeOpenCamera(String s) {}

    @Override
    public void onBeforePreview(String s, CaptureRequest.Builder builder) {
        Logger.info("CameraPdafCalibrationTest", "onBeforePreview");
    }

    @Override
    public void onBeforeCapture(String s, CaptureRequest.Builder builder) {
        Logger.info("CameraPdafCalibrationTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeVideo(String s, CaptureRequest.Builder builder) {}

    @Override
    public void onFailOpenCamera(String s, CaptureRequest.Builder builder) {
        // An open failure is only logged as an error; no message is shown on screen and the pass
        // flag is untouched.
        Logger.error("CameraPdafCalibrationTest", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String s, CaptureRequest.Builder builder) {
        Logger.info("CameraPdafCalibrationTest", "onPreviewDone");
    }

    @Override
    public void onCaptureDone(String s, CaptureRequest.Builder builder) {
        Logger.info("CameraPdafCalibrationTest", "onCaptureDone");

    }

    @Override
    public void onVideoDone(String s, CaptureRequest.Builder builder) {}
}
