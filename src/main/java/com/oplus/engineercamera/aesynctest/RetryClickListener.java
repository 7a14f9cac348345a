/*
 * Restarts the test on a click. It marks the test running, resets the shared resultCode to -1 and
 * requests a new capture.
 */
package com.oplus.engineercamera.aesynctest;

import android.view.View;

import app.util2.CameraUtil;

class RetryClickListener implements View.OnClickListener {
    final CameraAeSyncTest owner;

    RetryClickListener(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.isRunning = true;
        CameraAeSyncTest.resultCode = -1;
        // The capture request is made only when a controller exists; otherwise only the flags
        // change.
        if (owner.cameraController != null) {
            owner.cameraController.takePicture(CameraUtil.getNewJpegPath());
        }
    }
}
