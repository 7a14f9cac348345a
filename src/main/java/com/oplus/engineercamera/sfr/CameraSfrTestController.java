/*
 * Shows the SFR test activity, titled by whether the ITS auto-focus algorithm flag is set. The
 * nested fragment reads the same flag to choose between the ITS and non-ITS preference XML. In the
 * non-ITS case it removes the zoom and macro entries whose flags are off. In both cases it then
 * removes entries for unsupported extra cameras. Icon space is cleared on every inflated
 * preference.
 */
package com.oplus.engineercamera.sfr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.oplus.engineercamera.R;

import app.log.Logger;

import app.config.CameraConfig;

public class CameraSfrTestController extends AppCompatActivity {
    /**
     * Tag passed to Logger for this activity's messages.
     */
    private static final String TAG = "CameraSfrTestController";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfr_test);
        // The fragment reads this same key again, so the title and the chosen preference list
        // agree only while CameraConfig returns the same value for both reads.
        boolean is_sfr_its_test = CameraConfig.getBoolean("com.oplus.engineercamera.configure.its.af.auto.algo.support");
        if (is_sfr_its_test) {
            Logger.info(TAG, "onCreate, sfr test is ITS");
            setTitle(R.string.sfr_its_test);
        } else {
            Logger.info(TAG, "onCreate, sfr test not ITS");
            setTitle(R.string.sfr_test);
        }
    }

    /**
     * Public and static so the framework can recreate it by class name.
     */
    public static class CameraSfrTestFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            boolean is_sfr_its_test = CameraConfig.getBoolean("com.oplus.engineercamera.configure.its.af.auto.algo.support");
            if (is_sfr_its_test) {
                // The ITS list gets none of the zoom or macro removals below; only the per-camera
                // removals after the branch apply to it.
                addPreferencesFromResource(R.xml.camera_sfr_its_test);
            } else {
                addPreferencesFromResource(R.xml.camera_sfr_not_its_test);
                // The config flag string is also the preference key, so both must change together;
                // the entry is removed when the flag is false.
                boolean third_rear_twelve_mtf_enable = CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.camera.sfr.zoom.second.support");
                if (!third_rear_twelve_mtf_enable) {
                    getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.third.rear.camera.sfr.zoom.second.support"));
                }

                boolean front_camera_sfr_macro_distance = CameraConfig.getBoolean("com.oplus.engineercamera.configure.front.camera.sfr.macro.support");
                if (!front_camera_sfr_macro_distance) {
                    getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.front.camera.sfr.macro.support"));
                }
            }

            // These removals run for both XML variants and look up keys in whichever screen was
            // inflated.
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
         * Called with the inflated screen by addPreferencesFromResource, so the icon-space walk
         * covers the whole tree, including entries removed afterwards.
         */
        @Override
        public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
            super.setPreferenceScreen(preferenceScreen);
            if (preferenceScreen != null) {
                setAllPreferenceSpaceReserved(preferenceScreen);
            }
        }

        /**
         * Walks nested groups depth-first and calls setIconSpaceReserved(false) on every preference, including the
         * groups themselves.
         */
        private void setAllPreferenceSpaceReserved(Preference preference) {
            // Depth-first: clears the node's own icon space, then recurses into each child of a
            // group.
            preference.setIconSpaceReserved(false);
            if (preference instanceof PreferenceGroup) {
                for (int i = 0; i < ((PreferenceGroup) preference).getPreferenceCount(); i++) {
                    setAllPreferenceSpaceReserved(((PreferenceGroup) preference).getPreference(i));
                }
            }
        }
    }
}
