/*
 * Bound service that returns an AgingStateCallbackStub as its binder and keeps a
 * RemoteCallbackList. The list exists from onCreate until onDestroy, which kills it and clears the
 * field. createStateHolder returns a new DetectResult(0) on every call.
 */
package com.oplus.engineercamera.autoaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import app.aidl.CameraDetectServiceStub;
import app.aidl.DetectResult;

public class CameraAgingStateService extends Service {
    /**
     * Package-private and null outside the span between onCreate and onDestroy.
     */
    RemoteCallbackList callbacks = null;
    private CameraDetectServiceStub binder = new AgingStateCallbackStub(this);

    final DetectResult createStateHolder() {
        return new DetectResult(0);
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void onCreate() {
        super.onCreate();
        this.callbacks = new RemoteCallbackList();
    }

    public void onDestroy() {
        super.onDestroy();
        this.callbacks.kill();
        this.callbacks = null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
