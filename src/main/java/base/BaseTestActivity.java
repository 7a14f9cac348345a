package base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A timed test screen: onCreate hands over to onInit, and when the launcher gave a test_duration
 * (ms) the test ends after that time with endTest and finish.
 */
public abstract class BaseTestActivity extends Activity {
    private final Handler endHandler = new Handler(Looper.getMainLooper());
    private final Runnable endRunnable = this::onTestTimeUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit(savedInstanceState);
        onSetupComplete();
        long duration = getElapsedTime();
        if (duration > 0) {
            endHandler.postDelayed(endRunnable, duration);
        }
    }

    public void onInit(Bundle savedInstanceState) {
    }

    protected void onSetupComplete() {
    }

    protected void endTest() {
    }

    /**
     * The time the launcher gave this test (extra test_duration, ms), 0 when none.
     */
    public long getElapsedTime() {
        return getIntent().getLongExtra("test_duration", 0L);
    }

    private void onTestTimeUp() {
        if (!isFinishing()) {
            endTest();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        endHandler.removeCallbacks(endRunnable);
        super.onDestroy();
    }
}
