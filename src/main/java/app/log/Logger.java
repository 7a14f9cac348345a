/*
 * Static wrappers over android.util.Log with no filtering or formatting of their own: several
 * names share each level, so verbose/v, debug/d, info/i/log/keyInfo/c, warn/warning/w and the
 * error names differ only in name and in whether a Throwable is passed on.
 */
package app.log;

import android.util.Log;

/**
 * The app's one logger: every level name the code uses writes the tag and message to
 * android.util.Log at that level.
 */
public final class Logger {
    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Writes at info level, the same as info and i.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void keyInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * The only warning overload that passes a Throwable; its stack trace goes into the log after
     * msg.
     */
    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * exception, logException, errorWithException and errorWithThrowable all match the
     * three-argument error and e.
     */
    public static void exception(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void errorWithException(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
