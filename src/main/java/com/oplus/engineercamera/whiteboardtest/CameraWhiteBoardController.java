/*
 * Shows the whiteboard test menu: the activity sets its layout and picks its title from the ITS
 * raw support flag in CameraConfig. The nested preference fragment reads the same flag to choose
 * which of two preference XML files to load. It then drops the entries for the second rear, third
 * rear, fourth rear and second front cameras whose support flags are false. Whenever a non-null
 * screen is set on the fragment, it walks the whole preference tree and turns off reserved icon
 * space for each preference.
 */
package com.oplus.engineercamera.whiteboardtest;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.oplus.engineercamera.R;

import app.log.Logger;

import app.config.CameraConfig;

public class CameraWhiteBoardController extends AppCompatActivity {
    private static final String TAG = "CameraWhiteBoardController";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whiteboard_test);
        // The same key also picks the preference XML in onCreatePreferences, so the title and the
        // loaded test list follow one flag.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.its.whiteboard.raw.support")) {
            Logger.info(TAG, "onCreate, whiteboard test is ITS");
            setTitle(R.string.whiteboard_its_test);
        } else {
            Logger.info(TAG, "onCreate, whiteboard test not ITS");
            setTitle(R.string.whiteboard_test);
        }
    }

    /**
     * Each optional entry uses its support-flag key as its preference key, so one string both
     * tests support and finds the entry to remove.
     */
    public static class CameraWhiteBoardTestFragment extends PreferenceFragmentCompat {
        /**
         * Applies setIconSpaceReserved(false) to this preference and then, depth first, to every child of each
         * nested group.
         */
        private void setAllPreferenceSpaceReserved(Preference preference) {
            preference.setIconSpaceReserved(false);
            if (preference instanceof PreferenceGroup) {
                for (int i = 0; i < ((PreferenceGroup) preference).getPreferenceCount(); i++) {
                    setAllPreferenceSpaceReserved(((PreferenceGroup) preference).getPreference(i));
                }
            }
        }


        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            // The four keys looked up below must exist in whichever file is loaded here, because
            // findPreference returns null for a key it cannot find.
            addPreferencesFromResource(CameraConfig.getBoolean("com.oplus.engineercamera.configure.its.whiteboard.raw.support") ? R.xml.camera_whiteboard_its_test : R.xml.camera_whiteboard_not_its_test);
            // Each optional camera entry is keyed by its own support flag; when that flag is
            // false, the entry is passed to removePreference on the root screen.
            if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.back.camera.support")) {
                // Example: if only the second back camera flag is false, just that entry is
                // removed and the other three stay.
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.second.back.camera.support"));
            }
            if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.camera.support")) {
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.third.rear.camera.support"));
            }
            if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.fourth.rear.camera.support")) {
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.fourth.rear.camera.support"));
            }
            if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.front.camera.support")) {
                getPreferenceScreen().removePreference(findPreference("com.oplus.engineercamera.configure.second.front.camera.support"));
            }
        }

        /**
         * Overridden so any screen installed on this fragment, whether from XML or set directly,
         * is walked once to clear icon space.
         */
        @Override
        public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
            super.setPreferenceScreen(preferenceScreen);
            // A null screen still reaches super, but the walk is skipped because there is no tree
            // to visit.
            if (preferenceScreen != null) {
                setAllPreferenceSpaceReserved(preferenceScreen);
            }
        }
    }
}
