/*
 * Binder stub of the detect service. register and unregister change the service's callbackList
 * under service.lock, and startDetect starts a new DetectRunnable thread on each call, so several
 * passes can run at once.
 */
package com.oplus.engineercamera.stateverify;

import app.aidl.CameraDetectCallback;
import app.aidl.CameraDetectServiceStub;
import app.camera.Camera2Characteristics;
import app.log.Logger;

class DetectServiceStub extends CameraDetectServiceStub {
    final CameraDetectService service;

    DetectServiceStub(CameraDetectService service) {
        this.service = service;
    }

    @Override
    public void unregisterCallback(CameraDetectCallback callback) {
        Logger.debug("CameraDetectService", "unregisterCallback");
        synchronized (service.lock) {
            // A null callback or a null list is ignored without any error.
            if (callback != null && service.callbackList != null)
                service.callbackList.unregister(callback);
        }
    }

    @Override
    public void registerCallback(CameraDetectCallback callback) {
        Logger.debug("CameraDetectService", "registerCallback");
        // Camera characteristics are initialized on the first registration that finds zero
        // physical camera IDs.
        if (Camera2Characteristics.getAllPhysicalIdCount() == 0) {
            Camera2Characteristics.initialize(service);
        }

        synchronized (service.lock) {
            if (callback != null && service.callbackList != null)
                service.callbackList.register(callback);
        }
    }

    @Override
    public void startDetect() {
        Logger.debug("CameraDetectService", "startDetect");
        new Thread(new DetectRunnable(this)).start();
    }
}
