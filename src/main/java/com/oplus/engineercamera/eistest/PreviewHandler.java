/*
 * Updates the EIS test screen: on message 0 it copies the activity's resultString into resultText
 * on this handler's thread, and it ignores any other message.
 */
package com.oplus.engineercamera.eistest;

import android.os.Handler;
import android.os.Message;

class PreviewHandler extends Handler {
    final CameraEisTest activity;

    PreviewHandler(CameraEisTest activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            this.activity.resultText.setText(this.activity.resultString);
        }
    }
}
