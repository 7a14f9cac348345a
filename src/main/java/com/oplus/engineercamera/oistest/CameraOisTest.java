/*
 * Shows the OIS test menu from a preference resource and launches the chosen test. The still
 * calibration entry is gated behind a verify dialog, whose callback gets the clicked preference.
 * Other entries start the preference's own intent in a new task. When this menu was opened with
 * the TELE_OIS action, those intents get a third-camera extra, and the main SR action is switched
 * to its tele variant.
 */
package com.oplus.engineercamera.oistest;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.oplus.engineercamera.R;

import app.log.Logger;

import app.util2.VerifyDialog;

public class CameraOisTest extends PreferenceActivity {

    boolean thirdCameraOis = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.camera_ois_test);
        Intent intent = getIntent();
        // Any other action, or none, leaves the menu in main-camera mode.
        if ("com.oplus.engineercamera.action.CameraOisTest.TELE_OIS".equals(intent.getAction())) {
            thirdCameraOis = true;
        }
        Logger.info("CameraOisTest", "onCreate, mbThirdCameraOisTest: " + thirdCameraOis);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if ("camera_ois_still_calibration".equals(preference.getKey())) {
            // The callback receives both this activity and the preference, so the launch after
            // verification is left to it.
            VerifyDialog verifyDialog = new VerifyDialog(this, "6776");
            verifyDialog.setTitle(getString(R.string.device_calibration_warning));
            verifyDialog.show(new CameraOisTestPasswordCallback(this, preference));
        } else {
            Intent intent = preference.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (thirdCameraOis) {
                intent.putExtra("isThirdCameraOisTest", true);
                // Only the main SR action is rewritten; CameraOisSuppressionRatioTest picks its
                // camera from the action, not from the extra added above.
                if ("com.oplus.engineercamera.action.CameraOisSuppressionRatioTest.MAIN_OIS_SR".equals(intent.getAction())) {
                    intent.setAction("com.oplus.engineercamera.action.CameraOisSuppressionRatioTest.TELE_OIS_SR");
                }
            }

            startActivity(intent);
        }

        // Returning true marks every click as handled here, including the gated one.
        return true;
    }
}
