/*
 * Hooks into the camera controller's lifecycle to configure flash calibration. Before each preview
 * it may attach a RAW_SENSOR reader on a fresh handler thread feeding ImageAvailableListener. It
 * then applies either dark-test manual exposure, or flash preview settings with the LED
 * calibration vendor tags plus a reset of the per-attempt flags that FlashCaptureCallback reads.
 * Before a capture it turns on the calibration mode tag, and after a capture it restarts preview
 * and arms result checking. An open failure shows a toast, then fails the test or leaves the
 * screen.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.View;

import com.oplus.engineercamera.utils.ExternFunction;

import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraMetaData;
import app.camera.CaptureCallback;

class CameraCaptureListener implements CaptureCallback {
    final FlashLightCalibrate calibrate;

    CameraCaptureListener(FlashLightCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("FlashLightCalibrate", "onBeforeCapture");
        // The vendor key is searched for by name in the request's keys; when the lookup gives
        // null, nothing is set on the builder.
        List keys = builder.build().getKeys();
        this.calibrate.ledCalibrationMode = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.led.calibration.mode");
        if (null != this.calibrate.ledCalibrationMode) {
            builder.set(this.calibrate.ledCalibrationMode, new int[]{1});
        }

    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("FlashLightCalibrate", "onBeforePreview");
        List rawAvailableSizes;
        // With the raw algorithm each preview gets a new handler thread; the previous one is quit
        // first so repeated previews do not leave threads running.
        if (this.calibrate.SUPPORT_ITS_FLASH_ALGO) {
            if (null != this.calibrate.cameraThread) {
                this.calibrate.cameraThread.quitSafely();
            }
            this.calibrate.cameraThread = new HandlerThread("FlashLightCalibrate");
            this.calibrate.cameraThread.start();
            this.calibrate.cameraHandler = new Handler(this.calibrate.cameraThread.getLooper());
            rawAvailableSizes = Camera2Characteristics.getCustomRawSizes(Integer.parseInt(cameraId));
            // Only the first listed custom raw size is used; an empty list makes get(0) throw
            // here.
            Size rawSize = new Size(((Size)rawAvailableSizes.get(0)).getWidth(), ((Size)rawAvailableSizes.get(0)).getHeight());
            Logger.debug("FlashLightCalibrate", "onBeforePreview, preview raw size: " + rawSize.getWidth() + " x " + rawSize.getHeight());
            // Up to 3 images may be held at once; ImageAvailableListener closes each one right
            // after copying its plane.
            ImageReader reader = ImageReader.newInstance(rawSize.getWidth(), rawSize.getHeight(), ImageFormat.RAW_SENSOR, 3);
            // Images are delivered on the camera thread, so raw conversion and the environment
            // checks run off the UI thread.
            reader.setOnImageAvailableListener(this.calibrate.imageListener, this.calibrate.cameraHandler);
            this.calibrate.cameraController.setPreviewOverrideReader(reader);
            CameraCharacteristics cameraCharacteristics = Camera2Characteristics.getCharacteristicsById(cameraId);
            if (null != cameraCharacteristics) {
                // colorFilterArrangement is passed to raw
                // conversion and the environment checks. If the characteristics are null, it keeps
                // its previous value.
                this.calibrate.colorFilterArrangement = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
            } else {
                Logger.error("FlashLightCalibrate", "onBeforePreview, cameraCharacteristics is null");
            }
        }

        if (this.calibrate.darkTestMode) {
            // 100000000 ns is a 100 ms exposure at ISO 6400; ImageAvailableListener checks a frame
            // only once the reported exposure equals this target.
            this.calibrate.targetExposure = 100000000L;
            this.calibrate.cameraController.setIso(6400);
            this.calibrate.cameraController.setExposureTime(this.calibrate.targetExposure);
        } else {
            // Flash preview keeps the flash on through AE, with a single flash mode.
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
            rawAvailableSizes = builder.build().getKeys();
            this.calibrate.ledCalibrationKey = EngineerCameraMetaData.findAnyCaptureRequest(rawAvailableSizes, "com.oplus.engineercamera.led.calibration.result");
            if (null != this.calibrate.ledCalibrationKey) {
                // Seeded with -1, which FlashCaptureCallback treats as no result yet and skips.
                builder.set(this.calibrate.ledCalibrationKey, new int[]{-1});
                Logger.info("FlashLightCalibrate", "onBeforePreview, init calibration result");
            }

            // On MTK the calibration mode tag is also set on the preview request, not only before
            // a capture.
            if (ExternFunction.isMTKPlatform()) {
                List modeKeys = builder.build().getKeys();
                this.calibrate.ledCalibrationMode = EngineerCameraMetaData.findAnyCaptureRequest(modeKeys, "com.oplus.engineercamera.led.calibration.mode");
                if (null != this.calibrate.ledCalibrationMode) {
                    builder.set(this.calibrate.ledCalibrationMode, new int[]{1});
                    Logger.info("FlashLightCalibrate", "onBeforePreview, set flash calibration mode on");
                }
            }

            // main rear passed and wide rear not tested yet while the wide rear camera is open
            this.calibrate.waitingForWideCalibration = Camera2Characteristics.getSecondRearCameraId() == this.calibrate.cameraId && 1 == this.calibrate.dualCameraIds[0] && -1 == this.calibrate.dualCameraIds[1];
            // Per-preview flags: no capture taken yet, auto capture not yet scheduled, and no
            // result handled yet.
            this.calibrate.hasCalibrated = false;
            this.calibrate.autoCaptureStarted = false;
            this.calibrate.resultHandled = false;
        }

    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("FlashLightCalibrate", "onCaptureDone");
        // Both controller calls are guarded against a null controller, but hasCalibrated is set
        // either way.
        if (null != this.calibrate.cameraController && this.calibrate.cameraController.isCapturing()) {
            this.calibrate.cameraController.stopCapture();
        }

        if (null != this.calibrate.cameraController) {
            this.calibrate.cameraController.startPreview();
        }
        // Set after the preview restarts (its onBeforePreview clears it), so the next completed
        // frames are checked for the calibration result.
        this.calibrate.hasCalibrated = true;

    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("FlashLightCalibrate", "onFailOpenCamera");
        // The toast is posted to the UI thread because Toast must be shown from a looper thread.
        this.calibrate.runOnUiThread(new OpenCameraFailToast(this));
        boolean inModelTest = this.calibrate.isInModelTest();
        // In model test the failure is reported; otherwise the screen is left as if Back had been
        // pressed.
        if (inModelTest) {
            this.calibrate.onTestFailed();
        } else {
            this.calibrate.onBackPressed();
        }
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("FlashLightCalibrate", "onPreviewDone");
        // In dark mode the shutter is left as it is; in flash mode a finished preview sets it
        // visible with true.
        if (!this.calibrate.darkTestMode) {
            this.calibrate.setShutterButtonState(View.VISIBLE, true);
        }

    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
