/*
 * Band-init callback for a service restart. It logs and opens the test's pending lock. Unlike
 * InitCompleteListener it starts no item, and it ignores the session, device list and maps it
 * receives.
 */
package com.oplus.engineercamera.antiinterferencetest;

import java.util.ArrayList;
import java.util.HashMap;

import rf.BandInitListener;
import app.log.Logger;
import rfservice.CameraTestSession;

class RestartCompleteListener implements BandInitListener {

    final CameraAntiInterferenceTest test;

    RestartCompleteListener(CameraAntiInterferenceTest test) {
        this.test = test;
    }

    @Override
    public void onInitCompleted(CameraTestSession session,
            ArrayList deviceList, HashMap map, HashMap devicesMap) {
        Logger.i("CameraAntiInterferenceTest", "onInitCompleted, restart service completed");
        test.pendingLock.open();
    }
}
