/*
 * Prepares each preview start for FlashEnvironmentCheck. It reads the sensor color filter
 * arrangement, starts a fresh camera thread, and hands the camera manager a RAW_SENSOR
 * ImageReader, served by PreviewImageListener, as its preview override reader. For the dark stage
 * it also sets ISO and exposure. The other callbacks only log.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.log.Logger;

class PreviewSetupCallback
    implements CaptureCallback
{

    final FlashEnvironmentCheck owner;

    PreviewSetupCallback(FlashEnvironmentCheck flashenvironmentcheck)
    {
        super();
        owner = flashenvironmentcheck;
    }

    public void onBeforeCapture(String id, CaptureRequest.Builder builder)
    {
        Logger.i("FlashEnvironmentCheck", "onBeforeCapture");
    }

    public void onBeforeOpenCamera(String id)
    {
        Logger.i("FlashEnvironmentCheck", "onBeforeOpenCamera");
    }

    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder)
    {
        Logger.i("FlashEnvironmentCheck", "onBeforePreview");
        CameraCharacteristics cameracharacteristics = Camera2Characteristics.getCharacteristicsById(cameraId);
        // If characteristics are missing, the previous arrangement value (0 at first) stays in
        // use.
        if (cameracharacteristics != null)
            owner.colorFilterArrangement = cameracharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT).intValue();
        else
            Logger.e("FlashEnvironmentCheck", "onBeforePreview, cameraCharacteristics is null");
        // Ends the thread left by a previous preview start before replacing it.
        if (owner.cameraThread != null)
            owner.cameraThread.quitSafely();
        owner.cameraThread = new HandlerThread("FlashEnvironmentCheck");
        owner.cameraThread.start();
        owner.cameraHandler = new Handler(owner.cameraThread.getLooper());
        List customrawsizes = Camera2Characteristics.getCustomRawSizes(Integer.parseInt(cameraId));
        // Uses the first custom raw size reported for this camera.
        Size size = new Size(((Size)customrawsizes.get(0)).getWidth(), ((Size)customrawsizes.get(0)).getHeight());
        Logger.d("FlashEnvironmentCheck", (new StringBuilder()).append("onBeforePreview, preview raw size: ").append(size.getWidth()).append(" x ").append(size.getHeight()).toString());
        // Up to 3 images can be held at once; PreviewImageListener closes each one after copying.
        ImageReader imagereader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.RAW_SENSOR, 3);
        // Frame callbacks run on the new camera thread, not the UI thread.
        imagereader.setOnImageAvailableListener(owner.imageListener, owner.cameraHandler);
        owner.engineerCameraManager.setPreviewOverrideReader(imagereader);
        // Only the dark stage sets exposure here; in the bright stage, the 30 ms value set by
        // PreviewImageListener is left as it is.
        if (owner.bDarkTest)
        {
            // 0x5f5e100 ns = 100,000,000 ns = 100 ms, replacing the 10 ms default; ISO is 1600 * 4
            // = 6400.
            owner.targetExposure = 0x5f5e100L;  //  10ms -> 100ms
            owner.engineerCameraManager.setIso(1600 * 4);
            owner.engineerCameraManager.setExposureTime(owner.targetExposure);
        }
    }

    public void onBeforeVideo(String id, CaptureRequest.Builder builder)
    {
        Logger.i("FlashEnvironmentCheck", "onBeforeVideo");
    }

    public void onCaptureDone(String id, CaptureRequest.Builder builder)
    {
        Logger.i("FlashEnvironmentCheck", "onCaptureDone");
    }

    public void onFailOpenCamera(String id, CaptureRequest.Builder builder)
    {
        Logger.e("FlashEnvironmentCheck", "onFailOpenCamera");
    }

    public void onPreviewDone(String id, CaptureRequest.Builder builder)
    {
        Logger.i("FlashEnvironmentCheck", "onPreviewDone");
    }

    public void onVideoDone(String id, CaptureRequest.Builder builder)
    {
        Logger.i("FlashEnvironmentCheck", "onVideoDone");
    }
}
