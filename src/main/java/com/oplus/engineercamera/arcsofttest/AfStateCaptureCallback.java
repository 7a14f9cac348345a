/*
 * Watches each completed capture result of the calibration test and turns an autofocus trigger
 * into a picture. Each result updates fields on the shared test object: afTriggered when a START
 * trigger is seen, afState when the focus state changes, and aeSettled from a vendor result key.
 * When the test reports focus done, the flag is cleared and a picture is taken.
 */
package com.oplus.engineercamera.arcsofttest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import app.log.Logger;

class AfStateCaptureCallback extends CameraCaptureSession.CaptureCallback {
    AfStateCaptureCallback(CameraArcSoftCalibrationTest test2) {
        this.test = test2;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        Integer afTrigger = result.get(CaptureResult.CONTROL_AF_TRIGGER);
        Logger.debug("CameraArcSoftCalibrationTest", "onCaptureCompleted, afTrigger: " + afTrigger);
        // After a START trigger, afTriggered stays set until a picture is taken.
        if (afTrigger != null && CaptureResult.CONTROL_AF_TRIGGER_START == afTrigger.intValue()) {
            this.test.afTriggered = true;
        }
        // The state is stored and logged only when it differs from the last one, so repeated
        // identical states write nothing.
        if (afState != null && this.test.afState != afState.intValue()) {
            this.test.afState = afState.intValue();
            Logger.debug("CameraArcSoftCalibrationTest", "onCaptureCompleted, mCameraId: + " + this.test.cameraId + ", mAfState: " + this.test.afState);
        }
        // Clearing afTriggered before takePicture ends the trigger cycle; only a new START trigger
        // sets it again.
        if (this.test.isAfDone()) {
            this.test.afTriggered = false;
            this.test.takePicture();
        }
        // The settle value is found by scanning all result keys for a name containing the vendor
        // tag string. Only element 0 is read, and a missing key or an empty array leaves aeSettled
        // unchanged.
        for (CaptureResult.Key<?> key : result.getKeys()) {
            if (key.getName().contains("com.qti.stats_control.aec_settle") && result.get(key) != null) {
                if (((int[]) result.get(key)).length > 0) {
                    int aecSettle = ((int[]) result.get(key))[0];
                    if (this.test.aeSettled != aecSettle) {
                        this.test.aeSettled = aecSettle;
                        Logger.debug("CameraArcSoftCalibrationTest", "onCaptureCompleted, mCameraId: + " + this.test.cameraId + ", mAECSettle: " + this.test.aeSettled);
                    }
                }
            }
        }
    }

    final CameraArcSoftCalibrationTest test;
}
