/*
 * Handles the result of a password check that guards an OIS test screen. On success it starts the
 * preference's intent as a new task, marking it as the third-camera test when the owning screen's
 * flag is set. On failure it only logs.
 */
package com.oplus.engineercamera.oistest;

import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import app.util2.VerifyCallback;

class CameraOisTestPasswordCallback implements VerifyCallback{
    final CameraOisTest cameraTest;
    final Preference preference;

    CameraOisTestPasswordCallback(CameraOisTest cameraOisTest, Preference preference) {
        this.cameraTest = cameraOisTest;
        this.preference = preference;
    }

    @Override
    public void onVerified(boolean passed) {
        if (passed) {
            Intent intent = this.preference.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra is only added when thirdCameraOis is true, so the started test gets no
            // extra at all in the normal case.
            if (this.cameraTest.thirdCameraOis) {
                intent.putExtra("isThirdCameraOisTest", true);
            }
            this.cameraTest.startActivity(intent);
            return;
        }
        Log.i("CameraOisTest", "wrong passwd");
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onCancel() {

    }
}
