package app.support;

import android.util.Log;

class DebugLog {
    private static final String TAG = "DebugLog";

    /**
     * Set by PanicModeObserver from the property persist.sys.assert.panic.
     */
    static boolean panicMode;

    static void log(String msg) {
        Log.d(TAG, msg);
    }
}
