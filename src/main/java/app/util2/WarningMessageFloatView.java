/*
 * Shows a floating system window with a title and a message, and hides it after a timeout. show()
 * adds or updates the view in the WindowManager, starts a private HandlerThread if needed, and
 * posts DismissRunnable after durationSeconds. hide() removes the view, notifies the callback and
 * stops the thread. Calling show() again while the view is visible restarts the countdown.
 */
package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import app.log.Logger;

public class WarningMessageFloatView {
    /**
     * Seconds before the view hides itself; the default 5 gives a 5000 ms delay. A value of 0 or
     * less disables auto-hide and leaves hide() to the caller.
     */
    private int durationSeconds = 5;
    private WarningMessageCallback callback = null;
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    private View view = null;
    private HandlerThread thread = null;
    private Handler handler = null;
    /**
     * Each view keeps one runnable, so removeCallbacks can cancel a pending hide before a new one
     * is posted.
     */
    private Runnable hideRunnable = new DismissRunnable(this);

    public WarningMessageFloatView(final Context context) {
        this.layoutParams = new WindowManager.LayoutParams();
        WindowManager.LayoutParams layoutParams = this.layoutParams;
        layoutParams.height = -2;
        layoutParams.width = -2;
        layoutParams.format = -3;
        layoutParams.type = 2006;
        layoutParams.flags = 8 | 32 | 16;
        this.windowManager = (WindowManager) context.getSystemService("window");
        this.view = View.inflate(context, R.layout.warning_message_layout, null);
    }

    private void startThread() {
        this.thread = new HandlerThread("WarningMessageFloatView");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    private void scheduleHide() {
        if (this.durationSeconds > 0) {
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, (long) (durationSeconds * 1000));
            }
        }
    }

    private void stopThread() {
        Handler h = this.handler;
        if (h != null) {
            // Drops any pending hide before the thread quits, so no hide runs after this point.
            h.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        HandlerThread t = this.thread;
        if (t != null) {
            t.quitSafely();
            this.thread = null;
        }
    }

    public void hide() {
        if (this.view != null) {
            // If the view is detached, nothing is shown, so the call does nothing: the callback is
            // not notified and the thread is left running.
            if (this.view.getParent() != null) {
                this.windowManager.removeView(this.view);

                WarningMessageCallback callback = this.callback;
                if (callback != null) {
                    callback.onHidden();
                }

                // A timed hide runs on the handler thread itself, and quitSafely lets that thread
                // finish the current message.
                this.stopThread();
            }
        }

    }

    public void setDurationSeconds(int seconds) {
        this.durationSeconds = seconds;
    }

    public void setContent(String value) {
        // Works on the view inflated in the constructor, whether or not it is shown. If the layout
        // lacks the id, the text stays unchanged.
        TextView textView = view.findViewById(R.id.dialog_content);
        if (textView != null) {
            textView.setText(value);
        }

    }

    public void setTitle(String title) {
        TextView textView = view.findViewById(R.id.dialog_title);
        if (textView != null) {
            textView.setText(title);
        }
    }

    public void show() {

        if (view == null) {
            Logger.error("WarningMessageFloatView", "show, mView is null, so return");
        } else {
            if (this.view.getParent() == null) {
                this.windowManager.addView(this.view, this.layoutParams);
            } else {
                this.windowManager.updateViewLayout(this.view, this.layoutParams);
            }

            // The thread is created lazily on the first show() after construction, or after a
            // hide() has stopped it.
            if (this.thread == null) {
                this.startThread();
            }
            this.scheduleHide();
        }
    }
}
