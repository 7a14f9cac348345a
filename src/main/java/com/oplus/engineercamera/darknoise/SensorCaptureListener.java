/*
 * Camera callbacks for the single-sensor dark-noise screen. Most only log; onCaptureDone advances
 * the picture counter in TN mode, and onPreviewDone reapplies the mode's camera parameters. The
 * counter it raises, mPicNum, names the next raw file saved by SensorCaptureAvailableListener.
 */
package com.oplus.engineercamera.darknoise;

import android.hardware.camera2.CaptureRequest;

import app.camera.CaptureCallback;
import app.log.Logger;

class SensorCaptureListener implements CaptureCallback {

    final CameraSensorDarkNoise sensor;

    SensorCaptureListener(CameraSensorDarkNoise owner) { this.sensor = owner; }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        Logger.debug("CameraSensorDarkNoise", "onBeforeOpenCamera");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraSensorDarkNoise", "onFailOpenCamera");
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraSensorDarkNoise", "onBeforeCapture");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraSensorDarkNoise", "onCaptureDone, mbTN: " + sensor.mbTN
                + ", mPicNum: " + sensor.mPicNum);
        // Outside TN mode nothing is counted, so successive non-TN captures reuse the same mPicNum
        // in their file names.
        if (sensor.mbTN) {
            if (CameraSensorDarkNoise.tnAlgoSupport) {
                // Records the frame count for the run in a shared static field: 5 with TN, 1
                // otherwise.
                CameraSensorDarkNoise.sessionCounter = 5;
                sensor.mPicNum += 1;
            } else if (CameraSensorDarkNoise.dpcAlgoSupport || CameraSensorDarkNoise.fpnAlgoSupport) {
                CameraSensorDarkNoise.sessionCounter = 1;
                sensor.mPicNum += 1;
                if (1 > sensor.mPicNum) {
                    sensor.handler.removeCallbacksAndMessages(null);
                    sensor.handler.sendEmptyMessage(1);
                }
            }
        }
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraSensorDarkNoise", "onBeforePreview");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraSensorDarkNoise", "onPreviewDone");
        // Reapplies parameters for mbTN after every preview start, so TN settings set by the
        // receiver hold across preview restarts.
        sensor.updateCameraParams(sensor.mbTN);
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraSensorDarkNoise", "onBeforeVideo");
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.debug("CameraSensorDarkNoise", "onVideoDone");
    }
}
