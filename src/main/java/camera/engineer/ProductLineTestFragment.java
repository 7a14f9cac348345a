/*
 * Shows the production-line test list from XML, hides entries that the camera configuration
 * switches off, and on every resume gives each remaining entry a result byte. onResume gets one
 * byte array from ExternFunction.getProductLineTestFlag. It picks each entry's byte by the index
 * of a TestItem or TestType constant and passes it to setImageOptionValue. The flash calibration
 * entry instead gets a value combined by getFlashCalibrationState. Entries removed in onCreate are
 * skipped, because findPreference no longer returns them.
 */
package camera.engineer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import app.config.CameraConfig;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.ImageOptionPreference;
import com.oplus.engineercamera.utils.ExternFunction;

import app.type.TestItem;
import app.type.TestType;

import java.util.Iterator;
import java.util.Map;

import app.log.Logger;

public class ProductLineTestFragment extends PreferenceFragment {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.camera_product_line_test);
    removeUnsupportedPreferences();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The array is read again on every resume, not once in onCreate, so the values shown follow
    // the latest flags each time the screen returns. A null array leaves every entry as it was.
    byte[] testFlags = ExternFunction.getProductLineTestFlag();
    if (testFlags != null)
    {
      // Every index used below must lie inside testFlags. An index past the end throws
      // ArrayIndexOutOfBoundsException.
      setImageOptionValue("com.oplus.engineercamera.configure.dual.calibrate.support", testFlags[TestItem.DUAL_CAMERA_CALIBRATION.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.dual.verificate.support", testFlags[TestItem.DUAL_CAMERA_VERIFICATION.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.tof.calibrate.support", testFlags[TestItem.TOF_TRI_CALIBRATION.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.tof.verificate.support", testFlags[TestItem.TOF_TRI_VERIFICATION.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.flash.light.front.support", testFlags[TestItem.CAMERA_FRONT_FLASH_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.laser.focus.support", testFlags[TestItem.CAMERA_LASER_FOCUS_TEST.getIndex()]);
      // This entry does not take one byte directly. Its value also depends on the second rear
      // flash configuration flag.
      setImageOptionValue("com.oplus.engineercamera.configure.flash.light.calibrate.support", getFlashCalibrationState(testFlags));
      setImageOptionValue("com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support", testFlags[TestItem.CAMERA_REAR_MICROSCOPE_FLASH_CALIBRATE_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.rear.single.flash.light.support", testFlags[TestItem.CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.pdaf.calibrate.support", testFlags[TestItem.CAMERA_PDAF_CALIBRATE_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.ae.sync.support", testFlags[TestItem.CAMERA_AE_SYNC.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.microscope.autotest.support", testFlags[TestItem.CAMERA_MICROSCOPE_AUTO_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.microscope.test.support", testFlags[TestItem.MICROSCOPE_RESOLUTION_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.microscope.particle.detect.support", testFlags[TestItem.MICROSCOPE_PARTICLE_DETECT.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.microscope.whiteboard.support", testFlags[TestItem.MICROSCOPE_WHITEBOARD_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.explorercamera.producttest.support", testFlags[TestItem.EXPLORER_CAMERA_PRODUCT_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.macro.single.flash.light.support", testFlags[TestItem.MACRO_SINGLE_FLASH_TEST.getIndex()]);
      // From here on, the indexes come from TestType constants instead of TestItem, but they read
      // the same array.
      setImageOptionValue("com.oplus.engineercamera.configure.camera.awb.calibration.test.support", testFlags[TestType.CAMERA_AWB_CALIBRATION_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.flash.environment.check.support", testFlags[TestType.FLASHLIGHT_ENVIRONMENT_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.laser.calibrate.test.support", testFlags[TestType.LASER_CALIBRATE_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.laser.distance.test.support", testFlags[TestType.LASER_DISTANCE_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.cellular.wifi.antiinterference.support", testFlags[TestType.CELLULAR_WIFI_ANTI_INTERFERENCE_TEST.getIndex()]);
      setImageOptionValue("com.oplus.engineercamera.configure.antiinterference.support", testFlags[TestType.ANTI_INTERFERENCE_TEST.getIndex()]);
    }
  }

  // With a second rear flash, the rear flash state only counts when the wide flash calibration also passed.
  private byte getFlashCalibrationState(byte[] testFlags) {
    // A null array yields 2, the same value returned when the wide flash check fails.
    if (testFlags == null) {
      Logger.error("CameraProductLineTestFragment", "getFlashCalibrationState, buff is null, so return");
      return 2;
    }
    // The rear flash byte is the result unless the second-flash rule below overrides it.
    byte rearFlashState = testFlags[TestItem.CAMERA_REAR_FLASH_CALIBRATE_TEST.getIndex()];
    // Example: with the flag on and a rear byte of 1, a wide byte of 1 returns 1 and a wide byte
    // of 0 returns 2. With the flag off, the wide byte is never read and the rear byte is returned
    // unchanged.
    if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support")) {
      if (1 != testFlags[TestItem.CAMERA_REAR_WIDE_FLASH_CALIBRATE_TEST.getIndex()]) {
        return 2;
      }
    }
    return rearFlashState;
  }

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
      {
        return;
      }
      Map.Entry entry = (Map.Entry)iterator.next();
      String key = (String)entry.getKey();
      // A configuration key that names no entry on this screen is ignored by removePreference.
      if ((key.contains(".support")) && (!CameraConfig.getBoolean(key)))
      {
        removePreference(key);
      }
    }
  }

  /**
   * Does nothing when the key has no entry, such as one removed as unsupported. The instanceof
   * test also rejects null and any entry that is not an ImageOptionPreference.
   */
  private void setImageOptionValue(String key, byte value) {
    Preference preference = findPreference(key);
    if ((preference instanceof ImageOptionPreference))
      ((ImageOptionPreference)preference).setOptionValue(value);
  }
}
