/*
 * On every change to the observed content, refreshes DebugLog.panicMode from the system property
 * persist.sys.assert.panic. An unset property counts as false.
 */
package app.support;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.SystemProperties;

class PanicModeObserver extends ContentObserver {
    PanicModeObserver() {
        super(null);
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean z, Uri uri) {
        DebugLog.panicMode = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    }
}
