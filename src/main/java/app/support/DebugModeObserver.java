/*
 * A content observer that, on every change, re-reads the debug mode through its controller, stores
 * the result in the controller's static debugMode and logs the new value.
 */
package app.support;

import android.database.ContentObserver;
import android.net.Uri;

class DebugModeObserver extends ContentObserver {
    final DebugModeController debugMode;

    DebugModeObserver(DebugModeController debugModeController) {
        // No Handler is given, so onChange is not posted to any particular looper.
        super(null);
        this.debugMode = debugModeController;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean z, Uri uri) {
        DebugModeController.debugMode = this.debugMode.readDebugMode();
        DebugLog.log("Change MODE to debug mode : " + DebugModeController.debugMode);
    }
}
