/*
 * Runs the after-sale pass/fail loop on the handler's thread: each message-0 tick shows the latest
 * distance, moves a net counter, and either settles on pass or fail or re-posts itself one retry
 * interval later.
 */
package com.oplus.engineercamera.laserfocustest;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

class AfterSaleHandler extends Handler {
    final CameraLaserFocusAfterSaleTest host;

    AfterSaleHandler(CameraLaserFocusAfterSaleTest activity) {
        host = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        host.resultText = "distance：" + host.distanceMm + " mm";
        // Net count of readings with and without a distance decides pass or fail
        if (host.distanceMm > 0) {
            host.stableCount++;
        } else {
            host.stableCount--;
        }
        // With a threshold of 3, a count of 4 passes and a count of -4 fails. Example: readings 5,
        // 0, 7, 8, 9, 6 move the count to 1, 0, 1, 2, 3, 4, so the test passes on the sixth tick
        // and no further message is posted.
        if (host.stableCount > CameraLaserFocusAfterSaleTest.stableThreshold) {
            host.handler.removeMessages(0);
            host.resultText = host.getResources().getString(R.string.pass);
            host.resultView.setText(host.resultText);
            host.resultView.setTextColor(Color.GREEN);
        } else if (host.stableCount < -CameraLaserFocusAfterSaleTest.stableThreshold) {
            host.handler.removeMessages(0);
            host.resultText = host.getResources().getString(R.string.fail);
            host.resultView.setText(host.resultText);
            host.resultView.setTextColor(Color.RED);
        } else {
            host.resultView.setText(host.resultText);
            host.handler.removeMessages(0);
            host.handler.sendEmptyMessageDelayed(0, CameraLaserFocusAfterSaleTest.retryIntervalMs);
        }
    }
}
