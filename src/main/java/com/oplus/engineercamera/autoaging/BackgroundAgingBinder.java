/*
 * Binder exposed to clients of the background aging service; its methods read and change the
 * service's shared fields directly. The remote names map crosswise onto the service: startAging
 * resumes, stopAging pauses and prepareAging starts a run. finishAging tears everything down and
 * reports the outcome to the listener set through setAgingInfoListener.
 */
package com.oplus.engineercamera.autoaging;

import android.os.RemoteException;

import app.aging.AgingItemJson;
import app.aging.AutoAgingItemList;
import app.aidl.CameraAgingInfoListener;
import app.aidl.CameraAgingServiceStub;

import app.log.Logger;

class BackgroundAgingBinder extends CameraAgingServiceStub {
    final CameraBackgroundAgingService service;

    BackgroundAgingBinder(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override // app.aidl.CameraAgingServiceStub
    public String getReport() {
        // Writes the total duration, the cycle count and, when an item list parser exists, the
        // item settings into agingSetting before serialising it, so each call changes that shared
        // object.
        AgingItemJson.putTotalDuration(service.agingSetting, service.totalTime);
        AgingItemJson.putCycleTimes(service.agingSetting, service.repeatTimes);
        AutoAgingItemList items = service.itemList.getItemParser();
        if (items != null) {
            AgingItemJson.putItemsSetting(service.agingSetting, items.saveToJson());
        }
        return service.agingSetting.toString();
    }

    @Override // app.aidl.CameraAgingServiceStub
    public void setAgingInfoListener(CameraAgingInfoListener cameraAgingInfoListener) {
        service.remoteCallback = cameraAgingInfoListener;
    }

    @Override // app.aidl.CameraAgingServiceStub
    public String getSummary() {
        // The summary is built from the service's accumulated resultList on every call.
        return service.buildReport(service.resultList).toString();
    }

    @Override // app.aidl.CameraAgingServiceStub
    public boolean isAging() {
        return service.started;
    }

    @Override // app.aidl.CameraAgingServiceStub
    public void startAging() {
        service.resumeAging();
    }

    @Override // app.aidl.CameraAgingServiceStub
    public void stopAging() {
        service.pauseAging();
    }

    @Override // app.aidl.CameraAgingServiceStub
    public void prepareAging() {
        service.startAging();
    }

    @Override // app.aidl.CameraAgingServiceStub
    public void finishAging() {
        Logger.debug("CameraBackgroundAgingService", "stopAging");
        service.agingState = 2;
        // Unlike the countdown's finish, this path first clears all pending handler messages, so
        // no scheduled picture, recording or test-end step runs after teardown.
        service.handler.removeCallbacksAndMessages(null);
        service.stopAging();
        if (service.remoteCallback != null) {
            try {
                if (service.allPassed()) {
                    service.remoteCallback.onAgingStopped();
                } else {
                    service.remoteCallback.onAgingFailed();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // stopSelf runs even when a listener is registered, after the listener has been told pass
        // or fail according to allPassed.
        service.stopSelf();
    }
}
