/*
 * Shows the PDAF calibration verdict on the activity's result text. For message 0 it writes the
 * success string in green when pdafPassed is set, and otherwise the failure string in red. Any
 * other message code is ignored.
 */
package com.oplus.engineercamera.pdaftest;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.oplus.engineercamera.R;

class ResultHandler extends Handler {
    final CameraPdafCalibrationTest activity;

    ResultHandler(CameraPdafCalibrationTest cameraPdafCalibrationTest) {
        super();
        activity = cameraPdafCalibrationTest;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            // The flag is read when the message is handled, not when it was posted, so the latest
            // value wins.
            if (activity.pdafPassed) {
                activity.resultText.setText(activity.getResources().getString(R.string.test_suc));
                activity.resultText.setTextColor(Color.GREEN);
            } else {
                activity.resultText.setText(activity.getResources().getString(R.string.test_failed));
                activity.resultText.setTextColor(Color.RED);
            }
        }
    }
}
