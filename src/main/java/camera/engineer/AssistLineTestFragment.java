/*
 * Shows the assist-line test screen from XML and removes the entries whose ".support" flag is
 * false in the camera configuration. Removal must follow loading, since entries are found by key
 * in the loaded screen. Resuming adds nothing to the base behaviour.
 */
package camera.engineer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.config.CameraConfig;

import com.oplus.engineercamera.R;

import java.util.Iterator;
import java.util.Map;

public class AssistLineTestFragment extends PreferenceFragment {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.camera_assist_line_test);
    removeUnsupportedPreferences();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Looks the entry up by key and does nothing if it is absent, for example when the XML never
   * declared that key.
   */
  private void removePreference(String key) {
    Preference preference = findPreference(key);
    if (preference != null)
      getPreferenceScreen().removePreference(preference);
  }

  // Drops every ".support" preference whose feature is disabled in the configuration.
  private void removeUnsupportedPreferences() {
    Iterator iterator = CameraConfig.getStore().getConfigMap().entrySet().iterator();
    while (true) {
      if (!iterator.hasNext())
        return;
      String key = (String)((Map.Entry)iterator.next()).getKey();
      // The configuration key is also used as the preference key. A false flag removes the entry
      // with that key, and a true flag leaves it in place.
      if ((key.contains(".support")) && (!CameraConfig.getBoolean(key)))
        removePreference(key);
    }
  }
}
