/*
 * Screen that shows the anti-interference controller layout. While it exists, it listens for
 * close-system-dialogs broadcasts through a HomeKeyReceiver bound to this activity. The receiver
 * is registered in onCreate and unregistered in onDestroy, so its registration lasts exactly as
 * long as the activity.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oplus.engineercamera.R;

public class CameraAntiInterferenceController extends AppCompatActivity {
    private final BroadcastReceiver closeDialogReceiver = new HomeKeyReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.camera_anti_interference_controller);

        if (closeDialogReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, for
            // example when the home key is pressed.
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeDialogReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (closeDialogReceiver != null) {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // so this relies on the registration made in onCreate.
            unregisterReceiver(closeDialogReceiver);
        }
    }

}
