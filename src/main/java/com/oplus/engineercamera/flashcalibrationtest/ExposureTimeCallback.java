/*
 * Copies the sensor exposure time from each completed capture into the owning
 * FlashEnvironmentCheck. PreviewImageListener then compares that value with targetExposure before
 * it runs a check.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class ExposureTimeCallback extends CameraCaptureSession.CaptureCallback
{

    final FlashEnvironmentCheck owner;

    ExposureTimeCallback(FlashEnvironmentCheck flashenvironmentcheck)
    {
        super();
        owner = flashenvironmentcheck;
    }

    public void onCaptureCompleted(CameraCaptureSession cameracapturesession, CaptureRequest capturerequest, TotalCaptureResult totalcaptureresult)
    {
        // Overwritten on every completed capture, so only the latest frame's exposure counts.
        owner.exposureTime = totalcaptureresult.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue();
    }
}
