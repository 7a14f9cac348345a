/*
 * Application class that stores the base context in attachBaseContext and starts AppInitTask on
 * the thread pool, so that task can overlap with onCreate. onCreate then uses the stored context
 * to fetch system services, initialize Camera2Characteristics and register AppLifecycleCallbacks.
 * The helper methods log memory, start a CallingPackageLogger thread, or post a config-corruption
 * warning to the main thread.
 */
package com.oplus.engineercamera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorPrivacyManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.Locale;

import app.camera.Camera2Characteristics;
import app.config.ConfigDataBase;
import app.log.Logger;
import app.util2.WarningMessageFloatView;
import camera.engineer.ThreadPoolManager;

public class EngineerCameraApplication extends Application {
    private static final String TAG = "EngineerCameraApplication";

    ConditionVariable mConditionVar = new ConditionVariable();
    ActivityManager activityManager = null;
    SensorPrivacyManager sensorPrivacyManager = null;
    Context baseContext = null;

    /**
     * Takes the text from the last '@' in toString and prefixes the simple class name, so
     * "com.x.Foo@1a2b" becomes "Foo@1a2b". With no '@', substring(-1) throws and the plain
     * toString is returned.
     */
    final String getActivityTitle(Activity activity) {
        String activityInfo = activity.toString();

        try {
            activityInfo = activityInfo.substring(activityInfo.lastIndexOf(64));
            activityInfo = String.format(Locale.US, "%s%s", activity.getClass().getSimpleName(), activityInfo);
            return activityInfo;
        } catch (Exception e) {
            return activityInfo;
        }
    }

    private void showWarningDialog(String tip) {
        // Built on the application context, so it needs no activity. It is reached through the
        // main-looper post below.
        WarningMessageFloatView floatView = new WarningMessageFloatView(getApplicationContext());
        floatView.setTitle(getString(R.string.config_file_corrupted_tip));
        floatView.setContent(tip);
        floatView.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Logger.debug(TAG, "attachBaseContext");
        // Stored here because Android calls attachBaseContext before onCreate, which reads this
        // field.
        this.baseContext = base;
        ThreadPoolManager.getInstance().execute(new AppInitTask(this), "init application thread");
    }

    public void initConfigWarning(int corruptionResult) {
        Logger.debug(TAG, "initConfigWarningMessage");
        String tip = null;

        // Only results 1 and 2 produce a warning; any other value shows nothing. Result 2 lists
        // the product file on a second line.
        if (1 == corruptionResult || 2 == corruptionResult) {
            // Result 2 yields this fixed path, a newline, and then ConfigDataBase.configDir
            // followed by engineer_camera_config.
            tip = "/sdcard/engineer_camera_config/engineer_camera_config";
        }
        if (2 == corruptionResult) {
            tip += "\n" + ConfigDataBase.configDir + "engineer_camera_config";
        }

        if (tip != null) {
            // A separate copy is needed because tip is reassigned, and the lambda can only capture
            // an effectively final variable.
            String messageFinal = tip;
            // Posting to the main looper creates the view on the UI thread whatever thread called
            // this method.
            new Handler(Looper.getMainLooper()).post(() -> showWarningDialog(messageFinal));
        }
    }

    public void startMemoryMonitor(Activity activity) {
        (new Thread(new CallingPackageLogger(this, activity))).start();
    }

    public void printMemoryInfo() {
        String s = "";
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // activityManager is set in onCreate, so calling this earlier throws NullPointerException.
        // For example, 3,500,000,000 bytes becomes 3337 MB, then 3.2588, which prints as "3.26G".
        this.activityManager.getMemoryInfo(memoryInfo);
        // megabytes are truncated to whole numbers before converting to gigabytes
        s = s + ", availMem: " + String.format("%.2f", new Object[]{memoryInfo.availMem / 1024L / 1024L / 1024.0F}) + "G";
        int mPid = Process.myPid();
        String temp1 = s + ", pid: " + mPid;
        Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(new int[]{mPid});
        // getTotalPss is in kilobytes; integer division by 1024 truncates to whole megabytes.
        // Index 0 is the only pid requested.
        temp1 = temp1 + ", totalPss: " + memInfos[0].getTotalPss() / 1024 + "M";
        temp1 = temp1 + ", totalUss: " + memInfos[0].getTotalUss() / 1024 + "M";
        Logger.debug(TAG, "printMemoryInfo" + temp1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.debug(TAG, "onConfigurationChanged, newConfig: " + newConfig.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Left null below Android S.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sensorPrivacyManager = this.baseContext.getSystemService(SensorPrivacyManager.class);
        }

        Camera2Characteristics.initialize(this.baseContext);

        KeyguardManager keyguardManager = (KeyguardManager) this.baseContext.getSystemService("keyguard");
        this.activityManager = (ActivityManager) this.baseContext.getSystemService("activity");
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks(this));
    }

}
