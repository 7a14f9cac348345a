/*
 * Tracks which packages hold a key lock mode and broadcasts the effective mode, under a
 * permission, only when that mode changes. lockModes maps each package name to its mode, and
 * currentMode holds the last broadcast value, which starts at 0.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.log.Logger;

public class KeyLockModeHelper {
    private static Map lockModes = new HashMap();
    private static int currentMode;

    private static void broadcastKeyLockMode(Context context, int status) {
        if (status != currentMode) {
            Intent intent = new Intent("com.oplus.intent.action.KEY_LOCK_MODE");
            intent.putExtra("KeyLockMode", status);
            intent.putExtra("ProcessName", context.getPackageName());
            context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
            currentMode = status;
        }
    }

    // only modes 0 (unlock), 2 and 3 are accepted
    public static void setKeyLockMode(String packageName, Context context, int mode) {
        if (TextUtils.isEmpty(packageName)) {
            // A null or empty name falls back to the calling app's own package.
            packageName = context.getPackageName();
        }

        if (mode != 0 && mode != 2 && mode != 3) {
            Logger.error("KeyLockModeHelper", "setKeyLockMode, not support other key lock mode here");
        } else {
            if (mode == 0) {
                lockModes.remove(packageName);
            } else {
                lockModes.put(packageName, mode);
            }

            Iterator iter = lockModes.entrySet()
                    .iterator();
            StringBuilder sb = new StringBuilder();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                sb.append("[");
                sb.append(String.format(Locale.US,
                        "%s : %d", entry.getKey(), entry.getValue()));
                sb.append("]");
            }

            if (sb.length() > 0) {
                Logger.info("KeyLockModeHelper", "setKeyLockMode, Key still lock by : " + sb.toString());
            }

            if (!lockModes.isEmpty()) {
                // The caller's own mode wins, and if it has just unlocked while others still hold
                // a lock, 2 is used. Trace: A sets 3, which broadcasts 3. B sets 2, which
                // broadcasts 2. B sets 0, which again gives 2, so nothing is sent. A sets 0, which
                // empties the map and broadcasts 0.
                int value = (Integer) lockModes.getOrDefault(packageName, 2);
                KeyLockModeHelper.broadcastKeyLockMode(context, value);
            } else {
                KeyLockModeHelper.broadcastKeyLockMode(context, 0);
            }
        }
    }
}
