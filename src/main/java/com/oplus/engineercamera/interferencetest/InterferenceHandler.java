/*
 * On message 0, copies the activity's resultMessage into resultText; any other code only reaches
 * the base handleMessage.
 */
package com.oplus.engineercamera.interferencetest;

import android.os.Handler;
import android.os.Message;

class InterferenceHandler extends Handler {
    final CameraInterferenceTest activity;

    InterferenceHandler(CameraInterferenceTest activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            activity.resultText.setText(activity.resultMessage);
        }
    }
}
