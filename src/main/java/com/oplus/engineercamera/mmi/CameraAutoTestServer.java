/*
 * Bound service that gives every client the same CameraAutoTestCommandHandler binder and keeps a
 * RemoteCallbackList of AutoTestCallback for the life of the service; a start request only returns
 * START_NOT_STICKY.
 */
package com.oplus.engineercamera.mmi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import app.ipc.AutoTestCallback;
import app.ipc.AutoTestCommandStub;

public class CameraAutoTestServer extends Service {
    static final String TAG = CameraAutoTestServer.class.getSimpleName();
    private final AutoTestCommandStub binder = new CameraAutoTestCommandHandler(this);
    /**
     * Null until onCreate and again after onDestroy, while the binder exists from construction, so
     * the binder can outlive this list.
     */
    RemoteCallbackList<AutoTestCallback> callbackList = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callbackList = new RemoteCallbackList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // kill() unregisters every callback and stops the list accepting new ones.
        callbackList.kill();
        callbackList = null;
        super.onDestroy();
    }
}
