/*
 * Builds a calibration verification screen from a preference XML, hides entries that the device
 * configuration disables, and fills in summaries that list which calibration files exist under the
 * vendor persist partition. onCreate loads the XML, prunes entries, then runs
 * checkStateVerifyFiles once. onCreateView shows a loading overlay and binds the detection service
 * through serviceConnection. applyCalibrationResults takes a boolean array, marks each surviving
 * entry as passed or failed, and then hides the overlay. onDestroyView unbinds the service, so the
 * binding follows the view's lifetime rather than the fragment's.
 */
package com.oplus.engineercamera;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oplus.engineercamera.stateverify.CameraDetectService;
import com.oplus.engineercamera.ui.ImageOptionPreference;

import java.util.HashMap;
import java.util.Map;

import app.aidl.CameraDetectCallback;
import app.aidl.ICameraDetectService;
import app.calib.CameraStateVerifier;
import app.camera.Camera2Characteristics;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;

public class CameraStateVerifyFragment extends PreferenceFragment {
    ICameraDetectService stateVerifyHelper;
    /**
     * Stays null until onCreateView inflates the layout. applyCalibrationResults dereferences it
     * without a check, so results must only be applied while a view exists.
     */
    LinearLayout loadingLayout = null;
    /**
     * Scratch reference that each section of checkStateVerifyFiles reassigns to the entry whose
     * summary it is about to write. It carries nothing from one section to the next.
     */
    private ImageOptionPreference summaryPreference = null;
    /**
     * Created together with the fragment around this instance, so it already exists before the
     * service is bound. Package access lets other classes in this package reach it.
     */
    CameraDetectCallback detectListener = new StateVerifyCallback(this);

    /**
     * Maps one of six serial-number support keys to that camera's stored serial-number entry. It
     * returns true when the entry is absent or still holds the not-checked marker, because the
     * default passed to getString is that same marker. Any other key returns false, so onCreate
     * decides those keys on the .support test alone. Example: for the first front support key,
     * nothing saved under the first front information entry yields the marker, the result is true,
     * and the preference is removed.
     */
    private boolean isSerialNumberUnchecked(String key, SharedPreferences prefs) {
        String prefKey;
        switch (key) {
            case "com.oplus.engineercamera.configure.first.rear.serial.number.information.support":
                prefKey = "com.oplus.engineercamera.first.rear.serial.number.information";
                break;
            case "com.oplus.engineercamera.configure.second.rear.serial.number.information.support":
                prefKey = "com.oplus.engineercamera.second.rear.serial.number.information";
                break;
            case "com.oplus.engineercamera.configure.third.rear.serial.number.information.support":
                prefKey = "com.oplus.engineercamera.third.rear.serial.number.information";
                break;
            case "com.oplus.engineercamera.configure.fourth.rear.serial.number.information.support":
                prefKey = "com.oplus.engineercamera.fourth.rear.serial.number.information";
                break;
            case "com.oplus.engineercamera.configure.first.front.serial.number.information.support":
                prefKey = "com.oplus.engineercamera.first.front.serial.number.information";
                break;
            case "com.oplus.engineercamera.configure.second.front.serial.number.information.support":
                prefKey = "com.oplus.engineercamera.second.front.serial.number.information";
                break;
            default:
                return false;
        }
        // Calling equals on the literal rather than on the fetched value keeps the comparison free
        // of a null dereference, whatever getString hands back.
        return "serialNumberNotChecked".equals(prefs.getString(
                prefKey, "serialNumberNotChecked"));
    }
    /**
     * Registers the callback and starts detection on connect, and unregisters it on disconnect.
     */
    private ServiceConnection serviceConnection = new VerifyServiceConnection(this);

    /**
     * Turns one detection pass into pass or fail icons, reading each boolean at a fixed index and
     * writing it to a fixed key. The array must have exactly 49 entries. Any other length only
     * logs and leaves every icon as it was. Keys that onCreate removed are skipped quietly by
     * setPreferenceState, so one index layout serves every device configuration.
     */
    final void applyCalibrationResults(boolean[] results) {
        // Indices are positional. Inserting a check shifts every later index, so the length test
        // and each index below have to change together.
        if (results.length == 49) {
            setPreferenceState("com.oplus.engineercamera.configure.flash.light.calibrate.support", results[0]);
            setPreferenceState("camera_rear_dual_eeprom", results[1]);// rear dual eeprom
            setPreferenceState("camera_rear_dual_persist_stereoparam", results[2]);
            setPreferenceState("camera_front_dual_eeprom", results[3]);// front dual eeprom
            setPreferenceState("camera_front_dual_persist_stereoparam", results[4]);
            setPreferenceState("camera_rear_triple_mw_eeprom", results[5]);
            setPreferenceState("camera_rear_triple_mw_persist_stereoparam", results[6]);
            setPreferenceState("camera_rear_triple_mt_eeprom", results[7]);
            setPreferenceState("camera_rear_triple_mt_persist_stereoparam", results[8]);
            setPreferenceState("camera_ae_sync_master_verify", results[9]);// camera ae sync-master
            setPreferenceState("camera_ae_sync_wide_verify", results[10]);// camera ae sync-wide
            setPreferenceState("camera_ae_sync_tele_verify", results[11]);// camera ae sync-tele
            // Index 12 feeds both the classic and the new OIS still entries, whichever of them
            // onCreate left on the screen. Index 13 does the same for the third rear pair just
            // below.
            setPreferenceState("com.oplus.engineercamera.configure.rear.ois_still.support", results[12]);// ois still
            setPreferenceState("com.oplus.engineercamera.configure.ois.new.support", results[12]);// new ois still
            setPreferenceState("com.oplus.engineercamera.configure.third.rear.ois_still.support", results[13]);// third rear ois still
            setPreferenceState("com.oplus.engineercamera.configure.third.rear.camera.ois.new.support", results[13]);// third rear new ois still
            setPreferenceState("camera_laser_focus", results[14]);// camera laser focus support
            setPreferenceState("com.oplus.engineercamera.configure.check.sensor.total.number.support", results[15]);// camera sensor total number support
            setPreferenceState("com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support", results[16]);// camera second rear flash light calibrate support
            setPreferenceState("com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support", results[17]);// camera microscope flash light support
            setPreferenceState("camera_polaris_dual_persist_stereoparam", results[18]);

            setPreferenceState("camera_polaris_persist_cal_a_bin", results[19]); // cal_a.bin support
            setPreferenceState("camera_polaris_persist_cal_ab_bin", results[20]); // cal_ab.bin support
            setPreferenceState("com.oplus.engineercamera.configure.wpe.ut.support", results[21]); // wpe ut support

            // Camera info indices do not follow the listing order here: rear 22, front 23, second
            // rear 24, second front 25, third rear 26, fourth rear 27.
            setPreferenceState("com.oplus.engineercamera.configure.rear.camera.info.support", results[22]); // rear camera info support
            setPreferenceState("com.oplus.engineercamera.configure.second.rear.camera.info.support", results[24]); // second rear camera info support
            setPreferenceState("com.oplus.engineercamera.configure.third.rear.camera.info.support", results[26]); // third rear camera info support
            setPreferenceState("com.oplus.engineercamera.configure.fourth.rear.camera.info.support", results[27]); // fourth rear camera info support
            setPreferenceState("com.oplus.engineercamera.configure.front.camera.info.support", results[23]); // front camera info support
            setPreferenceState("com.oplus.engineercamera.configure.second.front.camera.info.support", results[25]); // second front camera info support

            // EEPROM checksum indices interleave the same way: rear 28, front 29, second rear 30,
            // third rear 31, fourth rear 32, second front 33.
            setPreferenceState("com.oplus.engineercamera.configure.rear.eeprom.checksum.support", results[28]); // rear EEPROM checksum support
            setPreferenceState("com.oplus.engineercamera.configure.second.rear.eeprom.checksum.support", results[30]); // second rear EEPROM checksum support
            setPreferenceState("com.oplus.engineercamera.configure.third.rear.eeprom.checksum.support", results[31]); // third rear EEPROM checksum support
            setPreferenceState("com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.support", results[32]); // fourth rear EEPROM checksum support
            setPreferenceState("com.oplus.engineercamera.configure.front.eeprom.checksum.support", results[29]); // front EEPROM checksum support
            setPreferenceState("com.oplus.engineercamera.configure.second.front.eeprom.checksum.support", results[33]); // second front EEPROM checksum support
            setPreferenceState("camera_arcsoft_rear_dual_persist_stereoparam", results[34]);
            setPreferenceState("camera_arcsoft_rear_triple_mw_persist_stereoparam", results[35]);
            setPreferenceState("camera_arcsoft_rear_triple_mt_persist_stereoparam", results[36]);
            setPreferenceState("camera_rear_efficiency_triple_mw_eeprom", results[37]);
            setPreferenceState("camera_rear_efficiency_triple_mw_persist_stereoparam", results[38]);
            setPreferenceState("camera_rear_efficiency_triple_mt_eeprom", results[39]);
            setPreferenceState("camera_rear_efficiency_triple_mt_persist_stereoparam", results[40]);
            // Indices 41 to 46 only show on entries that onCreate kept, meaning the serial-number
            // feature is enabled and the stored value is something other than the not-checked
            // marker.
            setPreferenceState("com.oplus.engineercamera.configure.first.rear.serial.number.information.support", results[41]); // first rear camera serial number support
            setPreferenceState("com.oplus.engineercamera.configure.second.rear.serial.number.information.support", results[42]); // second rear camera serial number support
            setPreferenceState("com.oplus.engineercamera.configure.third.rear.serial.number.information.support", results[43]); // third rear camera serial number support
            setPreferenceState("com.oplus.engineercamera.configure.fourth.rear.serial.number.information.support", results[44]); // fourth rear camera serial number support
            setPreferenceState("com.oplus.engineercamera.configure.first.front.serial.number.information.support", results[45]); // front camera serial number support
            setPreferenceState("com.oplus.engineercamera.configure.second.front.serial.number.information.support", results[46]); // second front camera serial number support
        } else {
            Logger.d("CameraStateVerifyFragment", "results index not match");
        }
        // Runs on both branches, so a length mismatch still releases the overlay instead of
        // leaving the screen blocked.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the entry from the top-level screen only when the key resolves. Unknown keys are
     * ignored, which lets onCreate pass every config key, including ones with no matching
     * preference.
     */
    private void removePreferenceByKey(String key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            getPreferenceScreen().removePreference(preference);
        }
    }

    /**
     * Writes option 1 for success and 2 for failure. A key that resolves to nothing, or to a
     * preference of another type, is skipped silently, because instanceof is false for null.
     * Callers therefore need not know which entries survived pruning.
     */
    private void setPreferenceState(String key, boolean state) {
        Preference preference = findPreference(key);
        if (preference instanceof ImageOptionPreference) {
            Logger.i("CameraStateVerifyFragment",
                    "setPreferenceState key: " + key + ", success: " + state);
            ((ImageOptionPreference) preference).setOptionValue(state ? 1 : 2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The XML must be loaded first, so that findPreference can resolve keys during pruning and
        // during summary filling.
        addPreferencesFromResource(R.xml.camera_state_verify_fragment);
        HashMap<String, Object> configMap = CameraConfig.getStore().getConfigMap();
        SharedPreferences prefs =
                CameraUtil.getSerialNumberPrefs(getContext().getApplicationContext());
        // Every key in the config map is visited, whether or not a preference carries it.
        for (Map.Entry<String, Object> entry : configMap.entrySet()) {
            String key = entry.getKey();
            // A serial-number entry goes when its flag is off or its serial number is still
            // unchecked. Any other entry goes only when its key contains .support and the flag
            // reads false.
            if ((key.contains(".support") && !CameraConfig.getBoolean(key))
                    || isSerialNumberUnchecked(key, prefs)) {
                removePreferenceByKey(key);
            }
        }
        // This entry is keyed camera_rear_dual_eeprom, which has no .support part and no
        // serial-number mapping, so the loop above never removes it. Its own flag is handled here
        // instead.
        removeRearDualEepromPreference();
        checkStateVerifyFiles();
    }

    /**
     * Takes the rear dual EEPROM entry out of the dual calibration category when writing dual
     * calibration to EEPROM is disabled. Removal goes through the category rather than the screen.
     * If either lookup returns null, for instance because the loop in onCreate already removed the
     * category, nothing happens.
     */
    private void removeRearDualEepromPreference() {
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.dual.calibrate.write.eeprom.support")) {
            PreferenceCategory preferenceCategory =
                    (PreferenceCategory) findPreference("com.oplus.engineercamera.configure.dual.calibrate.support");
            Preference preference = findPreference("camera_rear_dual_eeprom");
            if (preferenceCategory != null && preference != null) {
                preferenceCategory.removePreference(preference);
            }
        }
    }

    /**
     * Writes summaries for calibration entries, with one independent section per enabled config
     * flag. Each section resolves its entry, builds a display string in path, and sets it as the
     * summary. Two different tests are mixed: readVendorFile returning non-empty data decides
     * which files get listed, while isCalibrationFileExist decides whether a not-found message
     * replaces the list. It only touches preferences, so addPreferencesFromResource must already
     * have run.
     */
    public void checkStateVerifyFiles() {
        // Shared by every section below. Each section assigns it before reading it, except the
        // flash section, which relies on this initial null.
        String path = null;
        //FlashLightCalibrate
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.flash.light.calibrate.support")) {
            Logger.d("CameraStateVerifyFragment",
                    "stateVerifyCheckFile, rear main flash calibration result");
            summaryPreference =
                    (ImageOptionPreference) getPreferenceScreen().findPreference(
                            "com.oplus.engineercamera.configure.flash.light.calibrate.support");
            byte[] flashLightDual1BinData =
                    EngineerHalHelper.readVendorFile(
                            "/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin");
            byte[] flashLightDualBinData =
                    EngineerHalHelper.readVendorFile(
                            "/mnt/vendor/persist/camera/rear_camera_dual_led_calibration.bin");
            byte[] flashLightConCfgData =
                    EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/led_cal.cfg");
            // count is the number of files listed so far, so a separator goes in only before the
            // second and third entries. Example: dual1 empty, dual present, cfg present gives
            // count 1 with path set fresh, then count 2, so ", \n" is appended before the cfg
            // entry.
            int count = 0;
            if (flashLightDual1BinData != null && flashLightDual1BinData.length > 0) {
                count++;
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin";
            }
            if (flashLightDualBinData != null && flashLightDualBinData.length > 0) {
                count++;
                // A count above 1 means an earlier file was listed, so path is already non-null
                // when the separator is appended.
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_bin_path)
                            + "/mnt/vendor/persist/camera/rear_camera_dual_led_calibration.bin";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_bin_path)
                            + "/mnt/vendor/persist/camera/rear_camera_dual_led_calibration.bin";
                }
            }
            // The cfg file carries the file-path label instead of the bin-path label that the two
            // calibration bins use.
            if (flashLightConCfgData != null && flashLightConCfgData.length > 0) {
                count++;
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_file_path)
                            + "/mnt/vendor/persist/camera/led_cal.cfg";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_file_path)
                            + "/mnt/vendor/persist/camera/led_cal.cfg";
                }
            }
            // The not-found message is shown only when none of the three files exists. Otherwise
            // the list built above is used as it stands.
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_camera_dual_led_calibration.bin")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/led_cal.cfg")) {
                summaryPreference.setSummary(
                        getResources().getString(R.string.rear_main_flash_light_not_file));
            } else {
                summaryPreference.setSummary(path);
            }
        }
        //Microscope FlashLightCalibrate
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support")) {
            Logger.d("CameraStateVerifyFragment",
                    "stateVerifyCheckFile, microscope flash calibration result");
            summaryPreference =
                    (ImageOptionPreference) getPreferenceScreen().findPreference(
                            "com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support");
            // 19 is the camera type of the microscope camera
            int idx = Camera2Characteristics.findCameraIdByType(19);
            byte[] flashLightCalBinData3 =
                    EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_camera_3_dual_led_calibration.bin");
            byte[] flashLightCalBinData4 =
                    EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_camera_4_dual_led_calibration.bin");
            // File 3 is listed only when the microscope camera is the third rear camera. In every
            // other case, including a third rear camera whose file 3 reads empty, a non-empty file
            // 4 is listed. Example: idx equals the third rear id, file 3 empty, file 4 present, so
            // file 4 is listed.
            if (idx == Camera2Characteristics.getThirdRearCameraId() && flashLightCalBinData3 != null
                    && flashLightCalBinData3.length > 0) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_camera_3_dual_led_calibration.bin";
            } else if (flashLightCalBinData4 != null && flashLightCalBinData4.length > 0) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_camera_4_dual_led_calibration.bin";
            } else {
                path = null;
            }
            // When the microscope camera is the third rear camera and file 3 is missing, the
            // summary names file 3 as absent. For any other camera a missing file 4 is reported.
            if (idx == Camera2Characteristics.getThirdRearCameraId()
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_camera_3_dual_led_calibration.bin")) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_camera_3_dual_led_calibration.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
            } else if (idx != Camera2Characteristics.getThirdRearCameraId()
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_camera_4_dual_led_calibration.bin")) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_camera_4_dual_led_calibration.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
            }
            summaryPreference.setSummary(path);
        }
        //Arcsoft
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.single.cal.support")) {
            Logger.d("CameraStateVerifyFragment", "stateVerifyCheckFile, arcsoft single calibrate");
            summaryPreference =
                    (ImageOptionPreference) getPreferenceScreen().findPreference(
                            "camera_arcsoft_rear_dual_persist_stereoparam");
            byte[] arcsoftCalBinData3 =
                    EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin");
            byte[] arcsoftCalBinDataUw = EngineerHalHelper.readVendorFile(
                    "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin");
            // The message is chosen only when neither file exists. Otherwise path starts as null
            // before the reads below.
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin")) {
                path = getResources().getString(R.string.arcsoft_rear_check_persist_stereoparam_bin);
            } else {
                path = null;
            }
            if (arcsoftCalBinData3 != null && arcsoftCalBinData3.length > 0) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin";
            }
            // Tests for null rather than empty, so the ultra-wide output is listed only when the
            // stereoParams read returned null outright.
            if (arcsoftCalBinData3 == null && arcsoftCalBinDataUw != null && arcsoftCalBinDataUw.length > 0) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin";
            }
            summaryPreference.setSummary(path);
        }
        //OIS still common
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.ois_still.support")) {
            Logger.d("CameraStateVerifyFragment", "stateVerifyCheckFile, check ois still verify");
            summaryPreference =
                    (ImageOptionPreference) getPreferenceScreen().findPreference(
                            "com.oplus.engineercamera.configure.rear.ois_still.support");
            // Here isCalibrationFileExist both lists the files and decides the not-found message,
            // so path is non-null whenever any file exists. Example: only the two mas_calibration
            // files exist, so count goes 1 then 2 and the summary holds both entries joined by ",
            // \n".
            int count = 0;
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_main_gyro_offset.txt")) {
                count++;
                // Text files get the txt label and the bin result gets the bin label, so each
                // entry names its own file kind.
                path = getResources().getString(R.string.camera_state_verify_txt_path)
                        + "/mnt/vendor/persist/camera/cam_main_gyro_offset.txt";
            } else {
                path = null;
            }
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_ois_cal_result.bin")) {
                count++;
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_bin_path)
                            + "/mnt/vendor/persist/camera/cam_ois_cal_result.bin";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_bin_path)
                            + "/mnt/vendor/persist/camera/cam_ois_cal_result.bin";
                }
            }
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration.txt")) {
                count++;
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration.txt";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration.txt";
                }
            }
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration_bak.txt")) {
                count++;
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration_bak.txt";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration_bak.txt";
                }
            }
            // All four existence checks are repeated here to choose between the none-exist message
            // and the list.
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_main_gyro_offset.txt")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_ois_cal_result.bin")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration.txt")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration_bak.txt")) {
                summaryPreference.setSummary(
                        getResources().getString(R.string.check_camera_ois_still_none_exist_path));
            } else {
                summaryPreference.setSummary(path);
            }

        } else if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.new.support")) {
            Logger.d("CameraStateVerifyFragment", "stateVerifyCheckFile, check new ois still verify");
            summaryPreference =
                    (ImageOptionPreference) getPreferenceScreen().findPreference(
                            "com.oplus.engineercamera.configure.ois.new.support");
            int count = 0;
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_main_gyro_offset.txt")) {
                count++;
                path = getResources().getString(R.string.camera_state_verify_txt_path)
                        + "/mnt/vendor/persist/camera/cam_main_gyro_offset.txt";
            } else {
                path = null;
            }
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_ois_cal_result.bin")) {
                count++;
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_bin_path)
                            + "/mnt/vendor/persist/camera/cam_ois_cal_result.bin";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_bin_path)
                            + "/mnt/vendor/persist/camera/cam_ois_cal_result.bin";
                }
            }
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration.txt")) {
                count++;
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration.txt";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration.txt";
                }
            }
            if (CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration_bak.txt")) {
                count++;
                if (count > 1) {
                    path += ", \n";
                }
                if (path == null) {
                    path = getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration_bak.txt";
                } else {
                    path += getResources().getString(R.string.camera_state_verify_txt_path)
                            + "/mnt/vendor/persist/camera/mas_calibration_bak.txt";
                }
            }
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_main_gyro_offset.txt")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/cam_ois_cal_result.bin")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration.txt")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/mas_calibration_bak.txt")) {
                summaryPreference.setSummary(
                        getResources().getString(R.string.check_camera_ois_still_none_exist_path));
            } else {
                summaryPreference.setSummary(path);
            }
        }
        //Arcsoft
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.triple.single.cal.support")) {
            Logger.d("CameraStateVerifyFragment",
                    "stateVerifyCheckFile, check arcsoft triple single calibration");
            summaryPreference =
                    (ImageOptionPreference) getPreferenceScreen().findPreference(
                            "camera_arcsoft_rear_triple_mw_persist_stereoparam");
            // Looked up through the ImageOptionPreference cast but held as a plain Preference,
            // because only setSummary is called on it.
            Preference preference =
                    (ImageOptionPreference) getPreferenceScreen().findPreference(
                            "camera_arcsoft_rear_triple_mt_persist_stereoparam");
            //bin file
            byte[] rmwBinData =
                    EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/dual_calibration/rmwStereoParams.bin");
            byte[] rmwBinDataUw = EngineerHalHelper.readVendorFile(
                    "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin");
            byte[] rmtBinData =
                    EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/dual_calibration/rmtStereoParams.bin");
            byte[] rmtBinDataUw = EngineerHalHelper.readVendorFile(
                    "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_wt.bin");
            // Starts null and stays null when neither tele file gets listed and at least one of
            // them exists.
            String path2 = null;
            if (rmwBinData != null && rmwBinData.length > 0) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/dual_calibration/rmwStereoParams.bin";
            } else if (rmwBinData == null && rmwBinDataUw != null && rmwBinDataUw.length > 0) {
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin";
            } else {
                path = null;
            }
            // Runs after the selection above, so the not-found message overrides any listed wide
            // file.
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/dual_calibration/rmwStereoParams.bin")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin")) {
                path = getResources().getString(R.string.check_arcsoft_triple_mw_all_bin_path);
            }
            if (rmtBinData != null && rmtBinData.length > 0) {
                path2 = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/dual_calibration/rmtStereoParams.bin";
            } else if (rmtBinData == null && rmtBinDataUw != null && rmtBinDataUw.length > 0) {
                path2 = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_wt.bin";
            }
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/dual_calibration/rmtStereoParams.bin")
                    && !CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_wt.bin")) {
                path2 = getResources().getString(R.string.check_arcsoft_triple_mt_all_bin_path);
            }
            // Both summaries are written together at the end, after both pairs have been resolved.
            summaryPreference.setSummary(path);
            preference.setSummary(path2);
        }
        //Rear EEPROM Check
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.eeprom.checksum.support")) {
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_camera_eeprom_data.bin")) {
                Logger.e("CameraStateVerifyFragment",
                        "stateVerifyCheckFile, first rear eeprom bin is not exist!");
                summaryPreference =
                        (ImageOptionPreference) getPreferenceScreen().findPreference(
                                "com.oplus.engineercamera.configure.rear.eeprom.checksum.support");
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_camera_eeprom_data.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
                summaryPreference.setSummary(path);
            }
        }
        //Second Rear EEPROM Check
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.eeprom.checksum.support")) {
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_second_camera_eeprom_data.bin")) {
                Logger.e("CameraStateVerifyFragment",
                        "stateVerifyCheckFile, second rear eeprom bin is not exist!");
                summaryPreference =
                        (ImageOptionPreference) getPreferenceScreen().findPreference(
                                "com.oplus.engineercamera.configure.second.rear.eeprom.checksum.support");
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_second_camera_eeprom_data.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
                summaryPreference.setSummary(path);
            }
        }
        //Third Rear EEPROM Check
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.third.rear.eeprom.checksum.support")) {
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_third_camera_eeprom_data.bin")) {
                Logger.e("CameraStateVerifyFragment",
                        "stateVerifyCheckFile, third rear eeprom bin is not exist!");
                summaryPreference =
                        (ImageOptionPreference) getPreferenceScreen().findPreference(
                                "com.oplus.engineercamera.configure.third.rear.eeprom.checksum.support");
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_third_camera_eeprom_data.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
                summaryPreference.setSummary(path);
            }
        }
        //Fourth Rear EEPROM Check
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.support")) {
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/rear_fourth_camera_eeprom_data.bin")) {
                Logger.e("CameraStateVerifyFragment",
                        "stateVerifyCheckFile, fourth rear eeprom bin is not exist!");
                summaryPreference =
                        (ImageOptionPreference) getPreferenceScreen().findPreference(
                                "com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.support");
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/rear_fourth_camera_eeprom_data.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
                summaryPreference.setSummary(path);
            }
        }
        //Front EEPROM Check
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.front.eeprom.checksum.support")) {
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/front_camera_eeprom_data.bin")) {
                Logger.e("CameraStateVerifyFragment",
                        "stateVerifyCheckFile, first front eeprom bin is not exist!");
                summaryPreference =
                        (ImageOptionPreference) getPreferenceScreen().findPreference(
                                "com.oplus.engineercamera.configure.front.eeprom.checksum.support");
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/front_camera_eeprom_data.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
                summaryPreference.setSummary(path);
            }
        }
        //Second Front EEPROM Check
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.front.eeprom.checksum.support")) {
            if (!CameraStateVerifier.isCalibrationFileExist(
                    "/mnt/vendor/persist/camera/front_second_camera_eeprom_data.bin")) {
                Logger.e("CameraStateVerifyFragment",
                        "stateVerifyCheckFile, second front eeprom bin is not exist!");
                summaryPreference =
                        (ImageOptionPreference) getPreferenceScreen().findPreference(
                                "com.oplus.engineercamera.configure.second.front.eeprom.checksum.support");
                path = getResources().getString(R.string.camera_state_verify_bin_path)
                        + "/mnt/vendor/persist/camera/front_second_camera_eeprom_data.bin"
                        + getResources().getString(R.string.camera_file_path_not_exist);
                summaryPreference.setSummary(path);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overlay is made visible before binding, so it covers the screen until
        // applyCalibrationResults hides it.
        View view = inflater.inflate(R.layout.camera_state_verify_fragment, container, false);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        Context context = getContext();
        if (context != null) {
            // BIND_AUTO_CREATE creates the service if it is not already running. Binding is
            // skipped when no context is attached.
            Intent intent = new Intent(context, CameraDetectService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the bind in onCreateView, so a recreated view binds again rather than
        // stacking connections. It uses the same null-context guard.
        Context context = getContext();
        if (context != null) {
            context.unbindService(serviceConnection);
        }
        super.onDestroyView();
    }
}
