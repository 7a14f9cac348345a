/*
 * Recording-time display that shows minutes and seconds as two-digit text with a blinking colon.
 * start() launches a worker thread that counts seconds while running is true. The worker posts
 * messages to a handler, which formats the counters and updates the views. stop() clears running,
 * resets the counters and text, and drops pending messages.
 */
package app.camera.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import app.log.Logger;

public class RecordTimeView extends RelativeLayout {
    private Context context = null;
    TextView minuteView = null;
    private TextView colonView = null;
    TextView secondView = null;
    int seconds = 0;
    int minutes = 0;
    String minuteText = "00";
    String secondText = "00";
    long recordTime = 0;
    boolean running = false;
    ObjectAnimator colonAnimator = null;
    private Thread timerThread = null;
    /**
     * Created while the view is constructed, so it is bound to the constructing thread's Looper;
     * that lets the worker thread hand view updates back to that thread.
     */
    Handler handler = new TimerHandler(this);

    public RecordTimeView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(this.context).inflate(R.layout.record_time, this);
        this.minuteView = (TextView) findViewById(R.id.minute_view);
        this.secondView = (TextView) findViewById(R.id.second_view);
        this.colonView = (TextView) findViewById(R.id.colon_view);
        this.minuteView.setText("00");
        this.secondView.setText("00");
        this.colonView.setText(":");
    }

    /**
     * Elapsed recording time in milliseconds, written by the worker thread on each loop pass and
     * reset to 0 by stop().
     */
    public long getRecorTime() {
        return this.recordTime;
    }

    public void start() {
        Logger.log("RecordTimeView", "onStart");
        this.seconds = 0;
        this.minutes = 0;
        this.running = true;
        // Must exist before the worker starts, because the handler restarts it on every second
        // message; alpha goes 1 to 0 to 1 over one second.
        this.colonAnimator = ObjectAnimator.ofFloat(this.colonView, "alpha", 1.0f, 0.0f, 1.0f);
        this.colonAnimator.setDuration(1000);
        this.timerThread = new Thread(new TimerRunnable(this));
        this.timerThread.start();
    }

    public void stop() {
        Logger.log("RecordTimeView", "onStop");
        this.running = false;
        this.timerThread = null;
        this.minutes = 0;
        this.seconds = 0;
        this.recordTime = 0;
        this.secondText = "00";
        this.minuteText = "00";
        this.secondView.setText("00");
        this.minuteView.setText(this.secondText);
        // Drops queued minute (0) and second (1) updates so none lands after the reset and
        // overwrites the "00" text.
        this.handler.removeMessages(1);
        this.handler.removeMessages(0);
    }
}
