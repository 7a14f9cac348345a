/*
 * Connects CameraAutoTest to the camera manager's lifecycle callbacks. Before capture and before
 * preview, it writes the sensor mode into the aging-test vendor key unless sensorMode is -1.
 * Before opening a camera it can switch to configured full sizes, and if opening fails it ends the
 * test with result 3. onPreviewDone starts a session: once the manager reports state 1, it queues
 * a delayed message on the test's handler, chosen by sessionType.
 */
package com.oplus.engineercamera.autotest;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import com.oplus.engineercamera.R;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import base.ItemStatusChecker;
import app.log.Logger;
import app.util2.WarningMessageFloatView;

class CaptureListener implements CaptureCallback {

    final CameraAutoTest test;

    CaptureListener(CameraAutoTest autoTest) {
        test = autoTest;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraAutoTest", "onBeforeCapture");
        // A value of -1 means no sensor mode. Any other value is narrowed to a byte, so values
        // outside -128..127 wrap; for example, 200 becomes -56.
        if (-1 != test.sensorMode) {
            try {
                requestBuilder.set(EngineerCameraMetaData.agingTestModeKey, (byte) test.sensorMode);
            } catch (Exception e) {
                Logger.error("CameraAutoTest", "onBeforeCapture, e: " + e.getMessage());
            }
        }
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        Logger.debug("CameraAutoTest", "onBeforeOpenCamera");
        // Only cameras matching type 0 or type 2 get a full size; any other id returns and leaves
        // the sizes unchanged. The same configured size is used for both preview and capture.
        if (test.fullSize) {
            int id = Integer.parseInt(cameraId);
            String key = null;
            if (Camera2Characteristics.findCameraIdByType(0) == id) {
                key = "com.oplus.engineercamera.configure.first.rear.fullsize";
            } else if (Camera2Characteristics.findCameraIdByType(2) == id) {
                key = "com.oplus.engineercamera.configure.second.rear.fullsize";
            } else {
                return;
            }
            test.cameraController.setPreviewSize(CameraConfig.getSize(key));
            test.cameraController.setCaptureSize(CameraConfig.getSize(key));
        }
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraAutoTest", "onBeforePreview");
        if (-1 != test.sensorMode) {
            List keys = requestBuilder.build().getKeys();
            CaptureRequest.Key<Byte> testModeKey = EngineerCameraMetaData.agingTestModeKey;
            // The warning lists the missing key, but the set below is still attempted and any
            // exception is logged.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(keys, testModeKey.getName())) {
                String stringBuilder = testModeKey.getName() + "\n";
                WarningMessageFloatView messageView = new WarningMessageFloatView(test.getApplicationContext());
                messageView.setTitle(test.getString(R.string.lack_vendor_tag_tip));
                messageView.setContent(stringBuilder);
                messageView.show();
            }
            try {
                requestBuilder.set(testModeKey, (byte) test.sensorMode);
            } catch (Exception e) {
                Logger.error("CameraAutoTest", "onBeforePreview, e: " + e.getMessage());
            }
        }
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder requestBuilder) {

    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraAutoTest", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.error("CameraAutoTest", "onFailOpenCamera");
        test.setResult(3, test.resultIntent);
        test.finishAndRemoveTask();
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder requestBuilder) {
        Logger.info("CameraAutoTest", "onPreviewDone");
        // The sensor mode is applied again and the preview is updated before the session
        // scheduling below.
        if (-1 != test.sensorMode) {
            try {
                requestBuilder.set(EngineerCameraMetaData.agingTestModeKey, (byte) test.sensorMode);
            } catch (Exception e) {
                Logger.error("CameraAutoTest", "onPreviewDone, e: " + e.getMessage());
            }
            test.cameraController.updatePreview();
        }
        // Scheduling happens only when the manager reports state 1 and a handler exists; otherwise
        // preview completion just logs.
        if (test.cameraController != null && test.cameraController.getState() == 1) {
            if (test.handler != null) {
                // Camera type 19 also turns on the breathing lamp and sets the flash mode to
                // torch.
                if (19 == test.cameraType) {
                    if (test.sensorListener != null) {
                        test.sensorListener.setBreathingLampState(true);
                    }
                    if (test.cameraController != null) {
                        test.cameraController.setFlashMode("torch");
                    }
                }
                // Each branch posts its message after 2000 ms. In WeakMessageHandler, what 1 takes
                // a picture, 2 starts a video recording and 4 starts the item checker. Session
                // type 2 is skipped while brokenImageDetect is set.
                if (1 == test.sessionType) {
                    test.handler.sendEmptyMessageDelayed(1, 2000L);
                } else if (2 == test.sessionType && !test.brokenImageDetect) {
                    test.handler.sendEmptyMessageDelayed(2, 2000L);
                } else if (3 == test.sessionType) {
                    // The checker is reused across previews: it is created once, then reset, given
                    // the callback and prepared before message 4 is queued. Autofocus is also
                    // switched off on this builder.
                    if (test.testFlow == null) {
                        test.testFlow = new ItemStatusChecker();
                    }
                    test.testFlow.reset();
                    test.testFlow.setCallback(test.testCallback);
                    test.testFlow.prepare();
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                    test.handler.sendEmptyMessageDelayed(4, 2000L);
                }
            }
        }
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder requestBuilder) {

    }
}
