/*
 * Band-init listener for CellularFragment: on completion it opens the fragment's
 * conditionVariable, releasing any start task blocked on it, and, if no test is running, starts
 * the current item with the current TX value.
 */
package com.oplus.engineercamera.antiinterferencetest;

import java.util.ArrayList;
import java.util.HashMap;

import rf.BandInitListener;
import rfservice.CameraTestSession;

class CellularFragmentCallback implements BandInitListener {
    final CellularFragment fragment;

    CellularFragmentCallback(CellularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInitCompleted(CameraTestSession session, ArrayList list, HashMap map, HashMap map2) {
        this.fragment.conditionVariable.open();
        if (!this.fragment.testRunning) {
            this.fragment.startNextItem(this.fragment.currentItemIndex, this.fragment.currentTxValue);
        }
    }
}
