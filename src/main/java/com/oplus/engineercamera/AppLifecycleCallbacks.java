/*
 * Activity lifecycle callbacks that log every transition with the title the application gives for
 * the activity. Creation also sets up each new activity's window, starts the application's memory
 * monitor for it and, on newer platforms, asks the sensor privacy manager to show its use dialog
 * for sensor codes 2 and 1 when privacy is enabled for them. Destruction prints the application's
 * memory info. The application instance is shared by every callback for titles, the monitor and
 * the privacy manager.
 */
package com.oplus.engineercamera;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import app.log.Logger;

class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "EngineerCameraApplication";

    AppLifecycleCallbacks(EngineerCameraApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug(TAG, (new StringBuilder()).append("onActivityCreated, activity info: ").append(application.getActivityTitle(activity)).toString());
        // Every activity of the app shows over the lock screen, turns the screen on and keeps it
        // on.
        activity.setShowWhenLocked(true);
        activity.setTurnScreenOn(true);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The memory monitor is started once for each created activity, not once for the whole
        // application.
        application.startMemoryMonitor(activity);
        // An exception from the sensor privacy calls is logged and swallowed, so activity creation
        // still completes.
        try {
            // Below API level 31 the sensor privacy check is skipped entirely.
            if (Build.VERSION.SDK_INT >= 31) {
                // The two sensor codes are checked independently, so both dialogs are requested
                // when privacy is on for both.
                if (application.sensorPrivacyManager.isSensorPrivacyEnabled(2)) {
                    application.sensorPrivacyManager.showSensorUseDialog(2);
                }
                if (application.sensorPrivacyManager.isSensorPrivacyEnabled(1)) {
                    application.sensorPrivacyManager.showSensorUseDialog(1);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG,
                    (new StringBuilder()).append("onActivityCreated, showSensorUseDialog Exception: ").append(e.getMessage()).toString());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug(TAG, (new StringBuilder()).append("onActivityDestroyed, activity info: ").append(application.getActivityTitle(activity)).toString());
        // Memory info is printed after each activity destruction, matching the monitor started at
        // creation.
        application.printMemoryInfo();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug(TAG, (new StringBuilder()).append("onActivityPaused, activity info: ").append(application.getActivityTitle(activity)).toString());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(TAG, (new StringBuilder()).append("onActivityResumed, activity info: ").append(application.getActivityTitle(activity)).toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug(TAG, (new StringBuilder()).append("onActivitySaveInstanceState, activity info: ").append(application.getActivityTitle(activity)).toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(TAG, (new StringBuilder()).append("onActivityStarted, activity info: ").append(application.getActivityTitle(activity)).toString());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(TAG, (new StringBuilder()).append("onActivityStopped, activity info: ").append(application.getActivityTitle(activity)).toString());
    }

    /**
     * Back-reference used for activity titles, the memory monitor and the sensor privacy manager.
     */
    final EngineerCameraApplication application;
}
