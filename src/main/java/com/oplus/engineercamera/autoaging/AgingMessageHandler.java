/*
 * Runs the service's timed camera steps on its looper: message 1 takes a picture, 2 starts a
 * recording, 3 stops it, and 0 ends the current test item. Callers post these messages with
 * delays, so the handler's queue acts as the test schedule. Steps 1 to 3 do nothing when the
 * service has no camera, while step 0 still records a pass and advances.
 */
package com.oplus.engineercamera.autoaging;

import android.os.Handler;
import android.os.Message;

import app.util2.CameraUtil;

import app.log.Logger;

class AgingMessageHandler extends Handler {
    final CameraBackgroundAgingService service;

    AgingMessageHandler(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Logger.verbose("CameraBackgroundAgingService", "handleMessage, message.what: " + message.what);
        switch (message.what) {
            case 0:
                if (service.camera != null) {
                    int state = service.camera.getState();
                    // In camera state 3 or 4 the recording is stopped before advancing, and the
                    // stored video path is cleared.
                    if (3 == state || 4 == state) {
                        service.camera.stopVideoRecord();
                        service.lastCameraName = null;
                    }
                }
                // The passing result is recorded before onOneTestEnd moves on to the next item.
                service.addResult(true);
                service.onOneTestEnd();
                return;
            case 1:
                if (service.camera != null) {
                    // The new picture path is kept in lastModeName because the capture callbacks
                    // read it later to write and check the file.
                    service.lastModeName = CameraUtil.createMediaFilePath(".jpg");
                    service.camera.takePicture(service.lastModeName);
                    return;
                }
                return;
            case 2:
                if (service.camera != null) {
                    // lastCameraName holds the video path that onVideoDone later checks for
                    // existence and size.
                    service.lastCameraName = CameraUtil.createMediaFilePath(".mp4");
                    service.camera.startVideoRecord(service.lastCameraName);
                    return;
                }
                return;
            case 3:
                if (service.camera != null) {
                    service.camera.stopVideoRecord();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
