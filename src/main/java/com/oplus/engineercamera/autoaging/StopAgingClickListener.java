/*
 * Stops aging when the stop button is clicked and reports failure to a registered remote listener
 * whatever the results are. When no listener is set, the service stops itself; when one is set,
 * the service is not stopped here.
 */
package com.oplus.engineercamera.autoaging;

import android.os.RemoteException;
import android.view.View;

import app.log.Logger;

class StopAgingClickListener implements View.OnClickListener {
    final CameraBackgroundAgingService service;

    StopAgingClickListener(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("CameraBackgroundAgingService", "onClick, removeView");
        service.stopAging();
        if (service.remoteCallback != null) {
            try {
                service.remoteCallback.onAgingFailed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            service.stopSelf();
        }
    }
}
