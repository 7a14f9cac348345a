/*
 * Runs on the looper of the thread that created RecordTimeView and turns the worker's messages
 * into text. A message with what 0 updates the minute view. A message with what 1 updates the
 * second view and restarts the colon blink.
 */
package app.camera.ui;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

class TimerHandler extends Handler {
    final RecordTimeView owner;

    TimerHandler(RecordTimeView view) {
        this.owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                if (msg.arg1 % 60 < 10) {
                    owner.minuteText = "0" + owner.minutes % 60;
                } else {
                    owner.minuteText = "" + owner.minutes % 60;
                }
                owner.minuteView.setText(owner.minuteText);
                break;
            case 1:
                // Counts past 59 wrap, and single digits get a leading zero; for example, seconds
                // 65 gives 65 % 60 = 5 and the text "05", while seconds 60 gives "00".
                if (msg.arg1 % 60 < 10) {
                    owner.secondText = "0" + owner.seconds % 60;
                } else {
                    owner.secondText = "" + owner.seconds % 60;
                }
                Logger.log("RecordTimeView", "handleMessage, second: " + msg.arg1);
                owner.secondView.setText(owner.secondText);
                owner.colonAnimator.start();
                break;
        }
    }
}
