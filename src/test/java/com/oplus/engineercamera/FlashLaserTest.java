/*
 * Robolectric tests for the flash, AE sync, dark noise and laser screens. Each test feeds the
 * camera path a uniform grey picture through lookAt. It then starts a screen by its action or by
 * tapping its row on the main screen, and drives it with clicks or with the broadcasts the MMI
 * handler sends. Most tests wait on a screen's public static result field. They then check the
 * dumps, calibration files and per-item byte in the FLAGS file that the screen wrote. setUp puts
 * every static result back to -1 so that a wait only ends on the current test's verdict;
 * withConfig switches a configuration key on for one block.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.calib.CameraStateVerifier;
import app.camera.CameraPermissionHelper;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.type.TestItem;
import app.type.TestType;
import environment.AppEnvironment;

import com.oplus.engineercamera.aesynctest.CameraAeSyncTest;
import com.oplus.engineercamera.autotest.CameraAgingTestSettings;
import com.oplus.engineercamera.darknoise.CameraMultiDarkNoise;
import com.oplus.engineercamera.darknoise.CameraSensorDarkNoise;
import com.oplus.engineercamera.modeltest.TestResultReport;
import com.oplus.engineercamera.flashcalibrationtest.FlashLightCalibrate;
import com.oplus.engineercamera.flashlighttest.CameraRearSingleFlashlightTest;
import com.oplus.engineercamera.lasercalibration.LaserCalibrateTest;
import com.oplus.engineercamera.laserdistance.LaserDistanceTest;
import com.oplus.engineercamera.laserfocustest.CameraLaserFocusTest;
import com.oplus.engineercamera.utils.ExternFunction;

/**
 * The flash, AE sync, dark noise and laser screens, each started as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashLaserTest {
    /**
     * Action prefix: screen names (such as "LaserCalibrateTest") and step names (such as
     * "SHUTTER") are appended to it to form intent actions.
     */
    private static final String A = "com.oplus.engineercamera.action.";
    /**
     * Configuration key prefix; the same keys also name the main screen's rows that Start.tap
     * taps.
     */
    private static final String K = "com.oplus.engineercamera.configure.";
    /**
     * Flag file with one byte per test item, read through storedFlag; across these tests 1 marks a
     * pass and 2 a fail.
     */
    private static final String FLAGS = "/mnt/vendor/persist/camera/" + AppEnvironment.PRODUCT_LINE_FLAG_FILE;

    /**
     * setUp reads the running test's name through this rule to decide whether to set the
     * microscope property.
     */
    @Rule
    public TestName name = new TestName();

    @Before
    public void setUp() throws Exception {
        // The macro tests' phone has the microscope camera; the app sees it only if it is there
        // before the app starts.
        if (name.getMethodName().startsWith("macro")) {
            // Set before Host.newProcess so the app finds the camera while starting; tearDown
            // clears it again.
            System.setProperty("camera.standin.microscope", "true");
        }
        Host.newProcess();
        // Grants the permissions CameraPermissionHelper lists before any screen starts.
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        // These result fields are static and outlive a single test in the same JVM. Waits below
        // poll for a value other than -1, so a leftover verdict would end them at once.
        FlashLightCalibrate.testResult = -1;
        CameraRearSingleFlashlightTest.lastResult = -1;
        CameraLaserFocusTest.defaultMode = -1;
        LaserCalibrateTest.testPass = -1;
        LaserDistanceTest.sTestPass = -1;
        CameraAeSyncTest.resultCode = -1;
    }

    @After
    public void tearDown() {
        // Some tests set these properties; clearing them keeps one test's scene, distance or
        // camera from reaching the next.
        System.clearProperty("camera.standin.picture");
        System.clearProperty("camera.standin.distance");
        System.clearProperty("camera.standin.microscope");
    }

    private static void lookAt(int shade) throws Exception {
        // A 400 by 300 frame in one grey shade; the tests use 180 or 230 for lit scenes and 0 to
        // 60 for dark ones.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(shade, shade, shade));
        CameraPathTest.lookAt(picture);
    }

    /** Something a test does, which may throw. */
    interface Step {
        /**
         * A checked-exception version of Runnable, so lambdas passed to withConfig can call
         * Host.waitFor and Files directly.
         */
        void run() throws Exception;
    }

    /**
     * Runs the step with the configuration key switched on, as a product's configuration would.
     */
    static void withConfig(String key, Step step) throws Exception {
        // put returns the earlier value, or null if the key was absent; the finally block writes
        // it back even when an assertion inside the step fails.
        Object old = CameraConfig.getStore().getConfigMap().put(key, "1");
        try {
            step.run();
        } finally {
            CameraConfig.getStore().getConfigMap().put(key, old);
        }
    }

    private static byte storedFlag(int index) throws Exception {
        // Reads the whole file on each call and picks the byte at the item's index from TestItem
        // or TestType. The read throws if the file is missing, which is why several tests first
        // wait for it to exist.
        return Files.readAllBytes(new File(FLAGS).toPath())[index];
    }

    private static String dialogText() {
        // Returns the empty string unless the newest dialog is a showing AlertDialog, so a
        // non-empty result works as a wait condition for a verdict dialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? String.valueOf(shadowOf(dialog).getTitle()) : "";
    }

    private static String resultOf(Activity test) {
        // The verdict or status line that several screens write into tv_result.
        return ((TextView) test.findViewById(R.id.tv_result)).getText().toString();
    }

    private static EngineerCameraManager cameraOf(Activity test, String field) throws InterruptedException {
        // The field name differs by screen (cameraController, or mEngineerCameraManager on the
        // dark noise screen). Waiting for the preview here means later clicks and broadcasts reach
        // a running camera.
        EngineerCameraManager camera = ReflectionHelpers.getField(test, field);
        CameraPathTest.awaitPreview(camera);
        return camera;
    }

    @Test
    public void flashCalibrationFromItsRowPassesOnALitScene() throws Exception {
        // A mid-grey scene of 180 on every channel counts as lit for the calibration.
        lookAt(180);
        // Lets the bind to CameraDetectService succeed while the main screen is open.
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
        String key = K + "flash.light.calibrate.support";
        // Taps the flash calibration row, so the screen starts as the main screen would start it.
        String dialog = calibrateFlash(Host.start(Start.tap(main.get(), key)));
        assertEquals(Host.app().getString(R.string.camera_flashlight_calibration_success_promtion), dialog);
        assertEquals(1, FlashLightCalibrate.testResult);
        // Byte value 1 at the rear flash calibration index records the pass.
        assertEquals(1, storedFlag(TestItem.CAMERA_REAR_FLASH_CALIBRATE_TEST.getIndex()));
        // The rear main camera's calibration result is written as a 256-byte file.
        assertEquals(256, new File("/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin").length());
        // Pausing and resuming the main screen makes it read the results again, so the row's icon
        // reflects the new pass.
        main.pause().resume();
        Host.idle();
        // Icon value 1 goes with a passed row; the next test sees 2 while only one of two flashes
        // is calibrated.
        assertEquals(1, MainScreenTest.shownIcon(key));
    }

    /** Calibrates the flash on the screen started, and gives the verdict its dialog showed. */
    private static String calibrateFlash(ActivityController<? extends Activity> controller) throws Exception {
        Activity test = controller.get();
        cameraOf(test, "cameraController");
        // The shutter stays disabled until the screen is ready, so clicking earlier would be
        // ignored.
        Host.waitFor(() -> test.findViewById(R.id.oplus_dlc_shutter_btn).isEnabled());
        test.findViewById(R.id.oplus_dlc_shutter_btn).performClick();
        // The verdict comes back in a dialog; its title is read before the button is tapped
        // because a dismissed dialog makes dialogText empty.
        Host.waitFor(() -> !dialogText().isEmpty());
        String verdict = dialogText();
        Host.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Pausing and stopping the screen leaves the caller free to start the next screen or
        // refresh the main screen.
        controller.pause().stop();
        return verdict;
    }

    @Test
    public void mainFlashRowPassesOnlyOnceTheSecondRearFlashIsCalibratedToo() throws Exception {
        lookAt(180);
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        // With the second rear flash configured, the main screen's flash row needs both
        // calibrations to pass.
        withConfig(K + "second.rear.flash.light.calibrate.support", () -> {
            ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
            String key = K + "flash.light.calibrate.support";
            // The row starts only the rear main calibration here.
            calibrateFlash(Host.start(Start.tap(main.get(), key)));
            main.pause().resume();
            Host.idle();
            // With one of two flashes done, the row shows icon 2 rather than the pass icon.
            assertEquals(2, MainScreenTest.shownIcon(key));
            String pass = Host.app().getString(R.string.camera_flashlight_calibration_success_promtion);
            // The wide camera's calibration is started by its own action, and it writes the
            // rear_camera_2 file below.
            assertEquals(pass, calibrateFlash(Host.start(new Intent(A + "FlashLightCalibrate.REAR_WIDE"))));
            assertEquals(1, storedFlag(TestItem.CAMERA_REAR_WIDE_FLASH_CALIBRATE_TEST.getIndex()));
            assertEquals(256, new File("/mnt/vendor/persist/camera/rear_camera_2_dual_led_calibration.bin").length());
            main.pause().resume();
            Host.idle();
            // After both calibrations pass, the row shows the pass icon 1.
            assertEquals(1, MainScreenTest.shownIcon(key));
        });
    }

    @Test
    public void flashCalibrationWithTheItsAlgorithmChecksTheEnvironmentFirst() throws Exception {
        // A dark room: black even at the dark phase's 100 ms and ISO 6400.
        lookAt(0);
        // Switches the calibration onto the ITS algorithm, which checks the dark and the lit scene
        // before calibrating.
        String key = K + "its.flash.algo.support";
        withConfig(key, () -> {
            Activity test = Host.start(new Intent(A + "FlashLightCalibrate.REAR_MAIN")).get();
            // The expected verdict is read from the environment_check_result array, so the
            // assertion follows the resources rather than a typed string.
            String tooDark = test.getResources().getStringArray(R.array.environment_check_result)[3];
            Host.waitFor(() -> tooDark.equals(dialogText()));
            // The dark check passed on the first frame; the torch could not light the scene.
            assertEquals(tooDark, dialogText());
            // The title has moved on to the bright check, which shows the dark phase ended and the
            // lit phase ran.
            assertEquals(test.getString(R.string.bright_environment_check), test.getTitle().toString());
            // Dark frames are numbered from 1 and the bright one is number 5; the absent
            // calibration file shows the calibration itself never ran.
            assertTrue(new File("/sdcard/flashlight_environment_check/1_dark.raw").exists());
            assertTrue(new File("/sdcard/flashlight_environment_check/5_bright.raw").exists());
            assertFalse(new File("/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin").exists());
            // The screen closes itself after a failed check.
            Host.waitFor(test::isFinishing);
            assertTrue(test.isFinishing());
        });
    }

    @Test
    public void flashLedTestGradesBothLedsAndHandsOverToCalibration() throws Exception {
        lookAt(180);
        // With mmi_test the screen takes its shutter from the SHUTTER broadcast, as the MMI
        // handler sends it.
        Activity test = Host.start(new Intent(A + "CameraRearSingleFlashlightTest")
                .putExtra("mmi_test", true)).get();
        cameraOf(test, "cameraController");
        Host.waitFor(() -> test.findViewById(R.id.camera_shutter_btn).isEnabled());
        Host.app().sendBroadcast(new Intent(A + "SHUTTER"));
        // lastResult leaves -1 only once both LED frames have been graded.
        Host.waitFor(() -> CameraRearSingleFlashlightTest.lastResult != -1);
        assertEquals(1, CameraRearSingleFlashlightTest.lastResult);
        Host.waitFor(() -> new File(FLAGS).exists());
        // Each LED gets its own YUV dump, and both must hold data.
        assertTrue(new File("/sdcard/camera_rear_flashlight/first_flashlight.yuv").length() > 0);
        assertTrue(new File("/sdcard/camera_rear_flashlight/second_flashlight.yuv").length() > 0);
        assertEquals(1, storedFlag(TestItem.CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST.getIndex()));
        // On a pass the LED test starts FlashLightCalibrate for a result instead of ending at
        // once.
        Host.waitFor(() -> shadowOf(test).peekNextStartedActivityForResult() != null);
        Intent calibrate = shadowOf(test).getNextStartedActivityForResult().intent;
        assertEquals(FlashLightCalibrate.class.getName(), calibrate.getComponent().getClassName());
        // Answering the calibration with result 1 makes the LED screen finish with result code 1,
        // passing the calibration's verdict on.
        shadowOf(test).receiveResult(calibrate, 1, null);
        assertEquals(1, shadowOf(test).getResultCode());
        assertTrue(test.isFinishing());
    }

    @Test
    public void flashLedTestFailsADarkFrame() throws Exception {
        // Shade 60 is too dark for the first LED, so the test fails without taking a second frame.
        lookAt(60);
        Activity test = Host.start(new Intent(A + "CameraRearSingleFlashlightTest")).get();
        cameraOf(test, "cameraController");
        Host.waitFor(() -> test.findViewById(R.id.camera_shutter_btn).isEnabled());
        test.findViewById(R.id.camera_shutter_btn).performClick();
        Host.waitFor(() -> CameraRearSingleFlashlightTest.lastResult != -1);
        assertEquals(0, CameraRearSingleFlashlightTest.lastResult);
        Host.waitFor(() -> new File(FLAGS).exists());
        // Byte value 2 records the failure at the same index that holds 1 on a pass.
        assertEquals(2, storedFlag(TestItem.CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST.getIndex()));
        assertFalse(new File("/sdcard/camera_rear_flashlight/second_flashlight.yuv").exists());
    }

    @Test
    public void macroFlashLedTestOnTheMicroscopeEndsTheAutoTestStepWith10004() throws Exception {
        lookAt(180);
        // The microscope_auto_test extra makes the screen run as one step of the microscope auto
        // test and end with a result code.
        Activity test = Host.start(new Intent(A + "MacroSingleFlashLightTest")
                .putExtra("microscope_auto_test", true)).get();
        EngineerCameraManager camera = cameraOf(test, "cameraController");
        // Camera id "10" is the microscope camera, which appears only because setUp set the
        // property for a test whose name starts with "macro".
        assertEquals("10", ReflectionHelpers.getField(camera, "cameraId"));
        Host.waitFor(() -> test.findViewById(R.id.camera_shutter_btn).isEnabled());
        Host.app().sendBroadcast(new Intent(A + "SHUTTER"));
        Host.waitFor(test::isFinishing);
        assertEquals(1, CameraRearSingleFlashlightTest.lastResult);
        // 10004 is the code this auto test step returns on finishing; the pass is also stored
        // under the microscope auto test item rather than the flash item.
        assertEquals(10004, shadowOf(test).getResultCode());
        // The title shows the screen reached the second LED before finishing.
        assertEquals(test.getString(R.string.camera_micro_second_flashlight_test), test.getTitle());
        assertTrue(new File("/sdcard/camera_macro_flashlight/first_macroflashlight.yuv").length() > 0);
        assertTrue(new File("/sdcard/camera_macro_flashlight/second_macroflashlight.yuv").length() > 0);
        assertEquals(1, storedFlag(TestItem.CAMERA_MICROSCOPE_AUTO_TEST.getIndex()));
    }

    @Test
    public void environmentCheckPassesTheDarkPhaseAndJudgesTheLitScene() throws Exception {
        // A dark room: black even at the dark phase's 100 ms and ISO 6400.
        lookAt(0);
        // Lets the bind to CameraDetectService succeed while the main screen is open.
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        String key = K + "flash.environment.check.support";
        withConfig(key, () -> {
            Activity main = MainScreenTest.openMainScreen();
            // The environment check row exists only while the configuration key is on, so the tap
            // happens inside withConfig.
            Activity test = Host.start(Start.tap(main, key)).get();
            TextView result = test.findViewById(R.id.tv_result);
            Host.waitFor(() -> result.getText().length() > 0);
            // The dark phase passed on its first frame; with the torch on the scene stays dark.
            assertEquals(test.getResources().getStringArray(R.array.environment_check_result)[3],
                    result.getText().toString());
            assertEquals(test.getString(R.string.bright_environment_check), test.getTitle().toString());
            assertTrue(new File("/sdcard/flashlight_environment_check/1_dark.raw").exists());
            // No second dark frame exists, so the dark phase needed only one frame.
            assertFalse(new File("/sdcard/flashlight_environment_check/2_dark.raw").exists());
            assertTrue(new File("/sdcard/flashlight_environment_check/5_bright.raw").exists());
            // The failed check is stored under the environment test's index in TestType, not
            // TestItem.
            assertEquals(2, storedFlag(TestType.FLASHLIGHT_ENVIRONMENT_TEST.getIndex()));
            Host.waitFor(test::isFinishing);
            assertTrue(test.isFinishing());
        });
    }

    @Test
    public void flashLightTestTogglesTheTorchByTappingItsText() throws Exception {
        Activity main = MainScreenTest.openMainScreen();
        Activity test = Host.start(Start.tap(main, K + "flash.light.test.support")).get();
        EngineerCameraManager camera = cameraOf(test, "cameraController");
        TextView text = test.findViewById(R.id.tv_result);
        // The label appears once the torch has been switched on for the preview.
        Host.waitFor(() -> text.getText().length() > 0);
        assertEquals(test.getString(R.string.camera_open_flash_light), text.getText().toString());
        // The preview request builder carries the torch state, so FLASH_MODE shows what the label
        // claims.
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH),
                camera.getPreviewRequestBuilder().get(CaptureRequest.FLASH_MODE));
        // The click toggles both the label and FLASH_MODE on the main thread, so the assertions
        // need no wait.
        text.performClick();
        assertEquals(test.getString(R.string.camera_close_flash_light), text.getText().toString());
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_OFF),
                camera.getPreviewRequestBuilder().get(CaptureRequest.FLASH_MODE));
    }

    /**
     * Sends a step broadcast as the MMI handler does and waits for the screen's verdict.
     */
    private static int laserStep(String action) {
        // Resetting to -1 first means the wait ends on this step's verdict rather than the
        // previous step's. The InterruptedException becomes an AssertionError because this method
        // declares no checked exceptions.
        CameraLaserFocusTest.defaultMode = -1;
        Host.app().sendBroadcast(new Intent(A + action));
        try {
            Host.waitFor(() -> CameraLaserFocusTest.defaultMode != -1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return CameraLaserFocusTest.defaultMode;
    }

    @Test
    public void laserFocusRunsTheMmiStepsAndStoresItsVerdict() throws Exception {
        // The laser screen opens its camera too, so it is also given a scene.
        lookAt(50);
        ActivityController<? extends Activity> controller = Host.start(new Intent(A + "CameraLaserFocusTest")
                .putExtra("mmi_test", true));
        Activity test = controller.get();
        // The laser opens by itself once the preview runs.
        Host.waitFor(() -> CameraLaserFocusTest.defaultMode == 1);
        assertEquals(test.getString(R.string.camera_laser_focus_open), resultOf(test));
        assertEquals(1, laserStep("LASER_FOCUS_CALIBRATION_XTALK"));
        // The crosstalk reading 0.5 is shown against its limit of 0.7.
        assertTrue(resultOf(test).endsWith(": 0.5 (x < 0.7)"));
        assertEquals(1, laserStep("LASER_FOCUS_CALIBRATION_OFFSET"));
        assertEquals(1, laserStep("LASER_FOCUS_VERIFICATION_OFFSET"));
        // The far verification reads 600 within [540, 660], which is 600 minus and plus 10
        // percent.
        assertEquals(test.getString(R.string.camera_focus_tof_far_distance_verification) + ": 600[540, 660]",
                resultOf(test));
        assertEquals(test.getString(R.string.pass), ((TextView) test.findViewById(R.id.result_reminder)).getText());
        // The near crosstalk verification reads the distance from this property, set here to 100.
        System.setProperty("camera.standin.distance", "100");
        assertEquals(1, laserStep("LASER_FOCUS_VERIFICATION_XTALK"));
        // EXIT finishes the screen; the pause that follows triggers the stored result byte and the
        // flag checked below.
        Host.app().sendBroadcast(new Intent(A + "EXIT"));
        Host.idle();
        assertTrue(test.isFinishing());
        controller.pause();
        assertEquals(1, Files.readAllBytes(new File("/mnt/vendor/persist/camera/CameraLaserTestResult").toPath())[0]);
        // The calibration report is named after the device serial number and records the crosstalk
        // reading of 0.5.
        String xml = new String(Files.readAllBytes(new File("/sdcard/laser_focus_calibration/"
                + ExternFunction.getSerialNo() + ".xml").toPath()));
        assertTrue(xml.contains("<xtalkCalibration>0.5</xtalkCalibration>"));
        assertEquals(1, storedFlag(TestItem.CAMERA_LASER_FOCUS_TEST.getIndex()));
    }

    /**
     * Runs the laser calibration's trim and crosstalk steps by their MMI broadcasts.
     */
    private static Activity calibrateLaser(int sceneLuma) throws Exception {
        // The scene shade becomes the crosstalk reading; 50 passes and 40 fails in the tests
        // below.
        lookAt(sceneLuma);
        Activity test = Host.start(new Intent(A + "LaserCalibrateTest").putExtra("mmi_test", true)).get();
        cameraOf(test, "cameraController");
        Host.app().sendBroadcast(new Intent(A + "LASER_CALIBRATE_TRIM"));
        // The trim step sets testPass to 1 and shows pass in its own result view.
        Host.waitFor(() -> LaserCalibrateTest.testPass == 1);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.tv_trim_result));
        Host.app().sendBroadcast(new Intent(A + "LASER_CALIBRATE_XTALK"));
        // testPass is already 1 after the trim, so the end of the crosstalk step is detected
        // through the flag file instead.
        Host.waitFor(() -> new File(FLAGS).exists());
        return test;
    }

    private static String textOf(Activity test, int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    @Test
    public void laserCalibrationTrimsThenCalibratesCrosstalk() throws Exception {
        Activity test = calibrateLaser(50);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.tv_xtalk_result));
        assertEquals(1, LaserCalibrateTest.testPass);
        // The collected crosstalk is written as plain text; scene shade 50 gives "50".
        assertEquals("50", new String(Files.readAllBytes(new File("/sdcard/tof8801_xtalk_just_collect.txt").toPath())).trim());
        assertEquals(1, storedFlag(TestType.LASER_CALIBRATE_TEST.getIndex()));
    }

    @Test
    public void crosstalkOfFortyOrLessFails() throws Exception {
        // A scene of 40 gives a crosstalk of 40, which fails: testPass 0 and byte value 2.
        Activity test = calibrateLaser(40);
        assertEquals(test.getString(R.string.fail), textOf(test, R.id.tv_xtalk_result));
        assertEquals(0, LaserCalibrateTest.testPass);
        assertEquals(2, storedFlag(TestType.LASER_CALIBRATE_TEST.getIndex()));
    }

    @Test
    public void laserAutoTestGoesOnToTheDistanceTestAtBothDistances() throws Exception {
        lookAt(50);
        // With laser_auto_test the trim button runs the whole calibration, then the screen starts
        // the distance test and finishes.
        Activity calibrate = Host.start(new Intent(A + "LaserCalibrateTest").putExtra("laser_auto_test", true)).get();
        cameraOf(calibrate, "cameraController");
        calibrate.findViewById(R.id.camera_laser_trim).performClick();
        Host.waitFor(calibrate::isFinishing);
        Intent next = shadowOf(calibrate).getNextStartedActivity();
        // The next screen is identified by its action, so the test starts it from that same
        // intent.
        assertEquals(A + "LaserDistanceTest", next.getAction());
        Activity test = Host.start(next).get();
        // The auto test measures at 600 mm by itself.
        Host.waitFor(() -> LaserDistanceTest.sTestPass == 1);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.six_hundred_result));
        // The 100 mm step reads this distance, so it must be set before the broadcast.
        System.setProperty("camera.standin.distance", "100");
        // The action string is spelled exactly as the screen registers it.
        Host.app().sendBroadcast(new Intent(A + "LASER_DISTANCE_ONE_HUANDRED_MM"));
        // sTestPass is already 1 from the 600 mm step, so this wait watches the 100 mm view
        // instead.
        Host.waitFor(() -> textOf(test, R.id.one_hundred_result).equals(test.getString(R.string.pass)));
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.one_hundred_result));
        assertEquals(1, LaserDistanceTest.sTestPass);
        assertEquals(1, storedFlag(TestType.LASER_DISTANCE_TEST.getIndex()));
    }

    @Test
    public void laserAfterSaleTestPassesAfterFourReadings() throws Exception {
        Activity main = MainScreenTest.openMainScreen();
        // This row's key is used on its own, without the configure prefix.
        Activity test = Host.start(Start.tap(main, "camera_laser_focus_after_sale")).get();
        Host.waitFor(() -> resultOf(test).equals(test.getString(R.string.pass)));
        assertEquals(test.getString(R.string.pass), resultOf(test));
        // The screen keeps the distance it read in distanceMm; a pass here goes with 600.
        assertEquals(600, (int) ReflectionHelpers.getField(test, "distanceMm"));
    }

    @Test
    public void laserAgingOpensAndClosesUpToItsSettings() throws Exception {
        String key = K + "laser.focus.aging.support";
        withConfig(key, () -> {
            Activity main = MainScreenTest.openMainScreen();
            Activity test = Host.start(Start.tap(main, key)).get();
            // Menu item 2 opens CameraAgingTestSettings for a result.
            shadowOf(test).clickMenuItem(2);
            Intent settings = shadowOf(test).getNextStartedActivityForResult().intent;
            assertEquals(CameraAgingTestSettings.class.getName(), settings.getComponent().getClassName());
            // Result code 3 with a 1 second interval and a target of 2 starts the aging loop.
            shadowOf(test).receiveResult(settings, 3, new Intent().putExtra("IntervalTime", 1).putExtra("TargetTimes", 2));
            String third = test.getString(R.string.camera_aging_test_current_times) + ": 3";
            // The count reaches 3 and the last cycle leaves the laser open and passed, as
            // result_reminder shows.
            Host.waitFor(() -> resultOf(test).equals(third));
            assertEquals(test.getString(R.string.camera_laser_focus_open) + test.getString(R.string.pass),
                    textOf(test, R.id.result_reminder));
            // Beyond the target the loop stops.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
            assertEquals(third, resultOf(test));
        });
    }

    @Test
    public void aeSyncCalibratesTheThreeRearCamerasInTurn() throws Exception {
        // Darker than the R/G target at the main and wide cameras' 24 and 30 ms (ISO 150), brighter
        // at the tele's 42 ms: each steps its exposure 1 ms at a time into the range.
        lookAt(40);
        // Lets the bind to CameraDetectService succeed while the main screen is open.
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
        ActivityController<? extends Activity> controller = Host.start(Start.tap(main.get(), K + "ae.sync.support"));
        Activity test = controller.get();
        cameraOf(test, "cameraController");
        // Only the first camera needs the SHUTTER broadcast; the later cameras capture by
        // themselves.
        Host.app().sendBroadcast(new Intent(A + "SHUTTER"));
        // Each next camera captures by itself three seconds after its preview starts.
        for (int i = 0; i < 3 && CameraAeSyncTest.resultCode != 1; i++) {
            Host.waitFor(() -> CameraAeSyncTest.resultCode == 1);
        }
        assertEquals(1, CameraAeSyncTest.resultCode);
        Host.waitFor(test::isFinishing);
        // When the run finishes, the screen hands over to TestResultReport.
        assertEquals(TestResultReport.class.getName(),
                shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        // Camera name, expected RGAverage and expected ExposureTime; main and wide settle on the
        // same values, while the tele settles on a longer exposure.
        String[][] expected = {{"master", "198", "33000"}, {"wide", "198", "33000"}, {"tele", "210", "35000"}};
        for (String[] camera : expected) {
            assertTrue(new File("/sdcard/camera_ae_sync/" + camera[0] + ".raw").length() > 0);
            assertTrue(new File("/sdcard/camera_ae_sync/" + camera[0] + ".bmp").length() > 0);
            // Each bin is text, and each field is followed by a space, so a longer number with the
            // same leading digits cannot match.
            String bin = new String(Files.readAllBytes(new File("/mnt/vendor/persist/camera/" + camera[0] + ".bin").toPath()));
            assertTrue(bin.contains("RGAverage:" + camera[1] + " ") && bin.contains("ExposureTime:" + camera[2] + " "));
        }
        // Each retry dumps over its camera's raw and bmp: with the bins, nine files.
        assertEquals(9, new File("/sdcard/camera_ae_sync/").list().length);
        // The flag is written when the screen pauses, so it is read only after pause.
        controller.pause();
        assertEquals(1, storedFlag(TestItem.CAMERA_AE_SYNC.getIndex()));
        // The state verifier accepts the master and tele bins this run wrote.
        assertTrue(CameraStateVerifier.isAeSyncMasterBinValid() && CameraStateVerifier.isAeSyncTeleBinValid());
    }

    @Test
    public void aeSyncStepsTheExposureDownWhenTheFrameIsTooBright() throws Exception {
        // Shade 230 sits above the target range for the main camera.
        lookAt(230);
        ActivityController<? extends Activity> controller = Host.start(new Intent(A + "CameraAeSyncTest")
                .putExtra("camera_type", 0));
        Activity test = controller.get();
        cameraOf(test, "cameraController");
        // exposureTimeValue is read before the click as the starting point for the count down.
        int first = ReflectionHelpers.getField(test, "exposureTimeValue");
        test.findViewById(R.id.shutter_button_id).performClick();
        // 2000000 is two of the 1 ms steps, so exposureTimeValue counts nanoseconds; the 1000000
        // tolerance below allows for one more step taken before the read.
        Host.waitFor(() -> (int) ReflectionHelpers.getField(test, "exposureTimeValue") <= first - 2000000);
        // Each frame above the range takes 1 ms off and is captured again.
        assertEquals(first - 2000000, (int) ReflectionHelpers.getField(test, "exposureTimeValue"), 1000000);
        // No bin and a resultCode of -1 show the frame never came into range while the test
        // watched.
        assertFalse(new File("/sdcard/camera_ae_sync/master.bin").exists());
        assertEquals(-1, CameraAeSyncTest.resultCode);
        Host.app().sendBroadcast(new Intent(A + "EXIT"));
        Host.idle();
        assertTrue(test.isFinishing());
        controller.pause().stop();
    }

    @Test
    public void aeSyncLeftBeforeItsCaptureRecordsAFailNotAnEarlierPass() throws Exception {
        lookAt(40);
        // An earlier run in this process passed.
        CameraAeSyncTest.resultCode = 1;
        ActivityController<? extends Activity> controller = Host.start(new Intent(A + "CameraAeSyncTest")
                .putExtra("camera_type", 0));
        cameraOf(controller.get(), "cameraController");
        // Pausing before any capture stores byte value 2, not the pass left in resultCode.
        controller.pause();
        assertEquals(2, storedFlag(TestItem.CAMERA_AE_SYNC.getIndex()));
    }

    /**
     * One dark noise phase of the rear main camera as the MMI handler runs it: TN/FPN/DPC (five
     * frames after SET_TN_PARAMS) or DSNU (one frame), then the calculation service it starts.
     */
    private static Activity darkNoisePhase(boolean tn) throws Exception {
        ActivityController<? extends Activity> controller = Host.start(
                new Intent(A + "CameraSensorDarkNoise.DARKNOISE_FIRST_REAR_CAMERA").putExtra("mmi_test", true));
        Activity test = controller.get();
        // This screen holds its camera under mEngineerCameraManager.
        cameraOf(test, "mEngineerCameraManager");
        if (tn) {
            // SET_TN_PARAMS selects the five-frame TN/FPN/DPC phase; without it the shutter takes
            // the single DSNU frame.
            Host.app().sendBroadcast(new Intent(A + "CameraSensorDarkNoise.SET_TN_PARAMS"));
        }
        Host.app().sendBroadcast(new Intent(A + "SHUTTER"));
        // pendingCameraIndex stays 1 from an earlier run, so the wait is for the calculation itself.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedService() != null);
        assertEquals(1, CameraSensorDarkNoise.pendingCameraIndex);
        Intent calculate = shadowOf(Host.app()).peekNextStartedService();
        // algo_type tells the calculation service which phase it is measuring: 0 for TN/FPN/DPC
        // and 3 for DSNU.
        assertEquals(tn ? 0 : 3, calculate.getIntExtra("algo_type", -1));
        // Runs the started service, which writes the result files into the folder given by
        // output_folder.
        Host.runStarted();
        // For the TN phase the DPC file is checked, and the TN and FPN files are checked by the
        // caller.
        String csv = calculate.getStringExtra("output_folder") + (tn ? "DPC" : "DSNU") + "_result.csv";
        Host.waitFor(() -> new File(csv).exists());
        if (tn) {
            // The TN/FPN/DPC screen closes itself three seconds after starting the calculation.
            Host.waitFor(test::isFinishing);
            assertTrue(test.isFinishing());
        }
        // The screen is paused and stopped so the next phase can start its own screen with the
        // camera free.
        controller.pause().stop();
        return test;
    }

    @Test
    public void darkNoiseOfTheRearCameraPassesOnADarkEvenScene() throws Exception {
        lookAt(20);
        // With n78 support the screen shows the modem's NR band 78 transmit power.
        ReflectionHelpers.setStaticField(CameraSensorDarkNoise.class, "n78Support", true);
        Activity tn;
        try {
            tn = darkNoisePhase(true);
        } finally {
            ReflectionHelpers.setStaticField(CameraSensorDarkNoise.class, "n78Support", false);
        }
        // The reading 23 is formatted into amplifier_power_value and shown in the reminder view.
        assertEquals(tn.getString(R.string.amplifier_power_value, "23"), textOf(tn, R.id.reminder));
        darkNoisePhase(false);
        String folder = "/sdcard/camera_dark_noise/first_rear_camera/";
        // TN_FPN_DPC frames are numbered 0 to 4 for its five frames, and DSNU has only frame 0.
        for (String frame : new String[] {"TN_FPN_DPC/0", "TN_FPN_DPC/4", "DSNU/0"}) {
            assertTrue(new File(folder + frame + ".raw").length() > 0);
            assertTrue(new File(folder + frame + ".bmp").length() > 0);
        }
        for (String csv : new String[] {"TN_FPN_DPC/TN", "TN_FPN_DPC/FPN", "TN_FPN_DPC/DPC", "DSNU/DSNU"}) {
            // Each result file ends with a pass row.
            assertTrue(new String(Files.readAllBytes(new File(folder + csv + "_result.csv").toPath())).endsWith(",pass\n"));
        }
        // Camera index 0 is the rear main camera that darkNoisePhase used.
        assertEquals(1, CameraSensorDarkNoise.getDarkNoiseResult(Host.app(), 0));
    }

    @Test
    public void darkNoiseResultNeedsEveryEnabledAlgorithmToPass() {
        for (String algo : new String[] {"tnAlgoSupport", "fpnAlgoSupport", "dpcAlgoSupport", "dsnuAlgoSupport"}) {
            // With all four algorithms enabled, each one's stored result counts toward the
            // verdict.
            ReflectionHelpers.setStaticField(CameraSensorDarkNoise.class, algo, true);
        }
        android.content.SharedPreferences.Editor results = Host.app().getSharedPreferences("whiteboard", 0).edit();
        // Three stored results are 1 and "0 3" is 0, so the combined result for camera 0 is 0;
        // once "0 3" is also 1 it becomes 1.
        results.putInt("0 0", 1).putInt("0 1", 1).putInt("0 2", 1).putInt("0 3", 0).commit();
        assertEquals(0, CameraSensorDarkNoise.getDarkNoiseResult(Host.app(), 0));
        results.putInt("0 3", 1).commit();
        assertEquals(1, CameraSensorDarkNoise.getDarkNoiseResult(Host.app(), 0));
    }

    @Test
    public void multiDarkNoiseMeasuresTheMainWideAndTeleCameras() throws Exception {
        lookAt(20);
        String key = K + "camera.multi.darknoise.support";
        withConfig(key, () -> {
            // The row's intent is kept and copied for each phase, so both phases start the screen
            // exactly as the tap did.
            Intent row = Start.tap(MainScreenTest.openMainScreen(), key);
            for (boolean tn : new boolean[] {true, false}) {
                ActivityController<? extends Activity> controller = Host.start(new Intent(row));
                Activity test = controller.get();
                cameraOf(test, "cameraController");
                if (tn) {
                    Host.app().sendBroadcast(new Intent(A + "CameraSensorDarkNoise.SET_TN_PARAMS"));
                }
                // Reset before each shutter, so the wait ends on this phase's capture and not the
                // TN phase's.
                CameraMultiDarkNoise.sCaptureDone = -1;
                Host.app().sendBroadcast(new Intent(A + "SHUTTER"));
                Host.waitFor(() -> CameraMultiDarkNoise.sCaptureDone == 1);
                assertEquals(1, CameraMultiDarkNoise.sCaptureDone);
                controller.pause().stop();
            }
            // The calculations finish after the screens close, so the overall result is polled
            // until it turns 1.
            Host.waitFor(() -> CameraMultiDarkNoise.getDarkNoiseResult(Host.app()) == 1);
            assertEquals(1, CameraMultiDarkNoise.getDarkNoiseResult(Host.app()));
            for (String camera : new String[] {"main", "wide", "tele"}) {
                // One folder per camera, each holding both phases' frames and result files.
                String folder = "/sdcard/camera_dark_noise/multi_camera/" + camera;
                assertTrue(new File(folder + "/TN_FPN_DPC/4.bmp").length() > 0);
                assertTrue(new File(folder + "/TN_FPN_DPC/TN_result.csv").exists());
                assertTrue(new File(folder + "/DSNU/DSNU_result.csv").exists());
            }
        });
    }
}
