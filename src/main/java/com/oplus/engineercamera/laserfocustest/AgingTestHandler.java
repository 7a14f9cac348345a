/*
 * Main-loop side of the aging test. Each message from AgingCaptureCallback counts one pass, shows
 * the count, and paints the open or close result in green or red using the shared ready and done
 * flags. It then schedules the opposite mode after intervalSeconds, so open and close alternate
 * until the count passes targetTimes.
 */
package com.oplus.engineercamera.laserfocustest;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import app.log.Logger;

class AgingTestHandler extends Handler {
    final CameraLaserFocusAgingTest agingTest;

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // The check runs before the increment. With targetTimes 3, a message that finds passCount
        // at 3 still runs and raises it to 4, and later messages are dropped.
        if (this.agingTest.passCount > this.agingTest.targetTimes) {
            Logger.i("CameraLaserFocusAgingTest", "handleMessage, current times is more than target times, so return");
            return;
        }
        CameraLaserFocusAgingTest cameraLaserFocusAgingTest = this.agingTest;
        cameraLaserFocusAgingTest.passCount = cameraLaserFocusAgingTest.passCount + 1;
        this.agingTest.resultView.setText(this.agingTest.getString(R.string.camera_aging_test_current_times) + ": " + this.agingTest.passCount);
        int i = message.what;
        if (i != 0) {
            if (i != 1) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(this.agingTest.getString(R.string.camera_laser_focus_open));
            if (this.agingTest.ready) {
                this.agingTest.reminderView.setTextColor(Color.GREEN);
                sb.append(this.agingTest.getString(R.string.pass));
            } else {
                this.agingTest.reminderView.setTextColor(Color.RED);
                sb.append(this.agingTest.getString(R.string.fail));
            }
            this.agingTest.reminderView.setText(sb.toString());
            // done is cleared before the close round starts, so the capture callback records a
            // fresh close result instead of returning as already closed.
            this.agingTest.done = false;
            postDelayed(new SetModeZeroRunnable(this), this.agingTest.intervalSeconds * 1000);
            return;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this.agingTest.getString(R.string.camera_laser_focus_close));
        if (this.agingTest.done) {
            this.agingTest.reminderView.setTextColor(Color.GREEN);
            sb2.append(this.agingTest.getString(R.string.pass));
        } else {
            this.agingTest.reminderView.setTextColor(Color.RED);
            sb2.append(this.agingTest.getString(R.string.fail));
        }
        this.agingTest.reminderView.setText(sb2.toString());
        // ready is cleared here for the same reason, so the next open round is judged anew instead
        // of being skipped as already opened.
        this.agingTest.ready = false;
        postDelayed(new SetModeOneRunnable(this), this.agingTest.intervalSeconds * 1000);
    }

    AgingTestHandler(CameraLaserFocusAgingTest cameraLaserFocusAgingTest) {
        this.agingTest = cameraLaserFocusAgingTest;
    }
}
