/*
 * Each test begins as a fresh process and opens the launcher screen through Host, which agrees to
 * the statement and allows the permissions. It then checks tabs, rows and the icon state that each
 * row stores in default shared preferences. Files that the screen reads are written into the
 * persist and sdcard folders before the screen opens. Changes to the map from
 * CameraConfig.getStore() are undone in finally blocks, because Host.newProcess does not clear
 * that map.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import app.camera.CameraPermissionHelper;
import app.config.CameraConfig;
import app.config.ConfigDataBase;
import app.util2.CameraUtil;
import app.type.TestItem;
import environment.AppEnvironment;
import camera.engineer.OtherInformationFragment;
import camera.engineer.ProductLineTestFragment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainScreenTest {
    /**
     * Prefix of the config keys; each feature key in these tests is K plus a feature name, such as
     * K + "ois.support".
     */
    private static final String K = "com.oplus.engineercamera.configure.";

    @Before
    public void setUp() throws Exception {
        // Empties the phone's folders and static helpers, so a file or dialog from one test never
        // reaches the next.
        Host.newProcess();
        // After this call, binding CameraDetectService from the app delivers its binder as the
        // system would.
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
    }

    /**
     * Writes a file into the camera folder of the persist partition, creating the folder first;
     * Files.write replaces a file of the same name.
     */
    static void persist(String name, byte[] data) throws Exception {
        File file = new File("/mnt/vendor/persist/camera/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /**
     * Opens the launcher, agrees to the statement and allows the permissions.
     */
    static Activity openMainScreen() throws Exception {
        // Only the activity is returned; tests that must pause and resume the main screen use
        // openMainScreenController.
        return openMainScreenController().get();
    }

    static ActivityController<? extends Activity> openMainScreenController() throws Exception {
        // Resolves the launcher intent of this package instead of naming a class, so the activity
        // that the manifest declares as launcher is the one that starts.
        ActivityController<? extends Activity> controller = Host.start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app().getPackageName()));
        // The statement dialog shows first, and agreeing leads to the permission request answered
        // next; with no dialog shown, tapDialogButton returns false and nothing happens.
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A request that is already answered, or no request at all, makes this return false
        // without touching the screen.
        Host.allowRequestedPermissions(controller);
        return controller;
    }

    private static Preference row(Activity main, int tab, String key) {
        // Each tab's fragment is tagged with its position, so tab 3 is found under "3"; a tag with
        // no fragment makes the next line call findPreference on null and throw.
        Fragment fragment = main.getFragmentManager().findFragmentByTag(String.valueOf(tab));
        // Returns null when the screen removed the row.
        return ((PreferenceFragment) fragment).findPreference(key);
    }

    static int shownIcon(String key) {
        // Returns 0 while no state has been stored; in these tests a passing check stores 1 and a
        // failing one stores 2.
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt(key, 0);
    }

    @Test
    public void startOpensSixTabsOnTheProductLine() throws Exception {
        Activity main = openMainScreen();
        assertTrue(CameraPermissionHelper.hasAllPermissions(main));
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        // The pager opens on index 1, the product-line tab, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.camera_product_line_fragment), pager.getAdapter().getPageTitle(1));
        assertTrue(main.getFragmentManager().findFragmentByTag("1") instanceof ProductLineTestFragment);
        assertTrue(main.getFragmentManager().findFragmentByTag("5") instanceof OtherInformationFragment);
        // The platform row on the last tab reports QCOM here.
        assertEquals("QCOM", row(main, 5, "platform").getSummary());
    }

    @Test
    public void decliningTheStatementFinishes() throws Exception {
        // Started by class instead of through openMainScreen, so the statement can be declined
        // before any permission is asked.
        Activity main = Host.start(new Intent(Host.app(), EngineerCameraMain.class)).get();
        assertTrue(Host.tapDialogButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
        // Declining leads to no permission request at all.
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aLaunchAfterDecliningAsksAgainOnItsOwnScreen() throws Exception {
        ActivityController<? extends Activity> declined = Host.start(new Intent(Host.app(), EngineerCameraMain.class));
        Host.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The declined screen is torn down fully, so the next launch shows its own statement and
        // request.
        declined.pause().stop().destroy();
        assertTrue(CameraPermissionHelper.hasAllPermissions(openMainScreen()));
    }

    @Test
    public void permanentlyDeniedPermissionShowsTheWarning() throws Exception {
        Activity main = Host.start(new Intent(Host.app(), EngineerCameraMain.class)).get();
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        // No rationale for CAMERA, together with the denied result below (-1, PERMISSION_DENIED),
        // is what a permanent denial looks like.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The result is delivered by hand, because Host.allowRequestedPermissions only ever
        // allows.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {-1});
        Host.idle();
        assertTrue(Host.screenText().contains(main.getString(R.string.camera_runtime_camera)));
        // The screen stays open behind the warning instead of finishing.
        assertFalse(main.isFinishing());
    }

    @Test
    public void stateVerifyRowFollowsTheCalibrationFile() throws Exception {
        // The calibration file is sized as CameraUtil.getLedCalibrationBinSize() reports and is
        // written before the screen opens.
        persist("rear_camera_dual_led_calibration.bin", new byte[CameraUtil.getLedCalibrationBinSize()]);
        Activity main = openMainScreen();
        String key = K + "flash.light.calibrate.support";
        // The icon is stored after the screen opens, so the test waits until it is set (ten
        // seconds at most) before reading it.
        Host.waitFor(() -> shownIcon(key) != 0);
        assertEquals(1, shownIcon(key));
        assertTrue(row(main, 3, key).getSummary().toString()
                .contains("/mnt/vendor/persist/camera/rear_camera_dual_led_calibration.bin"));
        // The AE sync bins are missing, so their rows fail.
        Host.waitFor(() -> shownIcon("camera_ae_sync_master_verify") != 0);
        assertEquals(2, shownIcon("camera_ae_sync_master_verify"));
    }

    @Test
    public void unsupportedRowsAreRemoved() throws Exception {
        // The live config map is changed, so the main screen opened below sees the new value.
        HashMap<String, Object> config = CameraConfig.getStore().getConfigMap();
        // put returns the earlier value, or null if the key was absent; putting null back then
        // leaves the key mapped to null rather than removed.
        Object old = config.put(K + "flash.light.calibrate.support", "0");
        try {
            Activity main = openMainScreen();
            assertNull(row(main, 3, K + "flash.light.calibrate.support"));
            // Only the switched-off row goes; another row on the same tab stays.
            assertNotNull(row(main, 3, K + "ae.sync.support"));
            // Rows of a default-off feature are gone too.
            assertNull(row(main, 5, K + "rear.camera.info.support"));
        } finally {
            config.put(K + "flash.light.calibrate.support", old);
        }
    }

    @Test
    public void sensorInformationRowOpensItsScreenThoughAStateVerifyRowSharesItsKey() throws Exception {
        persist("Rear_camera_info.bin", "SensorName: rear main\n".getBytes());
        HashMap<String, Object> config = CameraConfig.getStore().getConfigMap();
        // This feature is off by default, as unsupportedRowsAreRemoved shows, so it is switched on
        // here.
        Object old = config.put(K + "rear.camera.info.support", "1");
        try {
            // The intent from Start.tap is resolved and started as the system would, and the info
            // file's line must then be on screen.
            Host.start(Start.tap(openMainScreen(), K + "rear.camera.info.support"));
            assertTrue(Host.screenText().contains("SensorName: rear main"));
        } finally {
            config.put(K + "rear.camera.info.support", old);
        }
    }

    @Test
    public void missingConfigShowsTheWarning() throws Exception {
        ((EngineerCameraApplication) Host.app()).initConfigWarning(2);
        // Lets the warning window appear before the screen text is read.
        Host.idle();
        String text = Host.screenText();
        assertTrue(text.contains(Host.app().getString(R.string.config_file_corrupted_tip)));
        // With result 2, the warning lists the sdcard path and then the product path, one per
        // line.
        assertTrue(text.contains("/sdcard/engineer_camera_config/engineer_camera_config\n"
                + ConfigDataBase.configDir + "engineer_camera_config"));
    }

    @Test
    public void configFileOverridesDefaultsAndReportsItsState() throws Exception {
        File file = new File(ConfigDataBase.configDir, "engineer_camera_config");
        file.getParentFile().mkdirs();
        try {
            ConfigDataBase store = new ConfigDataBase();
            store.fillDefaultConfig();
            // With no file at all, parsing returns 2 and the defaults stay, so ois.support remains
            // "1".
            assertEquals(2, store.parseProjectConfigFromConfigFile());
            assertEquals("1", store.getConfigMap().get(K + "ois.support"));

            // A valid array: the known key becomes "0", the unknown key is not added, and the
            // entry without VendorTag is passed over while the parse still returns 0.
            Files.write(file.toPath(), ("[{\"VendorTag\":\"" + K + "ois.support\",\"Value\":\"0\"},"
                    + "{\"VendorTag\":\"unknown.key\",\"Value\":\"5\"},{\"Value\":\"7\"}]").getBytes());
            // fillDefaultConfig runs before each parse and restores the defaults, which the last
            // case relies on when it expects "1" again.
            store.fillDefaultConfig();
            assertEquals(0, store.parseProjectConfigFromConfigFile());
            assertEquals("0", store.getConfigMap().get(K + "ois.support"));
            assertFalse(store.getConfigMap().containsKey("unknown.key"));

            // Text that is not a JSON array counts as corrupt: the result is 2 and the defaults
            // are kept.
            Files.write(file.toPath(), "{not an array".getBytes());
            store.fillDefaultConfig();
            assertEquals(2, store.parseProjectConfigFromConfigFile());
            assertEquals("1", store.getConfigMap().get(K + "ois.support"));
        } finally {
            file.delete();
        }
    }

    @Test
    public void sdcardConfigWinsAndACorruptOneIsNamed() throws Exception {
        File product = new File(ConfigDataBase.configDir, "engineer_camera_config");
        File sdcard = new File("/sdcard/engineer_camera_config/engineer_camera_config");
        product.getParentFile().mkdirs();
        sdcard.getParentFile().mkdirs();
        try {
            Files.write(product.toPath(), ("[{\"VendorTag\":\"" + K + "ois.support\",\"Value\":\"0\"}]").getBytes());
            Files.write(sdcard.toPath(), "{not an array".getBytes());
            ConfigDataBase store = new ConfigDataBase();
            store.fillDefaultConfig();
            // The product file rescues the settings, and the warning names the sdcard file alone.
            int result = store.parseProjectConfigFromConfigFile();
            // 1 means the sdcard file was corrupt and the product file was applied instead.
            assertEquals(1, result);
            assertEquals("0", store.getConfigMap().get(K + "ois.support"));
            ((EngineerCameraApplication) Host.app()).initConfigWarning(result);
            Host.idle();
            assertTrue(Host.screenText().contains("/sdcard/engineer_camera_config/engineer_camera_config"));
            // The product path is missing from the warning, since that file parsed.
            assertFalse(Host.screenText().contains(product.getPath()));

            Files.write(sdcard.toPath(), ("[{\"VendorTag\":\"" + K + "ois.support\",\"Value\":\"3\"}]").getBytes());
            store.fillDefaultConfig();
            assertEquals(0, store.parseProjectConfigFromConfigFile());
            // Once the sdcard file is valid it overrides the product file, giving "3" rather than
            // "0".
            assertEquals("3", store.getConfigMap().get(K + "ois.support"));
        } finally {
            // Only the product file is deleted here; the next test's Host.newProcess empties
            // /sdcard.
            product.delete();
        }
    }

    @Test
    public void productLineRowFollowsItsFlag() throws Exception {
        String key = K + "pdaf.calibrate.support";
        // The flag file has one byte per TestItem index; a byte of 1 marks that item, and three
        // items are marked here.
        byte[] flags = new byte[256];
        flags[TestItem.CAMERA_PDAF_CALIBRATE_TEST.getIndex()] = 1;
        flags[TestItem.CAMERA_AE_SYNC.getIndex()] = 1;
        flags[TestItem.DUAL_CAMERA_CALIBRATION.getIndex()] = 1;
        persist(AppEnvironment.PRODUCT_LINE_FLAG_FILE, flags);
        ActivityController<? extends Activity> controller = openMainScreenController();
        Activity main = controller.get();
        // Marked items show icon 1 as soon as the screen opens, without waiting.
        assertEquals(1, shownIcon(key));
        assertEquals(1, shownIcon(K + "dual.calibrate.support"));

        // Tapping the row runs the calibration screen; without the rear camera's EEPROM data in
        // persist the camera reports no valid PDAF data, so leaving it stores a fail, which the
        // row shows on return.
        Intent opened = Start.tap(main, key);
        ActivityController<? extends Activity> pdaf = Host.start(opened);
        String failed = Host.app().getString(R.string.test_failed);
        // The fail text appears only after the camera has reported, so the test waits for it.
        Host.waitFor(() -> Host.screenText().contains(failed));
        assertTrue(Host.screenText().contains(failed));
        pdaf.pause().stop();
        // Pausing and resuming the main screen stands for coming back to it from the calibration
        // screen.
        controller.pause().resume();
        Host.idle();
        assertEquals(2, shownIcon(key));
        byte[] stored = Files.readAllBytes(new File("/mnt/vendor/persist/camera/"
                + AppEnvironment.PRODUCT_LINE_FLAG_FILE).toPath());
        // Storing the PDAF fail leaves the AE sync byte of the flag file at 1.
        assertEquals(1, stored[TestItem.CAMERA_AE_SYNC.getIndex()]);
    }
}
