/*
 * Shows the defocus-test activity. Its nested fragment inflates the camera_defocus_test preference
 * list and removes the entries for cameras the configuration marks unsupported. When the screen is
 * set, every preference in the inflated tree has its icon space cleared, so items line up without
 * a left icon gap.
 */
package com.oplus.engineercamera.sfr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.oplus.engineercamera.R;

import app.config.CameraConfig;

public class CameraDefocusController extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defocus_test);
    }

    /**
     * Public and static so the framework can recreate the fragment by class name without an outer
     * activity instance.
     */
    public static class CameraDefocusTestFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflation must come first: before it, getPreferenceScreen() has no entries for
            // findPreference to look up. In androidx this call also passes the inflated screen to
            // setPreferenceScreen, so the icon-space walk runs here, before any removals.
            addPreferencesFromResource(R.xml.camera_defocus_test);

            // Each string here is both the config flag and the preference key, so renaming one
            // means renaming the other. The entry is passed to removePreference only when its flag is false.
            boolean second_rear_camera_enable = CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.back.camera.support");
            if (!second_rear_camera_enable) {
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.second.back.camera.support"));
            }
            boolean third_rear_camera_enable = CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.camera.support");
            if (!third_rear_camera_enable) {
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.third.rear.camera.support"));
            }
            boolean fourth_rear_camera_enable = CameraConfig.getBoolean("com.oplus.engineercamera.configure.fourth.rear.camera.support");
            if (!fourth_rear_camera_enable) {
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.fourth.rear.camera.support"));
            }
            boolean second_front_camera_enable = CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.front.camera.support");
            if (!second_front_camera_enable) {
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.second.front.camera.support"));
            }
        }

        /**
         * Runs whenever a screen is installed, including from addPreferencesFromResource, so every
         * inflated preference is processed without separate calls.
         */
        @Override
        public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
            super.setPreferenceScreen(preferenceScreen);
            // Skips the walk when the screen is cleared to null, since the recursive method
            // dereferences its argument right away.
            if (preferenceScreen != null) {
                setAllPreferenceSpaceReserved(preferenceScreen);
            }
        }

        /**
         * Walks nested groups depth-first and calls setIconSpaceReserved(false) on every preference, including the
         * groups themselves.
         */
        private void setAllPreferenceSpaceReserved(Preference preference) {
            // Handles the node itself before its children, so groups and leaves are both covered.
            preference.setIconSpaceReserved(false);
            if (preference instanceof PreferenceGroup) {
                for (int i = 0; i < ((PreferenceGroup) preference).getPreferenceCount(); i++) {
                    setAllPreferenceSpaceReserved(((PreferenceGroup) preference).getPreference(i));
                }
            }
        }
    }
}
