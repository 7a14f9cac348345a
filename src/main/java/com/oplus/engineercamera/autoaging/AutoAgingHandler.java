/*
 * Handles message 1 for the aging activity. If the sequencer's hasNext(true) holds, it resets the
 * sequence and calls onAllTestEnd. Otherwise it sets result code 100003, reports the result and
 * finishes the activity.
 */
package com.oplus.engineercamera.autoaging;

import android.os.Handler;
import android.os.Message;

/**
 * Auto aging handler.
 */
class AutoAgingHandler extends Handler {
    final AutoAgingActivity activity;

    AutoAgingHandler(AutoAgingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        if (msg.what == 1) {
            if (this.activity.agingList.hasNext(true)) {
                this.activity.agingList.reset();
                this.activity.onAllTestEnd();
            } else {
                this.activity.finalResultCode = 100003;
                this.activity.reportResult();
                this.activity.finish();
            }
        }
    }
}
