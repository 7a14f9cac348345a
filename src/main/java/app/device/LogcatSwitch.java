/*
 * Starts or stops log capture by sending the same broadcast to one fixed package; the only
 * difference is the enable extra, 1 to start and 0 to stop. Only receivers holding the named
 * permission get it.
 */
package app.device;

import android.content.Context;
import android.content.Intent;

public class LogcatSwitch {
    public static void startLogcat(Context context) {
        Intent intent = new Intent("oplus.intent.action.StartOrStopLogcat");
        intent.setPackage("com.oplus.logkit");
        intent.putExtra("enable", 1);
        intent.putExtra("newType", "other");
        context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }

    public static void stopLogcat(Context context) {
        Intent intent = new Intent("oplus.intent.action.StartOrStopLogcat");
        intent.setPackage("com.oplus.logkit");
        intent.putExtra("enable", 0);
        intent.putExtra("newType", "other");
        context.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
    }
}
