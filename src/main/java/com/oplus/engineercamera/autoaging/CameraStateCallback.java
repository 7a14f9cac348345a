/*
 * Hooks the aging service into the camera's lifecycle. Before opening, it picks the preview,
 * capture and video sizes, and before each capture or recording it deletes earlier media under the
 * Eng_Aging_ path prefix. After a preview it schedules the next picture or recording step on the
 * service handler according to captureMode. After a picture or video it checks that the file at
 * lastModeName or lastCameraName exists and is non-empty, and otherwise records a failure in the
 * service's results.
 */
package com.oplus.engineercamera.autoaging;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

import java.io.File;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.util2.CameraUtil;

import app.log.Logger;

class CameraStateCallback implements CaptureCallback {
    final CameraBackgroundAgingService service;

    CameraStateCallback(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
        // Images under the aging path prefix are deleted from the media store before each new
        // capture.
        CameraUtil.deleteImagesByPath(service.getApplication().getContentResolver(), "/DCIM/Camera/Eng_Aging_");
        Logger.debug("CameraBackgroundAgingService", "onBeforeCapture, capture path: " + service.lastModeName);
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeOpenCamera(String str) {
        Logger.debug("CameraBackgroundAgingService", "onBeforeOpenCamera");
        if (service.camera != null) {
            // The camera id string is parsed as an integer to look up its stream configuration.
            // Without a map no sizes are set, and the camera keeps whatever sizes it already had.
            StreamConfigurationMap streamConfigurationMap = Camera2Characteristics.getStreamConfigurationMap(Integer.parseInt(str));
            if (streamConfigurationMap == null) {
                Logger.error("CameraBackgroundAgingService", "onBeforeOpenCamera, map is null, so return");
                return;
            }
            Size[] outputSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
            // The last entry of each size list is used for preview, JPEG capture and video alike;
            // an empty list or array would throw an index exception at these lookups.
            Size size = outputSizes[outputSizes.length - 1];
            List<Size> engineerCameraJpegSizes = Camera2Characteristics.getEngineerCameraJpegSizes(Integer.parseInt(str));
            Size size2 = engineerCameraJpegSizes.get(engineerCameraJpegSizes.size() - 1);
            Size[] outputSizes2 = streamConfigurationMap.getOutputSizes(MediaRecorder.class);
            Size size3 = outputSizes2[outputSizes2.length - 1];
            Logger.error("CameraBackgroundAgingService", "onBeforeOpenCamera, previewSize: " + size + ", captureSize: " + size2 + ", videoSize: " + size3);
            service.camera.setPreviewSize(size);
            service.camera.setCaptureSize(size2);
            service.camera.setVideoSize(size3);
        }
    }

    @Override // app.camera.CaptureCallback
    public void onBeforePreview(String str, CaptureRequest.Builder builder) {
        Logger.verbose("CameraBackgroundAgingService", "onBeforePreview");
    }

    @Override // app.camera.CaptureCallback
    public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
        // Videos under the aging path prefix are deleted before each new recording, just as images
        // are before a capture.
        CameraUtil.deleteVideosByPath(service.getApplication().getContentResolver(), "/DCIM/Camera/Eng_Aging_");
        Logger.debug("CameraBackgroundAgingService", "onBeforeVideo, video path: " + service.lastCameraName);
    }

    @Override // app.camera.CaptureCallback
    public void onCaptureDone(String str, CaptureRequest.Builder builder) {
        int i = 0;
        // Polls up to 30 times, about 10 ms apart (roughly 300 ms in total), for the picture file
        // to appear with non-zero length, and returns as soon as it does.
        while (i < 30) {
            Logger.debug("CameraBackgroundAgingService", "onCaptureDone, retryTime: " + i);
            File file = new File(service.lastModeName);
            if (file.exists() && 0 < file.length()) {
                Logger.debug("CameraBackgroundAgingService", "onCaptureDone, capture path: " + service.lastModeName + ", capture size: " + file.length());
                return;
            }
            i++;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Logger.error("CameraBackgroundAgingService", "onCaptureDone, thread sleep e: " + e);
            }
            // A failure is recorded only after the thirtieth unsuccessful check, so it is added at
            // most once per capture.
            if (30 == i) {
                Logger.error("CameraBackgroundAgingService", "onCaptureDone, picture file is 0KB or not exist!");
                service.addResult(false);
            }
        }
    }

    @Override // app.camera.CaptureCallback
    public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
        Logger.error("CameraBackgroundAgingService", "onFailOpenCamera");
        // Setting camera state 5 and disabling the greyed button stops the broadcast controls
        // until an availability or preview callback enables the button again.
        service.camera.setState(5);
        service.controllerButton.setEnabled(false);
        service.controllerButton.setBackgroundColor(Color.GRAY);
    }

    @Override // app.camera.CaptureCallback
    public void onPreviewDone(String str, CaptureRequest.Builder builder) {
        Logger.verbose("CameraBackgroundAgingService", "onPreviewDone");
        // The next step is scheduled only when the camera exists, is in state 1 and a handler is
        // present. Any queued message of the same kind is removed first, so each preview leaves
        // exactly one pending step, which fires 2000 ms later.
        if (!(service.camera == null || service.camera.getState() != 1 || service.handler == null)) {
            // captureMode 1 schedules a picture and 2 schedules a recording; any other mode
            // schedules nothing.
            if (1 == service.captureMode) {
                service.handler.removeMessages(1);
                service.handler.sendEmptyMessageDelayed(1, 2000);
            } else if (2 == service.captureMode) {
                service.handler.removeMessages(2);
                service.handler.sendEmptyMessageDelayed(2, 2000);
            }
        }
        // Whether or not a step was scheduled, a finished preview marks the camera free and
        // re-enables the green button.
        service.cameraOccupied = false;
        service.controllerButton.setEnabled(true);
        service.controllerButton.setBackgroundColor(Color.GREEN);
    }

    @Override // app.camera.CaptureCallback
    public void onVideoDone(String str, CaptureRequest.Builder builder) {
        File file = new File(service.lastCameraName);
        // A missing video file and a zero-length one are each recorded as a failure; a file with
        // content is only logged.
        if (!file.exists()) {
            Logger.error("CameraBackgroundAgingService", "onVideoDone, video file not exist");
            service.addResult(false);
        } else if (!file.exists() || 0 < file.length()) {
            Logger.debug("CameraBackgroundAgingService", "onVideoDone, video path: " + service.lastCameraName + ", video size: " + file.length());
        } else {
            Logger.error("CameraBackgroundAgingService", "onVideoDone, video file is 0KB");
            service.addResult(false);
        }
    }
}
