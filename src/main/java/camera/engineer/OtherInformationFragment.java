/*
 * Shows a read-only information screen. Entries from XML are first pruned by the camera
 * configuration, then the build-time and platform entries get their summaries. setStringSummary
 * sets a summary by key; when the entry is missing it logs an error instead of failing.
 */
package camera.engineer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.config.CameraConfig;

import com.oplus.engineercamera.R;

import java.util.Iterator;
import java.util.Map;

import app.log.Logger;

public class OtherInformationFragment extends PreferenceFragment {
  private void removePreference(String key) {
    Preference preference = findPreference(key);
    if (preference != null)
      getPreferenceScreen().removePreference(preference);
  }

  // Drops every ".support" preference whose feature is disabled in the configuration.
  private void removeUnsupportedPreferences() {
    // A ".support" key whose flag is false removes the entry with that same key. Keys not on this
    // screen are skipped by removePreference.
    Iterator iterator = CameraConfig.getStore().getConfigMap().entrySet().iterator();
    while (true) {
      if (!iterator.hasNext())
        return;
      String key = (String)((Map.Entry)iterator.next()).getKey();
      if ((key.contains(".support")) && (!CameraConfig.getBoolean(key)))
        removePreference(key);
    }
  }

  private void setStringSummary(String key, String summary) {
    Logger.debug("CameraOtherInformationFragment", new StringBuilder().append("setStringSummary, preference: ").append(key).append(", value: ").append(summary).toString());
    Preference preference = findPreference(key);
    if (preference != null) {
      preference.setSummary(summary);
      return;
    }
    Logger.error("CameraOtherInformationFragment", "setStringSummary, can not find the preference");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.camera_other_information);
    // Pruning runs before the summaries are written, so a summary aimed at a removed entry only
    // produces the error log.
    removeUnsupportedPreferences();
    // The build time is a fixed string in the code, not read at run time.
    setStringSummary("build_time", "2023/06/20 21:52:52");
    // The platform flag picks one of two labels. The early return keeps the second label from
    // overwriting the first.
    if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.platform.mtk.support")) {
      setStringSummary("platform", "MTK");
      return;
    }
    setStringSummary("platform", "QCOM");
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
