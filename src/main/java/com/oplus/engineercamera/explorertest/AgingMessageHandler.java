package com.oplus.engineercamera.explorertest;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

/**
 * Explorer camera aging steps: what 1 starts the run (or reports a skip when the list has no
 * chosen item), what 2 follows a report made for the engineer camera.
 */
class AgingMessageHandler extends Handler {
    final ExplorerCameraAgingActivity activity;

    AgingMessageHandler(ExplorerCameraAgingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (activity.testController.hasNext(true)) {
                activity.testController.reset();
                activity.onAllTestEnd();
            } else {
                activity.finalResultCode = 100003;
                activity.reportTestResult();
                activity.finish();
            }
        } else if (msg.what == 2) {
            Logger.info("ExplorerCameraAgingActivity", "handleMessage, result reported");
        }
    }
}
