/*
 * Worker loop behind RecordTimeView: it compares the wall clock with the last tick and advances
 * the shared seconds and minutes counters. It posts one message per counter change to the view's
 * handler, which applies the change on the handler's thread.
 */
package app.camera.ui;

import android.os.Message;

class TimerRunnable implements Runnable {
    final RecordTimeView owner;

    TimerRunnable(RecordTimeView view) {
        this.owner = view;
    }

    @Override
    public void run() {
        long lastTime = System.currentTimeMillis();
        // Polls the clock until stopped, posting a message per elapsed second and minute.
        while (owner.running) {
            long curTimer = System.currentTimeMillis();
            RecordTimeView view = owner;
            // Whole counted seconds plus the time since the last tick; for example, seconds 3 with
            // 400 ms since the tick gives 3400.
            view.recordTime = curTimer + ((long) (view.seconds * 1000)) - lastTime;
            if (curTimer - lastTime >= 1000) {
                owner.seconds++;
                lastTime = curTimer;
                // Every 60th second also advances minutes, and the minute message is sent before
                // that second's message.
                if (owner.seconds % 60 == 0) {
                    owner.minutes++;
                    Message localMessage1 = new Message();
                    localMessage1.what = 0;
                    localMessage1.arg1 = owner.minutes;
                    owner.handler.sendMessage(localMessage1);
                }
                Message localMessage2 = new Message();
                localMessage2.what = 1;
                localMessage2.arg1 = owner.seconds;
                owner.handler.sendMessage(localMessage2);
            }
        }
    }
}
