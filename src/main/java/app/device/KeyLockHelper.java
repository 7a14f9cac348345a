/*
 * Tracks which processes hold a key lock and broadcasts the resulting mode. setKeyLockMode updates
 * a static map from process name to mode, then applyKeyLockMode sends a permission-guarded
 * broadcast only when the mode differs from the last one sent. That last mode is kept in
 * currentLockMode, which starts at 0.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class KeyLockHelper {

    private static Map lockModes = new HashMap();
    private static int currentLockMode;

    private static void applyKeyLockMode(Context context, int mode) {
        if (mode != currentLockMode) {

            Intent intent = new Intent("com.oplus.intent.action.KEY_LOCK_MODE");
            intent.putExtra("KeyLockMode", mode);
            intent.putExtra("ProcessName", context.getPackageName());
            context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
            currentLockMode = mode;
        }
    }

    /**
     * Mode 0 releases the caller's lock, modes 2 and 3 record it, and any other value is only
     * logged. For example, A sets 3 and 3 is broadcast, then B sets 2 and 2 is broadcast. When A
     * sets 0, {B:2} remains, and since A is absent the default 2 equals the current mode, so
     * nothing is sent. When B sets 0, the map is empty and 0 is broadcast.
     */
    public static void setKeyLockMode(String processName, Context context, int mode) {
        if (TextUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }
        if (mode == 0 || mode == 2 || mode == 3) {
            if (mode == 0) {
                lockModes.remove(processName);
            } else {
                lockModes.put(processName, Integer.valueOf(mode));
            }
            Iterator iterator = lockModes.entrySet().iterator();
            StringBuilder stringBuilder = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry item = (Map.Entry) iterator.next();
                stringBuilder.append("[").append(String.format(Locale.US, "%s : %d", item.getKey(), item.getValue())).append("]");
            }
            if (stringBuilder.length() > 0) {
                Log.d("KeyLockModeHelper", "setKeyLockMode, Key still lock by : " + stringBuilder);
            }
            if (!lockModes.isEmpty()) {
                applyKeyLockMode(context, ((Integer) lockModes.getOrDefault(processName, Integer.valueOf(2))).intValue());
                return;
            } else {
                applyKeyLockMode(context, 0);
                return;
            }
        }
        Log.e("KeyLockModeHelper", "setKeyLockMode, not support other key lock mode here");
    }
}
