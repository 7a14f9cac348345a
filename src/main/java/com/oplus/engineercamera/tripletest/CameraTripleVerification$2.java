/*
 * Handler on the given looper that runs doVerification with the unboxed Integer payload of message
 * 1 and ignores every other message.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CameraTripleVerification$2 extends Handler {
    final CameraTripleVerification tripleVerification;

        CameraTripleVerification$2(CameraTripleVerification tripleVerification, Looper looper) {
        super(looper);
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1) {
            // The payload must be a non-null Integer, since it is cast and unboxed.
            this.tripleVerification.doVerification(((Integer) message.obj).intValue());
        }
    }

}
