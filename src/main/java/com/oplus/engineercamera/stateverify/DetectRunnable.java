/*
 * Runs one detection pass on a background thread for every callback registered with the service.
 * It takes a snapshot of the callback list under service.lock, which DetectServiceStub's register
 * and unregister also use. For each callback it polls collectVerifyResults up to 45 times, one
 * second apart, until flag 15 is set. It then reports the last result, or an error if that result
 * is empty.
 */
package com.oplus.engineercamera.stateverify;

import android.os.RemoteException;

import app.aidl.CameraDetectCallback;
import app.aidl.DetectResult;
import app.log.Logger;

class DetectRunnable implements Runnable {

    final DetectServiceStub binder;

    DetectRunnable(DetectServiceStub binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        Logger.debug("CameraDetectService", "startDetect, run");
        int count;
        CameraDetectCallback[] callbacks;
        DetectResult result = null;
        synchronized (binder.service.lock) {
            if (binder.service.callbackList == null) {
                Logger.error("CameraDetectService", "startDetect, mCameraDetectCallback is null!");
                return;
            }
            // beginBroadcast fixes the callbacks for this run; they are copied and finishBroadcast
            // is called at once, both under the lock, so runs may overlap.
            count = binder.service.callbackList.beginBroadcast();
            callbacks = new CameraDetectCallback[count];
            for (int i = 0; i < count; i++) {
                callbacks[i] = binder.service.callbackList.getBroadcastItem(i);
            }
            binder.service.callbackList.finishBroadcast();
        }
        // count is decremented before indexing, so callbacks are served from last to first. Each
        // callback gets its own polling loop, so each one can add about 45 seconds of waiting.
        while (count > 0) {
            // 增加重转逻辑及截断保护
            for (int detectNumber = 0; detectNumber < 45; detectNumber++) {
                result = binder.service.collectVerifyResults();
                // Flag index 15 ends the retries early. If it is never set, the result from the
                // 45th attempt is still reported. getFlags must have at least 16 entries.
                if (result.getFlags()[15]) {
                    Logger.debug("CameraDetectService", "startDetect, check sensor number success");
                    break;
                }
                try {
                    Thread.sleep(1000L);
                    Logger.debug("CameraDetectService", "startDetect, wait 1000ms to try again");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug("CameraDetectService", "startDetect, retryTime: " + (detectNumber + 1));
            }
            count--;
            CameraDetectCallback callback;
            synchronized (binder.service.lock) {
                // If the service cleared callbackList meanwhile, the remaining callbacks in the
                // snapshot get no report.
                if (binder.service.callbackList == null) {
                    Logger.error("CameraDetectService", "startDetect, mCameraDetectCallback is null!");
                    return;
                }
                callback = callbacks[count];
            }
            // report detect result to callback
            try {
                if (callback != null) {
                    if (!result.isEmpty()) {
                        callback.onDetectResult(result);
                    } else {
                        callback.onDetectError("get camera verify state failed");
                    }
                } else {
                    Logger.error("CameraDetectService", "callback is null");
                }
            } catch (RemoteException e) {
                Logger.exception("CameraDetectService", "startDetect exception i: " + count, e);
            }
        }
        synchronized (binder.service.lock) {
            if (binder.service.callbackList != null) {
                Logger.debug("CameraDetectService", "startDetect, run end");
            } else
                Logger.error("CameraDetectService", "startDetect, mCameraDetectCallback is null!");
        }
    }
}
