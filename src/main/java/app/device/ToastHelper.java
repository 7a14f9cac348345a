/*
 * Shows toasts while dropping quick repeats of the same message.
 */
package app.device;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    private static String lastMessage;
    private static long lastToastTime;
    private static int toastIntervalMs = 2000;

    /**
     * A repeat within 2000 ms of the last shown toast is skipped: shown at 0, skipped at 1500,
     * shown at 2100.
     */
    public static void showToast(Context context, String message, int duration) {

        if (!message.equals(lastMessage) || System.currentTimeMillis() - lastToastTime > toastIntervalMs) {
            Toast.makeText(context,message,duration).show();
            lastToastTime = System.currentTimeMillis();
        }

        lastMessage = message;
    }
}
