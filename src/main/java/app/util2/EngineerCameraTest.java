/*
 * Keeps process-wide static state for an instrumented camera test: a flag read from a launch
 * intent and a listener that receives forwarded events. Both notify methods do nothing unless the
 * flag is true and a listener is registered.
 */
package app.util2;

import android.content.Intent;

import app.log.Logger;

public class EngineerCameraTest {
    public static boolean androidTest = false;
    public static EngineerCameraListener listener;

    public static void parseTestIntent(Intent intent) {
        try {
            androidTest = intent.getBooleanExtra("engineer_camera_test", false);
            Logger.info("EngineerCamera_AndroidTestHelper", "need to androidTest: " + androidTest);
        } catch (Exception e) {
            // A failure here, such as a null intent, is printed and leaves androidTest at its
            // previous value.
            e.printStackTrace();
        }
    }

    public static void notifyEvent(String moduleId, String action, int state, int eventId, String outputPath) {
        if (androidTest && listener != null) {
            listener.onCameraEvent(moduleId, action, state, eventId, outputPath);
        }
    }

    public static void notifyTestState(boolean isDestroy) {
        if (androidTest && listener != null) {
            listener.onTestStateChanged(isDestroy);
        }
    }
}
