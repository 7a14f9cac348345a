package camera.engineer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.config.CameraConfig;

import com.oplus.engineercamera.R;

import java.util.Iterator;
import java.util.Map;

/**
 * Aging test screen. Entries whose ".support" key is disabled in the camera configuration are
 * hidden once the XML has been inflated.
 */
public class AgingTestFragment extends PreferenceFragment {
  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    addPreferencesFromResource(R.xml.camera_aging_test);
    // This must follow inflation, because findPreference sees no entries before it.
    removeUnsupportedPreferences();
  }

  private void removePreference(String paramString) {
    Preference localPreference = findPreference(paramString);
    // A configuration key with no matching entry on this screen gives null and is skipped.
    if (localPreference != null)
      getPreferenceScreen().removePreference(localPreference);
  }

  // Drops every ".support" preference whose feature is disabled in the configuration.
  private void removeUnsupportedPreferences() {
    Iterator localIterator = CameraConfig.getStore().getConfigMap().entrySet().iterator();
    while (true) {
      if (!localIterator.hasNext())
        return;
      String str = (String)((Map.Entry)localIterator.next()).getKey();
      if ((str.contains(".support")) && (!CameraConfig.getBoolean(str)))
        removePreference(str);
    }
  }
}
