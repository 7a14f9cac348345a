/*
 * Ends the anti-interference test when a broadcast reports that the user left the screen.
 * onReceive checks the intent's "reason" extra and, for "homekey" or "recentapps", logs the
 * interruption, shows a short toast and finishes the controller. Any other reason, or no extra, is
 * ignored.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.oplus.engineercamera.R;

import app.log.Logger;

class HomeKeyReceiver extends BroadcastReceiver {

    /**
     * Owner of the test; it supplies the toast text and is finished on interruption.
     */
    final CameraAntiInterferenceController controller;

    HomeKeyReceiver(CameraAntiInterferenceController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("homekey".equals(intent.getStringExtra("reason"))
                || "recentapps".equals(intent.getStringExtra("reason"))) {
            // "homekey": HOME pressed.
            // "recentapps": recent apps requested.

            Logger.e("CameraAntiInterferenceController", "onReceive, press the home or menu button, "
                    + "the test is interrupted, so finish, "
                    + "reason: " + intent.getStringExtra("reason"));
            // The tip text comes from the controller's resources, while the toast is shown with
            // the context the broadcast was delivered to.
            Resources res = controller.getResources();
            String msg = res.getString(R.string.camera_test_interrupt_exit_tip);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            controller.finish();
        }
    }
}
