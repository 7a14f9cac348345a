/*
 * Shows the state-verify layout and finishes when an EXIT broadcast arrives while the activity is
 * resumed. The receiver is registered in onResume and unregistered in onPause, so EXIT broadcasts
 * sent while it is paused are not received.
 */
package com.oplus.engineercamera.stateverify;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.oplus.engineercamera.R;

import app.log.Logger;

public class CameraStateVerifyActivity extends Activity {
    private ExitReceiver exitReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_state_verify_activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
    }

    private void registerMmiReceiver() {
        Logger.info("CameraStateVerifyActivity", "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        // A new receiver is created on every resume; onPause drops it again.
        exitReceiver = new ExitReceiver(this);
        registerReceiver(exitReceiver, intentFilter);
    }

    public void unregisterMmiReceiver() {
        Logger.info("CameraStateVerifyActivity", "unregisterMmiRegister");
        // The null check makes a repeated call a no-op, since unregisterReceiver throws for a
        // receiver that is not registered.
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }
}
