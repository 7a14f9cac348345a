/*
 * Click handler for the floating recording overlay. It starts CameraInterferenceTest from the
 * application context with FLAG_ACTIVITY_BROUGHT_TO_FRONT set, so tapping the overlay returns to
 * the test screen.
 */
package com.oplus.engineercamera.interferencetest;

import android.content.Intent;
import android.view.View;

import app.log.Logger;

class AddViewClickListener implements View.OnClickListener {
    final CameraInterferenceTest activity;

    AddViewClickListener(CameraInterferenceTest activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger.d("CameraInterferenceTest", "addView, onClick");
        Intent intent = new Intent(activity.getApplicationContext(), CameraInterferenceTest.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        activity.startActivity(intent);
    }
}
