/*
 * Started service that watches two directory trees with RecursiveFileObserver from onCreate until
 * onDestroy. It offers no binding, since onBind returns null, and it ignores start intents.
 */
package com.oplus.engineercamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.Logger;
import camera.engineer.RecursiveFileObserver;
import com.oplus.engineercamera.mmitest.CameraMmiTest;

public class FileObserverService extends Service {
    private static final String TAG = "FileObserverService";

    private RecursiveFileObserver whiteboardFileObserver = null;
    private RecursiveFileObserver sfrFileObserver = null;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // CameraMmiTest.outputDir is read once, when the service is created.
        whiteboardFileObserver = new RecursiveFileObserver(this, CameraMmiTest.outputDir);
        whiteboardFileObserver.startWatching();

        sfrFileObserver = new RecursiveFileObserver(this, "/sdcard/camera_sfr/");
        sfrFileObserver.startWatching();

        Logger.debug(TAG, "onCreate, mMyFileObserver sfr file: /sdcard/camera_sfr/, mMyFileObserver WhiteBoard file: " + CameraMmiTest.outputDir);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both observers that onCreate started.
        whiteboardFileObserver.stopWatching();
        sfrFileObserver.stopWatching();
        Logger.debug(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        // Repeated starts do not add observers, because those are made only in onCreate.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
}
