/*
 * Shows the activity's result message in its result text when message 0 arrives; any other message
 * code is ignored.
 */
package com.oplus.engineercamera.frontflashtest;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {

    final CameraFrontFlashTest activity;

    UiHandler(CameraFrontFlashTest activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        int what = msg.what;
        if (what == 0) {
            activity.resultText.setText(activity.resultMessage);
        }
    }
}
