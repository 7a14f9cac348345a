/*
 * Connects the fragment to the camera detection service. On connect it stores the service
 * interface on the fragment, registers the fragment's detect listener and starts detection. On
 * disconnect it unregisters that listener and, if the activity is still alive, hides the loading
 * layout on the UI thread.
 */
package com.oplus.engineercamera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.aidl.CameraDetectServiceStub;
import app.log.Logger;

class VerifyServiceConnection implements ServiceConnection {
    private static final String TAG = "CameraStateVerifyFragment";

    VerifyServiceConnection(CameraStateVerifyFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.i(TAG, "onServiceConnected");
        // asInterface may yield null, in which case registration and detection are skipped.
        mFragment.stateVerifyHelper = CameraDetectServiceStub.asInterface(service);
        if (mFragment.stateVerifyHelper != null)
            try {
                // Registering before startDetect means results from this detection run reach the
                // listener.
                mFragment.stateVerifyHelper.registerCallback(mFragment.detectListener);
                mFragment.stateVerifyHelper.startDetect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.i(TAG, "onServiceDisconnected");
        if (mFragment.stateVerifyHelper != null)
            try {
                mFragment.stateVerifyHelper.unregisterCallback(mFragment.detectListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        // Remote exceptions are only printed; the loading layout is still hidden afterwards.
        final Activity activity = mFragment.getActivity();
        if (activity == null || activity.isDestroyed())
            return;
        activity.runOnUiThread(new ConnectionHideViewTask(this));
    }

    final CameraStateVerifyFragment mFragment;
}
