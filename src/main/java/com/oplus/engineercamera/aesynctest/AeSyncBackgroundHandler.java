/*
 * Handler bound to the given background looper that passes every message to the default Handler
 * behaviour; the test argument is not kept.
 */
package com.oplus.engineercamera.aesynctest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AeSyncBackgroundHandler extends Handler {
    AeSyncBackgroundHandler(CameraAeSyncTest test, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
