/*
 * Drives several camera test screens on a Robolectric host and checks what each one shows, returns
 * or stores. Each test starts a fresh process through Host and grants the camera permissions. It
 * then opens a screen by an intent action built from ACTION and polls with Host.waitFor until the
 * asynchronous output appears. The checks cover screen text, result codes, a byte in the persisted
 * flag file, and the vendor and lens keys that the aging test puts on its preview request.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.camera.CameraPermissionHelper;
import app.camera.EngineerCameraManager;
import app.type.TestItem;
import environment.AppEnvironment;
import com.oplus.engineercamera.agingtest.OisAndFocusAgingTest;
import com.oplus.engineercamera.autotest.CameraAgingTestSettings;
import com.oplus.engineercamera.utils.ExternFunction;

/**
 * Runs under Robolectric with lazy application loading and native graphics, so views lay out and
 * draw as they would on a device.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VendorKeyScreensTest {
    /**
     * Each test appends a screen name to this prefix, for example ACTION + "QRCodeTest", to form
     * the intent action.
     */
    private static final String ACTION = "com.oplus.engineercamera.action.";

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // Grants every permission in CameraPermissionHelper.requiredPermissions before any screen
        // starts, so no screen stops at a permission request.
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
    }

    @Test
    public void qrCodeScreenListsTheCamerasThatCarryTheirCode() throws Exception {
        Host.start(new Intent(ACTION + "QRCodeTest"));
        String text = Host.screenText();
        // Each listed camera id is followed by " :" and CRLF, then its code and CRLF, in this
        // order: the main rear camera, then the front one.
        assertTrue(text.contains("standin_rear_main :\r\nstandin_rear_main-QR\r\nstandin_front :\r\nstandin_front-QR\r\n"));
        // The wide rear camera must not appear in the list at all.
        assertFalse(text.contains("standin_rear_wide"));
    }

    @Test
    public void eisScreenShowsThirtyGyroValues() throws Exception {
        Activity test = Host.start(new Intent(ACTION + "CameraEisTest")).get();
        TextView result = test.findViewById(R.id.tv_result);
        // The values arrive after the screen starts, so the test waits until the view has any text
        // before splitting it.
        Host.waitFor(() -> result.getText().length() > 0);
        String[] values = result.getText().toString().split("\n");
        assertEquals(30, values.length);
        for (String value : values) {
            // Every line must parse as an integer whose absolute value is at most 2; a non-numeric
            // line makes parseInt throw and fails the test.
            assertTrue(Math.abs(Integer.parseInt(value)) <= 2);
        }
        assertFalse(Host.screenText().contains(test.getString(R.string.lack_vendor_tag_tip)));
    }

    @Test
    public void portraitBokehTurnsGreenAndPassesOnBack() throws Exception {
        ActivityController<? extends Activity> controller = Host.start(
                new Intent(ACTION + "PortraitBokehTest").putExtra("model_test", true));
        Activity test = controller.get();
        TextView label = test.findViewById(R.id.bokeh_effect_id);
        Host.waitFor(() -> label.getCurrentTextColor() == Color.GREEN);
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        test.onBackPressed();
        // Pressing back after the label turns green must finish the screen with result code 1.
        assertEquals(1, shadowOf(test).getResultCode());
    }

    @Test
    public void pdafPassesWithTheRearEepromData() throws Exception {
        MainScreenTest.persist("rear_camera_eeprom_data.bin", new byte[] {1, 2, 3});
        ActivityController<? extends Activity> pdaf = Host.start(new Intent(ACTION + "CameraPdafCalibrationTest"));
        String passed = Host.app().getString(R.string.test_suc);
        Host.waitFor(() -> Host.screenText().contains(passed));
        assertTrue(Host.screenText().contains(passed));
        pdaf.pause();
        // The file is read only after the activity is paused.
        byte[] stored = Files.readAllBytes(new File("/mnt/vendor/persist/camera/"
                + AppEnvironment.PRODUCT_LINE_FLAG_FILE).toPath());
        // The byte at the PDAF item's index in the flag file must equal the pass flag.
        assertEquals(ExternFunction.TEST_PASS_NV_FLAG, stored[TestItem.CAMERA_PDAF_CALIBRATE_TEST.getIndex()]);
    }

    @Test
    public void oisFocusAgingSweepsTheSetNumberOfSteps() throws Exception {
        ActivityController<? extends Activity> controller = Host.start(new Intent(ACTION + "OisAndFocusAgingTest"));
        OisAndFocusAgingTest test = (OisAndFocusAgingTest) controller.get();

        // Menu item 2 opens the settings, where the target becomes 2 steps.
        shadowOf(test).clickMenuItem(2);
        ShadowActivity.IntentForResult forResult = shadowOf(test).getNextStartedActivityForResult();
        // The aging screen is paused while the settings screen is in front, and is resumed only
        // after it has received the result.
        controller.pause();
        ActivityController<CameraAgingTestSettings> settings =
                Robolectric.buildActivity(CameraAgingTestSettings.class, forResult.intent).setup();
        assertEquals(test.getString(R.string.ois_focus_aging_test), settings.get().getTitle().toString());
        ((EditText) settings.get().findViewById(R.id.target_times)).setText("2");
        settings.get().onBackPressed();
        // Back on the settings screen gives result code 3, which is handed to the aging screen
        // unchanged.
        assertEquals(3, shadowOf(settings.get()).getResultCode());
        shadowOf(test).receiveResult(forResult.intent, 3, shadowOf(settings.get()).getResultIntent());
        controller.resume();

        // The private cameraController field is read by reflection so that the live preview
        // request builder can be inspected.
        EngineerCameraManager camera = ReflectionHelpers.getField(test, "cameraController");
        TextView count = test.findViewById(R.id.result_aging_count);
        Host.waitFor(() -> count.getText().toString().equals(test.getString(R.string.ois_focus_test_current_times, 1)));
        CaptureRequest.Builder preview = camera.getPreviewRequestBuilder();
        // At step 1 the request turns autofocus off and sets a fixed focus distance of 10.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) preview.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(10f, preview.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
        int[] soisParameters = preview.get(new CaptureRequest.Key<>(
                "com.oplus.engineercamera.sois.calibration.parameters", int[].class));
        // Only the first element of the vendor SOIS parameter array is checked.
        assertEquals(0xFE, soisParameters[0]);
        Host.waitFor(() -> count.getText().toString().equals(test.getString(R.string.ois_focus_test_current_times, 2)));
        // At step 2 the focus distance has moved to 0.2.
        assertEquals(0.2f, preview.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
        String done = test.getString(R.string.ois_focus_test_complete, 2);
        // With a target of 2 steps, the count view ends on the completion text for 2.
        Host.waitFor(() -> count.getText().toString().equals(done));
        assertEquals(done, count.getText().toString());
    }

    @Test
    public void agingSettingsKeepTheCallersValueOfAClearedField() throws Exception {
        // The caller supplies IntervalTime 5 and TargetTimes 20 as the starting values.
        ActivityController<CameraAgingTestSettings> settings = Robolectric.buildActivity(CameraAgingTestSettings.class,
                new Intent().putExtra("IntervalTime", 5).putExtra("TargetTimes", 20)).setup();
        ((EditText) settings.get().findViewById(R.id.interval_time)).setText("");
        settings.get().onBackPressed();
        assertEquals(3, shadowOf(settings.get()).getResultCode());
        // The interval field was left empty, so the result carries the caller's 5 rather than a
        // parsed value.
        assertEquals(5, shadowOf(settings.get()).getResultIntent().getIntExtra("IntervalTime", 0));
    }
}
