/*
 * Runs delayed camera actions for CameraAutoTest by message code: 1 takes a JPEG picture, 2 starts
 * an MP4 recording, 3 stops it and 4 starts the test checker. Other codes are ignored.
 */
package com.oplus.engineercamera.autotest;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.camera.EngineerCameraManager;
import base.ItemStatusChecker;
import app.log.Logger;
import app.util2.CameraUtil;

class WeakMessageHandler extends Handler {
    /**
     * A weak reference, so queued messages do not keep the activity alive. Once the activity is
     * collected, or its manager is null, messages are only logged.
     */
    private WeakReference testRef;

    public WeakMessageHandler(CameraAutoTest test) {
        super();
        testRef = new WeakReference(test);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        CameraAutoTest test = (CameraAutoTest) testRef.get();
        if (test != null && test.cameraController != null) {
            Logger.debug("CameraAutoTest", "handleMessage, message.what: " + message.what);
            EngineerCameraManager manager = test.cameraController;
            ItemStatusChecker checker = test.testFlow;
            switch (message.what) {
                case 1:
                    manager.takePicture(
                            CameraUtil.createMediaFilePath(".jpg"));
                    break;
                case 2:
                    manager.startVideoRecord(
                            CameraUtil.createMediaFilePath(".mp4"));
                    break;
                case 3:
                    manager.stopVideoRecord();
                    break;
                case 4:
                    checker.start();
                    break;
                default:
                    break;
            }
        } else {
            Logger.error("CameraAutoTest", "handleMessage, mContext is null, so return");
        }
    }
}
