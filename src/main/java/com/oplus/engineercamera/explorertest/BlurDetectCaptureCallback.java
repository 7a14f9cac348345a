/*
 * Takes the key set of the first preview result that arrives and looks up the blurred screen
 * detection key among those keys. After that detectedFrames is non-null, so later results do
 * nothing.
 */
package com.oplus.engineercamera.explorertest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import app.camera.EngineerCameraMetaData;

/**
 * Finds the blurred screen detection result among the keys of the preview results, once.
 */
class BlurDetectCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final ExplorerCameraBlurredScreenDetectTest test;

    BlurDetectCaptureCallback(ExplorerCameraBlurredScreenDetectTest test) {
        this.test = test;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        if (test.detectedFrames == null) {
            test.detectedFrames = result.getKeys();
            // The lookup runs only once; if the name is absent, captureResultKey keeps whatever
            // findAnyCaptureResult returns, and it is never retried.
            test.captureResultKey = EngineerCameraMetaData.findAnyCaptureResult(test.detectedFrames,
                    "com.oplus.engineercamera.brokenImage.detectResult");
        }
    }
}
