/*
 * Hides the activity's focus view when it receives message 1, the message PreviewTouchListener
 * sends through activity.mHandler 3 s after a tap. Other messages are ignored.
 */
package com.oplus.engineercamera.manualtest;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.log.Logger;

class FocusHideHandler extends Handler {
    final CameraBaseActivity activity;

    FocusHideHandler(CameraBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            Logger.keyInfo("BaseActivity", "handleMessage, mFocusView GONE");
            if (this.activity.mFocusView != null) {
                this.activity.mFocusView.setVisibility(View.GONE);
            }
        }
    }
}
