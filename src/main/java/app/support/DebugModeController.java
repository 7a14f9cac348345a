package app.support;

import android.content.ContentResolver;
import android.provider.Settings;

class DebugModeController {
    /**
     * Refreshed by DebugModeObserver whenever the watched setting changes.
     */
    static boolean debugMode;

    private final ContentResolver resolver;

    DebugModeController(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Debug mode is the phone's USB debugging switch (Settings.Global.ADB_ENABLED); unset is off.
     */
    boolean readDebugMode() {
        return Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) != 0;
    }
}
