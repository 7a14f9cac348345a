package base;

import android.os.Handler;
import android.os.Looper;

/**
 * The focus motor sweep: prepare parks the lens, start sets the sweep up and then steps it every
 * 120 ms while the status is 1 (running) or 2 (stepped); status 3 stops it.
 */
public class ItemStatusChecker {
    private static final long STEP_MS = 120L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = this::step;
    private FocusMotorCallback callback;
    private int status = 0;
    private float focusDistance = 0;
    private int dacLimit = 0;
    private float changeStep = 0;

    public void reset() {
        handler.removeCallbacks(step);
        status = 0;
        focusDistance = 0;
        dacLimit = 0;
        changeStep = 0;
    }

    public void setCallback(FocusMotorCallback callback) {
        this.callback = callback;
    }

    public void prepare() {
        if (callback != null) {
            callback.onMotorFocusReady();
        }
    }

    public void start() {
        if (callback != null) {
            callback.onMotorFocusStarted();
            handler.postDelayed(step, STEP_MS);
        }
    }

    private void step() {
        if (callback != null && (status == 1 || status == 2)) {
            callback.onMotorFocusStateChanged();
            handler.postDelayed(step, STEP_MS);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void release() {
        handler.removeCallbacks(step);
        callback = null;
    }

    public float getFocusDistance() {
        return focusDistance;
    }

    public void setFocusDistance(float focusDistance) {
        this.focusDistance = focusDistance;
    }

    public int getDacLimit() {
        return dacLimit;
    }

    public void setDacLimit(int dacLimit) {
        this.dacLimit = dacLimit;
    }

    public float getChangeStep() {
        return changeStep;
    }

    public void setChangeStep(float changeStep) {
        this.changeStep = changeStep;
    }
}
