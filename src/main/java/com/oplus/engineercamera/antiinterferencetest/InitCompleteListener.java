/*
 * Callback for when band initialisation completes. It opens the test's pending lock so anything
 * waiting on it can go on, then posts a StartTestRunnable to the UI thread to start the current
 * item.
 */
package com.oplus.engineercamera.antiinterferencetest;

import java.util.ArrayList;
import java.util.HashMap;

import rf.BandInitListener;
import rfservice.CameraTestSession;

class InitCompleteListener implements BandInitListener {

    final CameraAntiInterferenceTest test;

    InitCompleteListener(CameraAntiInterferenceTest test) {
        this.test = test;
    }

    @Override
    public void onInitCompleted(CameraTestSession session,
            ArrayList deviceList, HashMap map, HashMap devicesMap) {
        test.pendingLock.open();
        // start the next test item on the UI thread
        test.runOnUiThread(new StartTestRunnable(this));
    }
}
