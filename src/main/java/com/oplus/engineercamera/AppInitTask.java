/*
 * Performs application startup as a Runnable, in order: camera configuration, then environment
 * setup from the application's base context, then extern function initialization, with a debug log
 * before and after.
 */
package com.oplus.engineercamera;

import com.oplus.engineercamera.utils.ExternFunction;

import app.config.CameraConfig;
import environment.AppEnvironment;
import app.log.Logger;

class AppInitTask implements Runnable {
    private static final String TAG = "EngineerCameraApplication";

    AppInitTask(EngineerCameraApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        Logger.debug(TAG, "attachBaseContext, init start");
        // The outcome of ensuring the configuration is initialized is handed to the application as
        // its warning state.
        application.initConfigWarning(CameraConfig.ensureInitialized());
        AppEnvironment.init(application.baseContext);
        ExternFunction.initialize();
        Logger.debug(TAG, "attachBaseContext, init end");
    }

    final EngineerCameraApplication application;
}
