/*
 * Ends the auto test when MediaRecorder reports an error: it logs, sets result code 3 on the
 * shared intent and finishes the task. The what and extra codes are ignored.
 */
package com.oplus.engineercamera.autotest;

import android.media.MediaRecorder;

import app.log.Logger;

class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    final CameraAutoTest test;

    RecorderErrorListener(CameraAutoTest autoTest) {
        test = autoTest;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Logger.error("CameraAutoTest", "MediaRecorder.OnErrorListener, onError");
        test.setResult(3, test.resultIntent);
        test.finishAndRemoveTask();
    }
}
