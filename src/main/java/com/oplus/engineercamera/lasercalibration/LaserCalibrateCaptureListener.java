/*
 * Writes the time-of-flight mode vendor tag into camera requests at two points: 0 before preview
 * starts, and the activity's pendingStep before a still capture. The preview hook resolves the key
 * into the shared requestKey field, and the capture hook depends on that field being set. The
 * remaining lifecycle hooks only log or do nothing.
 */
package com.oplus.engineercamera.lasercalibration;

import android.hardware.camera2.CaptureRequest;

import java.util.List;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;

class LaserCalibrateCaptureListener implements CaptureCallback {

    final LaserCalibrateTest calibrateTest;

    LaserCalibrateCaptureListener(LaserCalibrateTest test) {
        this.calibrateTest = test;
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserCalibrateTest", "onPreviewDone");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserCalibrateTest", "onFailOpenCamera");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserCalibrateTest", "onBeforePreview");
        // Builds a request from the builder only to read its key list; the builder itself is
        // handed back unchanged apart from the set below.
        List<CaptureRequest.Key<?>> keyList = request.build().getKeys();
        this.calibrateTest.requestKey = EngineerCameraMetaData.findAnyCaptureRequest(keyList,
                "com.oplus.engineercamera.focus.tof.mode");
        // If the tag is absent, requestKey stays null and both hooks leave the request untouched.
        if (null != this.calibrateTest.requestKey) {
            // A failed set is caught and printed so it does not propagate into the camera code.
            // Reading the value back and logging it shows what the builder actually holds.
            try {
                request.set(this.calibrateTest.requestKey,
                        new int[]{0});
                int[] realValue = (int[]) request.get(this.calibrateTest.requestKey);
                Logger.info("LaserCalibrateTest", "onBeforePreview, realValue: " + realValue[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder request) {
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserCalibrateTest", "onBeforeCapture");
        if (null != this.calibrateTest.requestKey) {
            try {
                // pendingStep is read at capture time, so whatever the activity set last is what
                // this capture carries.
                request.set(this.calibrateTest.requestKey,
                        new int[]{this.calibrateTest.pendingStep});
                int[] realValue = (int[]) request.get(this.calibrateTest.requestKey);
                Logger.info("LaserCalibrateTest", "onBeforeCapture, realValue: " + realValue[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserCalibrateTest", "onCaptureDone");
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String cameraId, CaptureRequest.Builder request) {
    }
}
