/*
 * Runs delayed actions for the MMI test activity: message 1 presses the shutter with a null view
 * and message 2 finishes the activity. Any other code is only logged.
 */
package com.oplus.engineercamera.mmitest;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

class MessageHandler extends Handler {

    final CameraMmiTest test;

    MessageHandler(CameraMmiTest cameraMmiTest) {
        test = cameraMmiTest;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Logger.info("CameraMmiTest", "handleMessage, message.what: " + message.what);
        switch (message.what) {
            case 1:
                test.onShutterClick(null);
                break;
            case 2:
                test.finish();
                break;
        }
    }
}
