/*
 * Hooks the MMI test activity into the camera helper's lifecycle callbacks, reading and writing
 * fields on that shared activity. Before preview it dims the window for the front camera, writes a
 * white board result of -1 for this camera and flash mode, enables OIS when the request carries
 * the calibration key, and flags fixed-focus sensors. Once preview runs, it arms the focus-timeout
 * shutter for automatic photo runs and lights the breathing lamp together with the torch.
 */
package com.oplus.engineercamera.mmitest;

import android.hardware.camera2.CaptureRequest;
import android.view.WindowManager;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardTestCalculateService;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;

class CameraTestListener implements CaptureCallback {

    final CameraMmiTest test;

    CameraTestListener(CameraMmiTest cameraMmiTest) {
        test = cameraMmiTest;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraMmiTest", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraMmiTest", "onBeforePreview");
        if (test.mCameraId == Camera2Characteristics.getFrontCameraId()) {
            // For the front camera, window brightness is set to 0.0, the lowest value the
            // attribute takes.
            WindowManager.LayoutParams attrs = test.getWindow().getAttributes();
            attrs.screenBrightness = 0.0f;
            test.getWindow().setAttributes(attrs);
        }
        WhiteBoardTestCalculateService.setResult(test.getApplicationContext(), cameraId, test.flashMode, -1);
        // The OIS key is searched among the keys of a request built from this builder. OIS is
        // switched only when that key is present, and a failing setOisState is printed while
        // preview continues.
        CaptureRequest.Key key = EngineerCameraMetaData.findAnyCaptureRequest(builder.build().getKeys(), "com.oplus.engineercamera.ois.calibration.stateCtrl");

        if (key != null) {
            try {
                test.mEngineerCameraManager.setOisState(key, (byte) 3);
                Logger.info("CameraMmiTest", "onBeforePreview, ois serve on");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null mode list leaves pending untouched, so the sensor is treated as able to focus.
        int[] supportedFocusModes = Camera2Characteristics.getSupportedFocusModes(test.mCameraId);
        // A single AF mode of OFF means a fixed-focus sensor
        if (supportedFocusModes != null && supportedFocusModes.length == 1 && supportedFocusModes[0] == CaptureRequest.CONTROL_AF_MODE_OFF) {
            // pending is the flag AfStateCallback logs as mbFixFocus.
            test.pending = true;
            Toast.makeText(test.getApplicationContext(), test.getString(R.string.camera_fix_focus), Toast.LENGTH_SHORT).show();
            Logger.debug("CameraMmiTest", "onPreviewDone, cameraId: " + cameraId + ", is fix focus sensor");
        }
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraMmiTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraMmiTest", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.info("CameraMmiTest", "onPreviewDone");
        // Armed only for configured automatic runs in camera mode 1. If AfStateCallback sees
        // passive focus first, it clears this message and schedules its own.
        if (test.configureEnabled && !test.manualTest && 1 == test.mCameraMode) {
            test.handler.sendEmptyMessageDelayed(1, test.focusTimeout);
        }
        // The torch is requested only when a breathing lamp controller exists and the camera
        // manager is non-null.
        if (test.mBreathLampController != null) {
            test.mBreathLampController.setBreathingLampState(true);
            if (test.mEngineerCameraManager != null) {
                test.mEngineerCameraManager.setFlashMode("torch");
            }
        }
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
    }
}
