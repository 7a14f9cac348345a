/*
 * Binder stub through which clients register callbacks and request the camera aging state.
 * startDetect notifies every registered callback using the list's begin and finish broadcast
 * calls. It builds the state holder once from CameraAgingStateService, reuses it for the remaining
 * callbacks, and sends either that result or an error string. Null callbacks are ignored on
 * register and unregister.
 */
package com.oplus.engineercamera.autoaging;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.aidl.CameraDetectCallback;
import app.aidl.CameraDetectServiceStub;
import app.aidl.DetectResult;

import app.log.Logger;

class AgingStateCallbackStub extends CameraDetectServiceStub {
    final CameraAgingStateService service;

    AgingStateCallbackStub(CameraAgingStateService cameraAgingStateService) {
        this.service = cameraAgingStateService;
    }

    @Override // app.aidl.CameraDetectServiceStub
    public void registerCallback(CameraDetectCallback cameraDetectCallback) {
        if (cameraDetectCallback != null) {
            service.callbacks.register(cameraDetectCallback);
        }
    }

    /**
     * synchronized keeps two broadcasts from overlapping, because a RemoteCallbackList allows only
     * one active broadcast at a time.
     */
    @Override // app.aidl.CameraDetectServiceStub
    public synchronized void startDetect() {
        DetectResult detectResult;
        RemoteCallbackList<CameraDetectCallback> remoteCallbackList = service.callbacks;
        // beginBroadcast returns the callback count and must be paired with finishBroadcast; items
        // are visited from the last index down to 0.
        int beginBroadcast = remoteCallbackList.beginBroadcast();
        DetectResult detectResult2 = null;
        while (beginBroadcast > 0) {
            // createStateHolder runs only for the first callback, so with zero callbacks no state
            // is built at all.
            if (detectResult2 == null) {
                detectResult = service.createStateHolder();
            } else {
                detectResult = detectResult2;
            }
            beginBroadcast--;
            CameraDetectCallback item = (CameraDetectCallback) service.callbacks.getBroadcastItem(beginBroadcast);
            try {
                // An empty result is reported to callbacks as an error rather than passed on.
                if (!detectResult.isEmpty()) {
                    item.onDetectResult(detectResult);
                } else {
                    item.onDetectError("get camera aging state failed");
                }
            } catch (RemoteException e) {
                // A callback that throws is logged and skipped, so the remaining callbacks are
                // still notified.
                Logger.error("CameraAgingStateService", "startDetect exception i: " + beginBroadcast, e);
            }
            detectResult2 = detectResult;
        }
        service.callbacks.finishBroadcast();
    }

    @Override // app.aidl.CameraDetectServiceStub
    public void unregisterCallback(CameraDetectCallback cameraDetectCallback) {
        if (cameraDetectCallback != null) {
            service.callbacks.unregister(cameraDetectCallback);
        }
    }
}
