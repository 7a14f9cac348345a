/*
 * Receives camera detection callbacks and moves them onto the fragment's activity UI thread: a
 * result becomes a BooleanArrayTask carrying the result's flags, and an error becomes a
 * HideViewTask.
 */
package com.oplus.engineercamera;

import android.app.Activity;

import app.aidl.CameraDetectCallbackStub;
import app.aidl.DetectResult;
import app.log.Logger;

class StateVerifyCallback extends CameraDetectCallbackStub {
    private static final String TAG = "CameraStateVerifyFragment";

    StateVerifyCallback(CameraStateVerifyFragment fragment) {
        mFragment = fragment;
    }
    
    @Override
    public void onDetectResult(DetectResult result) {
        Logger.debug(TAG, "detectDone");
        final Activity activity = mFragment.getActivity();
        // Null or empty results are dropped, as is any result arriving when the activity is
        // missing or destroyed, so nothing is posted to a dead UI.
        if (result == null || result.isEmpty() || activity == null || activity.isDestroyed()) {
            return;
        }
        final boolean[] resultFlags = result.getFlags();
        activity.runOnUiThread(new BooleanArrayTask(this, resultFlags));
    }
    
    @Override
    public void onDetectError(String result) {
        Logger.e(TAG, "detectError, result: " + result);
        final Activity activity = mFragment.getActivity();
        // Errors are still logged even when the activity is gone; only the UI update is skipped.
        if (activity != null && !activity.isDestroyed()) {
            activity.runOnUiThread(new HideViewTask(this));
        }
    }
    
    final CameraStateVerifyFragment mFragment;
}
