/*
 * Runs the native white-board check off the UI thread on the file at the activity's savePath,
 * passing the capture's width and height. It then posts the integer result to the UI thread as a
 * ShowResultRunnable.
 */
package com.oplus.engineercamera.microscope.whiteboardtest;

import com.oplus.engineercamera.whiteboardtest.CameraWhiteBoardTestJni;

import app.log.Logger;

class WhiteBoardTestRunnable implements Runnable {
    final int height;
    final ImageCaptureListener owner;
    final int width;

    WhiteBoardTestRunnable(ImageCaptureListener imageCaptureListener, int width, int height) {
        this.owner = imageCaptureListener;
        this.width = width;
        this.height = height;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Reads the file written in onCaptureAvailable; this task is queued only after dumpPreview
        // has returned there.
        int doWhiteBoardTest = CameraWhiteBoardTestJni.doWhiteBoardTest(this.owner.activity.savePath, this.width, this.height);
        Logger.debug(CameraWhiteBoardTest.TAG, "onCaptureAvailable, result: " + doWhiteBoardTest);
        this.owner.activity.runOnUiThread(new ShowResultRunnable(this, doWhiteBoardTest));
    }
}
