/*
 * Logs which app launched an activity: it derives a package name from the activity's referrer,
 * finds the first running process with that exact name to get its pid and uid, and logs all three,
 * leaving pid and uid at -1 when no process matches.
 */
package com.oplus.engineercamera;

import android.app.Activity;
import android.app.ActivityManager;

import java.util.List;

import app.log.Logger;

class CallingPackageLogger implements Runnable {
    private static final String TAG = "EngineerCameraApplication";

    CallingPackageLogger(EngineerCameraApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.getReferrer() != null) {
            String callingActivity = this.activity.getReferrer().toString();
            String callingPackage = callingActivity.substring(callingActivity.indexOf("/") + 2);
            int callingPid = -1;
            int callingUid = -1;
            // The running process list may be null, in which case pid and uid stay -1.
            List<ActivityManager.RunningAppProcessInfo> processes = application.activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.processName.equals(callingPackage)) {
                        callingPid = process.pid;
                        callingUid = process.uid;
                        break;
                    }
                }
            }
            Logger.debug(TAG, "printActivityCalling, callingUid: " + callingUid + ", callingPid: " + callingPid + ", callingPackage: "
                    + callingPackage);
        }
    }

    final EngineerCameraApplication application;

    final Activity activity;
}
