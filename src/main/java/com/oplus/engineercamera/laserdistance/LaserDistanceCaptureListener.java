/*
 * Writes the activity's distanceCode into the time-of-flight mode vendor tag of camera requests,
 * once before preview and again before each still capture. The preview hook resolves the mode key
 * into the shared modeKey field, and the capture hook writes only when that key is known. The
 * other lifecycle hooks just log or do nothing.
 */
package com.oplus.engineercamera.laserdistance;

import android.hardware.camera2.CaptureRequest;

import java.util.List;

import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;

class LaserDistanceCaptureListener implements CaptureCallback {

    final LaserDistanceTest distanceTest;

    LaserDistanceCaptureListener(LaserDistanceTest test) {
        this.distanceTest = test;
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserDistanceTest", "onPreviewDone");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder request) {
        Logger.error("LaserDistanceTest", "onFailOpenCamera");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserDistanceTest", "onBeforePreview");
        List<CaptureRequest.Key<?>> keyList = request.build().getKeys();
        // The lookup uses a request built from the builder; a missing tag leaves modeKey null, and
        // both hooks then skip the write.
        this.distanceTest.modeKey =
                EngineerCameraMetaData.findAnyCaptureRequest(keyList,
                        "com.oplus.engineercamera.focus.tof.mode");

        if (null != this.distanceTest.modeKey) {
            try {
                // Before any button press distanceCode is still -1, so preview starts with -1 in
                // the tag.
                request.set(this.distanceTest.modeKey,
                        new int[]{this.distanceTest.distanceCode});
                int[] realValue = (int[]) request.get(this.distanceTest.modeKey);
                Logger.info("LaserDistanceTest",
                        "onBeforePreview, realValue: " + realValue[0]);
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
        Logger.info("LaserDistanceTest", "onBeforeCapture");

        // Written again because onClick changes distanceCode after preview began: a 100 mm press
        // sets 18 and a 600 mm press sets 19, and this puts that value into the capture request.
        // Failures are caught and printed so they do not propagate.
        if (null != this.distanceTest.modeKey) {
            try {
                request.set(this.distanceTest.modeKey, new int[]{this.distanceTest.distanceCode});
                int[] realValue = (int[]) request.get(this.distanceTest.modeKey);
                Logger.info("LaserDistanceTest",
                        "onBeforeCapture, realValue: " + realValue[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String cameraId, CaptureRequest.Builder request) {
        Logger.info("LaserDistanceTest", "onCaptureDone");
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String cameraId, CaptureRequest.Builder request) {
    }
}
