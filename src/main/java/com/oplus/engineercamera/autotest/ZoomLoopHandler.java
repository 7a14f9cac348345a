/*
 * Moves CameraZoomLoopTest's zoom seek bar forward one step for each message with code 1, and
 * holds a strong reference to the test.
 */
package com.oplus.engineercamera.autotest;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

class ZoomLoopHandler extends Handler {

    final CameraZoomLoopTest zoomTest;

    ZoomLoopHandler(CameraZoomLoopTest test) {
        zoomTest = test;
    }

    @Override
    public void handleMessage(Message message) {
        Logger.debug("CameraZoomLoopTest", "handleMessage");
        if (message.what == 1) {
            // Wraps after maxProgress: with maxProgress 10, progress 10 is shown, then 11 resets
            // to 0.
            if (zoomTest.progress > zoomTest.maxProgress) {
                zoomTest.progress = 0;
            }
            zoomTest.zoomSeekBar.setProgress(zoomTest.progress);
            zoomTest.progress++;
        }
    }
}
