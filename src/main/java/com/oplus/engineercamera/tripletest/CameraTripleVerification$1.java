/*
 * Handler on the given looper that turns message 1 into a doVerification call with the message's
 * Integer payload. It ignores every other message code.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CameraTripleVerification$1 extends Handler {
    final CameraTripleVerification tripleVerification;

    CameraTripleVerification$1(CameraTripleVerification tripleVerification, Looper looper) {
        super(looper);
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        case 1:
                // The payload must be an Integer, or the cast fails.
                this.tripleVerification.doVerification((Integer) message.obj);
            return;
        default:
            return;
    }
}

}
