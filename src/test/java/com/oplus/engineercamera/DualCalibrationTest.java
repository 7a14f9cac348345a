/*
 * Runs the dual-camera calibration and verification screens, in their rear, front, after-sale and
 * ArcSoft variants, against a drawn chart, and checks their verdicts, saved pictures, stereo
 * params and result codes. The tests reach the screens in four ways: by action, by relay through a
 * diagnostic action, by a tap on a main screen row, or by MMI step broadcasts sent through step.
 * configure changes project config keys and records each first original value in changed. tearDown
 * writes those values back and clears the scene property, so settings do not leak between tests.
 * Most runs wait on static flags such as sCaptureDone and sTestPass, or on files in sdcard and
 * persist, because the captures and calculations finish on other threads.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import app.camera.CameraPermissionHelper;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.type.TestItem;
import environment.AppEnvironment;
import com.oplus.engineercamera.aftersaledualtest.CameraAfterSaleCalibrationTest;
import com.oplus.engineercamera.dualtest.CameraDualCalibration;
import com.oplus.engineercamera.dualtest.CameraDualCalibrationTest;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.dualtest.CameraDualVerification;
import com.oplus.engineercamera.dualtest.CameraDualVerificationTest;
import com.oplus.engineercamera.dualtest.CameraFrontDualCalibrationTest;
import com.oplus.engineercamera.dualtest.CameraFrontDualVerificationTest;

/**
 * The dual-camera, after-sale dual and ArcSoft calibration screens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DualCalibrationTest {
    /**
     * Prefix that action names and step broadcasts are built on.
     */
    private static final String A = "com.oplus.engineercamera.action.";
    /**
     * Prefix of the project config keys, shared by configure and by the main screen rows that
     * Start.tap opens.
     */
    private static final String K = "com.oplus.engineercamera.configure.";
    /**
     * Maps each full config key to the value it held before this test's first change to it.
     */
    private final Map<String, Object> changed = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // Bindings to CameraDetectService are served, for the state verify checks that the main
        // screen makes.
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
    }

    @After
    public void tearDown() {
        // Clears the scene set by lookAt so the next test starts without it.
        System.clearProperty("camera.standin.picture");
        @SuppressWarnings("unchecked")
        Map<String, Object> config = CameraConfig.getStore().getProjectConfig();
        // Writes each recorded original back; a key that had no value is put back mapped to null.
        config.putAll(changed);
    }

    /** Sets a config value for this test. */
    @SuppressWarnings("unchecked")
    private void configure(String key, String value) {
        Map<String, Object> config = CameraConfig.getStore().getProjectConfig();
        // putIfAbsent keeps the value from before the first change, so configuring the same key
        // twice still restores the pre-test value.
        changed.putIfAbsent(K + key, config.get(K + key));
        config.put(K + key, value);
    }

    /** A chart of black and white squares, or a blank grey wall. */
    static void lookAt(boolean chart) throws Exception {
        // true draws the unturned chart at angle 0; false passes -1, which the drawing method
        // treats as a grey wall.
        lookAt(chart ? 0 : -1);
    }

    /** A chart of black and white squares turned by the angle (degrees), or a grey wall for -1. */
    private static void lookAt(float angle) throws Exception {
        lookAt(angle, Color.BLACK);
    }

    /** A chart of white squares and squares of the given colour, turned by the angle (degrees). */
    private static void lookAt(float angle, int dark) throws Exception {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A negative angle gives a grey background and, by the loop condition below, no squares.
        picture.eraseColor(angle < 0 ? Color.GRAY : Color.WHITE);
        android.graphics.Canvas canvas = new android.graphics.Canvas(picture);
        canvas.rotate(angle, 320, 240);
        android.graphics.Paint black = new android.graphics.Paint();
        black.setColor(dark);
        // Squares are 40 pixels, and the loops run from -200 to beyond 640x480 so a turned chart
        // still covers the corners.
        for (int y = -200; y < 680 && angle >= 0; y += 40) {
            for (int x = -200; x < 840; x += 40) {
                // Java's % keeps the sign, so with x = y = -200 the sum -10 gives 0 and a dark
                // square, while -5 + -4 = -9 gives -1 and a light one; the squares still
                // alternate.
                if ((x / 40 + y / 40) % 2 == 0) {
                    canvas.drawRect(x, y, x + 40, y + 40, black);
                }
            }
        }
        // Reuses CameraPathTest's writer, so the scene property is set the same way for both test
        // classes.
        CameraPathTest.lookAt(picture);
    }

    /** Starts the diagnostic action and the screen it relays to, as the system would. */
    static ShadowActivity.IntentForResult relay(String action) throws Exception {
        // The relay screen is started with DIAGNOSTIC_MODEL_TEST set; the result is the screen it
        // started for a result, which callers start themselves.
        Activity relay = Host.start(new Intent(A + "diagnostic." + action).putExtra("DIAGNOSTIC_MODEL_TEST", true)).get();
        return shadowOf(relay).getNextStartedActivityForResult();
    }

    @Test
    public void arcSoftAfterSaleCalibrationPassesOnAChart() throws Exception {
        lookAt(true);
        configure("arcsoft.dual.calibrate.aftersale.support", "1");
        ShadowActivity.IntentForResult target = relay("CameraAfterSaleCalibrationTest");
        // With the ArcSoft after-sale flag set, the relay goes to the ArcSoft after-sale action
        // and not to the plain after-sale screen.
        assertEquals(A + "ArcSoftAfterSaleDualCameraCalibration", target.intent.getAction());
        Activity test = Host.start(target.intent).get();
        EngineerCameraManager camera = ReflectionHelpers.getField(test, "cameraSession");
        CameraPathTest.awaitPreview(camera);
        // The after-sale ArcSoft session opens camera "6".
        assertEquals("6", ReflectionHelpers.getField(camera, "cameraId"));
        // The shutter is enabled only after a delay, so the wait has to come before the click.
        Host.waitFor(() -> test.findViewById(R.id.shutter_button_id).isEnabled());
        test.findViewById(R.id.shutter_button_id).performClick();
        String pass = test.getString(R.string.camera_after_sale_exit_dialog_msg_calibration_pass);
        Host.waitFor(() -> Host.screenText().contains(pass));
        assertTrue(Host.screenText().contains(pass));
        assertTrue(Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE));
        // A pass finishes the screen with result code 80001 once the dialog is accepted.
        assertEquals(80001, shadowOf(test).getResultCode());
        assertTrue(test.isFinishing());
    }

    /** The AF DAC file the after-sale AF calibration leaves in persist: main, then sub. */
    static void persistDac(String name, int main, int sub) throws Exception {
        // Two little-endian ints, main then sub, in 8 bytes; 300 is written as 0x2C 0x01 0x00
        // 0x00.
        MainScreenTest.persist(name, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(main).putInt(sub).array());
    }

    private static String textOf(Activity test, int id) {
        // Reads the text a TextView shows as a String, so it can be compared with the string
        // resources.
        return ((android.widget.TextView) test.findViewById(id)).getText().toString();
    }

    @Test
    public void afterSaleCalibrationStoresTheStereoParamsAndReportsPass() throws Exception {
        lookAt(true);
        configure("calibration.rear.size", "640x480");
        configure("calibrate.second.rear.size", "640x480");
        // DAC codes of 300 for main and 310 for sub are left in persist for the screen to pull.
        persistDac("DAC_code.bin", 300, 310);
        ShadowActivity.IntentForResult target = relay("CameraAfterSaleCalibrationTest");
        Activity test = Host.start(target.intent).get();
        // The DAC file is pulled from persist and set on both lenses before capture is allowed.
        Host.waitFor(() -> test.findViewById(R.id.tof_calibrate_middle_capture).isEnabled());
        // The persisted DAC file has been copied to /data/engineercamera before capture is
        // enabled.
        assertTrue(new File("/data/engineercamera/DAC_code.bin").exists());
        test.findViewById(R.id.tof_calibrate_middle_capture).performClick();
        String pass = test.getString(R.string.pass);
        Host.waitFor(() -> pass.equals(textOf(test, R.id.tri_camera_calibration_result)));
        assertEquals(pass, textOf(test, R.id.tri_camera_calibration_result));
        assertTrue(new File("/data/engineercamera/aftersale_calibration/RGB_0.bmp").length() > 0);
        // The stereo params in persist are 2048 bytes, the size that later tests also expect.
        assertEquals(2048, new File("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin").length());
        // After this single after-sale run the static camera index reads 1.
        assertEquals(1, CameraAfterSaleCalibrationTest.sCurrentCameraIndex);
        assertEquals(80001, shadowOf(test).getResultCode());
        assertTrue(test.isFinishing());
    }

    /**
     * Waits for the calculation's verdict: set on its thread first, then shown on the screen's in
     * place of "Calibrating…" (or of nothing).
     */
    private static void awaitVerdict(Activity test, java.util.function.IntSupplier pass) throws InterruptedException {
        // The verdict must be set and the result text must be neither empty nor the calibrating
        // string; this covers screens that show "Calibrating…" and those that show nothing before
        // the verdict.
        Host.waitFor(() -> {
            String shown = textOf(test, R.id.tri_camera_calibration_result);
            return pass.getAsInt() != -1 && !shown.isEmpty() && !shown.equals(test.getString(R.string.camera_calibration_result));
        });
    }

    /** Sends a step broadcast of the MMI handler and lets the screen handle it. */
    private static void step(String action) {
        // Idling after the broadcast lets the screen's receiver act before the caller checks
        // anything.
        Host.app().sendBroadcast(new Intent(A + action));
        Host.idle();
    }

    /** The rear dual calibration as the MMI handler runs it: three angles, then the calculation. */
    private Activity calibrateRearDual(Activity test) throws Exception {
        // Waits for preview before the first step, so the capture broadcasts reach a camera that
        // is already running.
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        for (String angle : new String[] {"NEGATIVE", "ZERO", "POSITIVE"}) {
            // Reset to -1 before each step, so the wait for 1 cannot be met by the capture of the
            // angle before.
            CameraDualCalibrationTest.sCaptureDone = -1;
            step("DUAL_CALIBRATION_" + angle + "_CAPTURE");
            Host.waitFor(() -> CameraDualCalibrationTest.sCaptureDone == 1);
        }
        // mCaptureCount falls back to 0 once every capture is finished; the calculation is sent
        // only then.
        Host.waitFor(() -> ((java.util.concurrent.atomic.AtomicInteger) ReflectionHelpers.getField(test, "mCaptureCount")).get() == 0);
        step("DUAL_CALIBRATION_CALCULATION");
        awaitVerdict(test, () -> CameraDualCalibrationTest.sTestPass);
        return test;
    }

    @Test
    public void rearDualCalibrationWritesTheStereoParamsAndTheEeprom() throws Exception {
        lookAt(true);
        configure("calibration.rear.size", "640x480");
        configure("calibrate.second.rear.size", "640x480");
        Activity test = calibrateRearDual(Host.start(new Intent(A + "CameraDualCalibrationTest")
                .putExtra("mmi_test", true).putExtra("camera_mode", 1)).get());
        assertEquals(1, CameraDualCalibrationTest.sTestPass);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.tri_camera_calibration_result));
        // Each angle leaves its pictures, e.g. RGB_-20.raw and IR_20.bmp, together with the params
        // XML and eeprompass.txt.
        for (String name : new String[] {"RGB_-20.raw", "RGB_0.bmp", "IR_20.bmp", "CameraParams.xml", "eeprompass.txt"}) {
            assertTrue(name, new File("/sdcard/dual_calibration/" + name).exists());
        }
        // The params XML records a main camera DAC value of 400.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File("/sdcard/dual_calibration/CameraParams.xml").toPath()))
                .contains("<Param name=\"MainCameraDacValue\">400</Param>"));
        assertEquals(2048, new File("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin").length());
        // The screen exits before the main screen opens, and the state verify tab then shows icon
        // 1 for the stereo params in persist.
        step("EXIT");
        // The state verify tab finds the stereo params in persist.
        MainScreenTest.openMainScreen();
        Host.waitFor(() -> MainScreenTest.shownIcon("camera_rear_dual_persist_stereoparam") != 0);
        assertEquals(1, MainScreenTest.shownIcon("camera_rear_dual_persist_stereoparam"));
    }

    @Test
    public void itsRearDualCalibrationSettlesTheExposureThenWritesTheStereoParams() throws Exception {
        // Light grey and white squares, within the AE target.
        lookAt(0, Color.rgb(160, 160, 160));
        configure("calibration.rear.size", "640x480");
        configure("calibrate.second.rear.size", "640x480");
        Activity test = Host.start(new Intent(A + "CameraDualCalibration")
                .putExtra("mmi_test", true).putExtra("camera_mode", 1)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        // Both AE results must be finished before the first capture, since this screen settles the
        // exposure first.
        Host.waitFor(() -> ((AeResult) ReflectionHelpers.getField(test, "mMainAeResult")).isFinish
                && ((AeResult) ReflectionHelpers.getField(test, "mSubAeResult")).isFinish);
        for (String angle : new String[] {"NEGATIVE", "ZERO", "POSITIVE"}) {
            CameraDualCalibration.sCaptureDone = -1;
            step("DUAL_CALIBRATION_" + angle + "_CAPTURE");
            Host.waitFor(() -> CameraDualCalibration.sCaptureDone == 1);
        }
        step("DUAL_CALIBRATION_CALCULATION");
        awaitVerdict(test, () -> CameraDualCalibration.sTestPass);
        assertEquals(1, CameraDualCalibration.sTestPass);
        // This screen reports a pass with the IFE pass string, not the plain pass string.
        assertEquals(test.getString(R.string.ife_test_result_pass), textOf(test, R.id.tri_camera_calibration_result));
        for (String name : new String[] {"RGB_-20.raw", "IR_0.bmp", "RGB_20.bmp"}) {
            // The pictures are saved on the readers' threads.
            Host.waitFor(() -> new File("/sdcard/dual_calibration/" + name).exists());
            assertTrue(name, new File("/sdcard/dual_calibration/" + name).exists());
        }
        assertEquals(2048, new File("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin").length());
    }

    @Test
    public void improvedRearDualCalibrationCalibratesThePicturesInMemory() throws Exception {
        lookAt(true);
        configure("calibration.rear.size", "640x480");
        configure("calibrate.second.rear.size", "640x480");
        // The improved algorithm and no RAW saving together make the pictures go to the algorithm
        // in memory only.
        configure("improved.dual.calibrate.algo.support", "1");
        configure("calibrate.save.raw.support", "0");
        Activity test = calibrateRearDual(Host.start(new Intent(A + "CameraDualCalibrationTest")
                .putExtra("mmi_test", true).putExtra("camera_mode", 1)).get());
        assertEquals(1, CameraDualCalibrationTest.sTestPass);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.tri_camera_calibration_result));
        // Without saving, the pictures go to the algorithm in memory only.
        assertFalse(new File("/sdcard/dual_calibration/RGB_0.bmp").exists());
        assertEquals(2048, new File("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin").length());
    }

    @Test
    public void rearDualCalibrationFailsWhenItsStereoBinIsShort() throws Exception {
        lookAt(true);
        configure("calibration.rear.size", "640x480");
        configure("calibrate.second.rear.size", "640x480");
        // A calibration config whose algorithm writes stereo params shorter than the persist file.
        new File("/sdcard/dual_calibration").mkdirs();
        // StereoParamsSize 1024 is shorter than the 2048 the persist file needs, so the run fails
        // with " -1" and writes eepromfail.txt.
        java.nio.file.Files.write(new File("/sdcard/dual_calibration/calibrationCfg.xml").toPath(),
                "<CalibrationConfig><StereoParamsSize>1024</StereoParamsSize></CalibrationConfig>".getBytes());
        Activity main = MainScreenTest.openMainScreen();
        // Start.tap builds the intent the main screen row would send, so this run starts from the
        // product-line list and not from an action.
        Activity test = calibrateRearDual(Host.start(Start.tap(main, K + "dual.calibrate.support")).get());
        assertEquals(0, CameraDualCalibrationTest.sTestPass);
        assertEquals(test.getString(R.string.fail) + " -1", textOf(test, R.id.tri_camera_calibration_result));
        assertTrue(new File("/sdcard/dual_calibration/eepromfail.txt").exists());
    }

    /**
     * Runs a dual verification from its action as the MMI handler does, with the stereo params the
     * calibration left on the sdcard.
     */
    private static Activity verify(String action, Class<?> screen) throws Exception {
        new File("/sdcard/dual_calibration").mkdirs();
        // 2048 zero bytes stand for the stereo params that calibration leaves on the sdcard.
        java.nio.file.Files.write(new File("/sdcard/dual_calibration/stereoParams.bin").toPath(), new byte[2048]);
        Activity test = Host.start(new Intent(A + action).putExtra("mmi_test", true).putExtra("camera_mode", 1)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        step("DUAL_VERIFICATION_NEAR_CAPTURE");
        // An empty suffix checks RGB.bmp and IR.bmp, the pair the near capture writes.
        Host.waitFor(() -> pairWritten("/sdcard/dual_verification/", ""));
        // The static verdict is reset through reflection, so the wait below sees only this run's
        // result.
        ReflectionHelpers.setStaticField(screen, "sTestPass", -1);
        step("DUAL_VERIFICATION_NEAR_CALCULATION");
        // The verdict is read through reflection as an int; -1 means the calculation has not ended
        // yet.
        Host.waitFor(() -> (int) ReflectionHelpers.getStaticField(screen, "sTestPass") != -1);
        return test;
    }

    @Test
    public void rearDualVerificationPassesWithTheCalibratedStereoParams() throws Exception {
        lookAt(true);
        configure("calibration.rear.size", "640x480");
        configure("calibrate.second.rear.size", "640x480");
        Activity test = verify("CameraDualVerificationTest", CameraDualVerificationTest.class);
        assertEquals(1, CameraDualVerificationTest.sTestPass);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.dual_camera_verification_result));
        step("EXIT");
        assertTrue(test.isFinishing());
    }

    @Test
    public void afterSaleChartRatioOutsideZeroToOneFallsBackToTheConfiguredFrame() throws Exception {
        // A calibration config whose chart is wider than the preview: ratio 1.5.
        new File("/data/engineercamera/aftersale_calibration").mkdirs();
        // ChartSize 3000 over ImageWidth 2000 gives a ratio of 1.5, outside 0 to 1, so the drawn
        // frame comes from the configured array.
        java.nio.file.Files.write(new File("/data/engineercamera/aftersale_calibration/calibrationCfg.xml").toPath(),
                "<CalibrationConfig><ChartSize>3000</ChartSize><ImageWidth>2000</ImageWidth></CalibrationConfig>".getBytes());
        Activity main = MainScreenTest.openMainScreen();
        Activity test = Host.start(Start.tap(main, K + "dual.calibrate.aftersale.support")).get();
        // This screen keeps its camera in mCameraController, not in mCameraManager.
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraController"));
        android.graphics.RectF box = ReflectionHelpers.getField(test.findViewById(R.id.chart_frame), "boxRect");
        // boxRect is filled in after layout; the wait ends once it has a width.
        Host.waitFor(() -> box.width() > 0);
        float top = ((android.view.View) ReflectionHelpers.getField(test, "mPreviewView")).getY();
        // aftersale.chart.size.array: 143,320,943,1120, moved down by the preview's top.
        assertEquals(new android.graphics.RectF(143, 320 + top, 943, 1120 + top), box);
    }

    /** Runs the ArcSoft dual calibration or verification of the rear pair from its product-line row. */
    private Activity arcSoftRun(String row, int success, int failure) throws Exception {
        // Both ArcSoft flags are set, so the main screen shows the calibration and verification
        // rows.
        configure("arcsoft.dual.cal.support", "1");
        configure("arcsoft.dual.ver.support", "1");
        Activity main = MainScreenTest.openMainScreen();
        Activity test = Host.start(Start.tap(main, K + row)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "cameraController"));
        test.findViewById(R.id.oplus_camera_cal_shutter_btn).performClick();
        // The wait ends on either the success or the failure text; the caller then asserts which
        // one it expects.
        Host.waitFor(() -> Host.screenText().contains(test.getString(success))
                || Host.screenText().contains(test.getString(failure)));
        return test;
    }

    private Activity arcSoftCalibrate() throws Exception {
        // Calibration row, with the calibrate success and failed strings.
        return arcSoftRun("arcsoft.dual.cal.support", R.string.camera_calibrate_success, R.string.camera_calibrate_failed);
    }

    @Test
    public void arcSoftDualCalibrationStoresTheStereoParamsAndItsFlag() throws Exception {
        lookAt(true);
        Activity test = arcSoftCalibrate();
        assertTrue(Host.screenText().contains(test.getString(R.string.camera_calibrate_success)));
        // The same 2048-byte stereo params appear both on the sdcard and in persist.
        assertEquals(2048, new File("/sdcard/dual_calibration/stereoParams.bin").length());
        assertEquals(2048, new File("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin").length());
        assertTrue(new File("/sdcard/dual_calibration/" + engineer.calibration.CalibrationConfig.calibrationResultFileName).length() > 0);
        assertTrue(Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(test.isFinishing());
        // After the dialog is accepted, the product-line flag file in persist holds 1 at the index
        // of DUAL_CAMERA_CALIBRATION.
        byte[] flags = java.nio.file.Files.readAllBytes(
                new File("/mnt/vendor/persist/camera/" + AppEnvironment.PRODUCT_LINE_FLAG_FILE).toPath());
        assertEquals(1, flags[TestItem.DUAL_CAMERA_CALIBRATION.getIndex()]);
    }

    @Test
    public void arcSoftCalibrationOfOneNamedCameraEndsWithItsSuccess() throws Exception {
        lookAt(true);
        configure("arcsoft.dual.cal.support", "1");
        configure("arcsoft.dual.ver.support", "1");
        // The caller names the camera, so there is no list of cameras to go through.
        Activity test = Host.start(Start.tap(MainScreenTest.openMainScreen(), K + "arcsoft.dual.cal.support")
                .putExtra("dual_camera_extra_id", app.camera.Camera2Characteristics.getDualRearCameraId())).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "cameraController"));
        test.findViewById(R.id.oplus_camera_cal_shutter_btn).performClick();
        Host.waitFor(() -> Host.screenText().contains(test.getString(R.string.camera_calibrate_success)));
        assertTrue(Host.screenText().contains(test.getString(R.string.camera_calibrate_success)));
    }

    @Test
    public void arcSoftDualCalibrationFailsBeyondTheRollThreshold() throws Exception {
        // The chart turned by 5 degrees: its roll is beyond the threshold of 3.
        lookAt(5f);
        Activity test = arcSoftCalibrate();
        assertTrue(Host.screenText().contains(test.getString(R.string.camera_calibrate_failed)));
        // The regex pulls the number from a line of the form "mRollValue (|x| < 3.0) : 4.9",
        // escaping the parentheses and bars.
        java.util.regex.Matcher roll = java.util.regex.Pattern.compile("mRollValue \\(\\|x\\| < 3.0\\) : ([-0-9.]+)")
                .matcher(Host.screenText());
        assertTrue(roll.find());
        // The measured roll must be 5 within 0.5, and a failed run leaves no stereoParams.bin on
        // the sdcard.
        assertEquals(5, Double.parseDouble(roll.group(1)), 0.5);
        assertFalse(new File("/sdcard/dual_calibration/stereoParams.bin").exists());
    }

    @Test
    public void arcSoftTripleCalibrationOfMainAndTeleStoresItsStereoParams() throws Exception {
        lookAt(true);
        configure("arcsoft.dual.cal.support", "1");
        configure("dualcam.calibrate.rear.tele.support", "1");
        Activity test = Host.start(Start.tap(MainScreenTest.openMainScreen(), K + "arcsoft.dual.cal.support")).get();
        ((android.widget.RadioButton) test.findViewById(R.id.open_camera_arcsoft_rear_mt)).setChecked(true);
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "cameraController"));
        test.findViewById(R.id.oplus_camera_cal_shutter_btn).performClick();
        String success = test.getString(R.string.camera_calibrate_success);
        String wrong = test.getString(R.string.camera_wrong_calibration_scene_tip);
        Host.waitFor(() -> Host.screenText().contains(success) || Host.screenText().contains(wrong));
        assertTrue(Host.screenText().contains(success));
        // The main and tele pair writes its own file, rmtStereoParams.bin.
        assertEquals(2048, new File("/mnt/vendor/persist/camera/dual_calibration/rmtStereoParams.bin").length());
        // The same pair in front of a blank wall.
        assertTrue(Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog is accepted first, then the blank wall is set, so the second shot of the same
        // pair gives the wrong-scene tip.
        lookAt(false);
        test.findViewById(R.id.oplus_camera_cal_shutter_btn).performClick();
        Host.waitFor(() -> Host.screenText().contains(wrong));
        assertTrue(Host.screenText().contains(wrong));
    }

    /** Both BMPs of the file name's pair are written: 640x480 RAW frames give 320x240 BMPs. */
    private static boolean pairWritten(String dir, String suffix) {
        // A 320x240 BMP of 24-bit pixels: rows of 320 * 3 = 960 bytes need no padding, so 54 + 960
        // * 240 = 230454 bytes.
        long bmp = 54 + 320 * 3 * 240;
        return new File(dir + "RGB" + suffix + ".bmp").length() == bmp && new File(dir + "IR" + suffix + ".bmp").length() == bmp;
    }

    @Test
    public void frontDualCalibrationWritesItsStereoParamsAndTheEeprom() throws Exception {
        lookAt(true);
        configure("front.dual.calibrate.support", "1");
        configure("calibration.first.front.size", "640x480");
        configure("calibration.second.front.size", "640x480");
        Activity test = Host.start(Start.tap(MainScreenTest.openMainScreen(), K + "front.dual.calibrate.support")).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        // Each step name comes with the file suffix its pair is saved under; the front screen is
        // followed through its files and not through sCaptureDone.
        String[][] angles = {{"NEGATIVE", "_-20"}, {"ZERO", "_0"}, {"POSITIVE", "_20"}};
        for (String[] angle : angles) {
            step("DUAL_CALIBRATION_" + angle[0] + "_CAPTURE");
            // Each angle's BMP pair is fully written before the next step is sent.
            Host.waitFor(() -> pairWritten("/sdcard/dual_calibration/", angle[1]));
        }
        step("DUAL_CALIBRATION_CALCULATION");
        awaitVerdict(test, () -> CameraFrontDualCalibrationTest.sTestPass);
        assertEquals(1, CameraFrontDualCalibrationTest.sTestPass);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.tri_camera_calibration_result));
        // The front pair's stereo params go to front_dual_calibration in persist, and the main
        // screen later shows its icon as 1.
        assertEquals(2048, new File("/mnt/vendor/persist/camera/front_dual_calibration/stereoParams.bin").length());
        MainScreenTest.openMainScreen();
        Host.waitFor(() -> MainScreenTest.shownIcon("camera_front_dual_persist_stereoparam") != 0);
        assertEquals(1, MainScreenTest.shownIcon("camera_front_dual_persist_stereoparam"));
    }

    @Test
    public void frontDualVerificationPassesWithTheCalibratedStereoParams() throws Exception {
        lookAt(true);
        configure("calibration.first.front.size", "640x480");
        configure("calibration.second.front.size", "640x480");
        Activity test = verify("CameraFrontDualVerificationTest", CameraFrontDualVerificationTest.class);
        // The front verification opens camera "8".
        assertEquals("8", ReflectionHelpers.getField(ReflectionHelpers.getField(test, "mCameraManager"), "cameraId"));
        assertEquals(1, CameraFrontDualVerificationTest.sTestPass);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.dual_camera_verification_result));
    }

    @Test
    public void afterSaleFrontCalibrationStoresTheStereoParamsAndReportsPass() throws Exception {
        lookAt(true);
        configure("calibration.first.front.size", "640x480");
        configure("calibration.second.front.size", "640x480");
        // The front after-sale screen pulls frontDAC_code.bin, holding 280 for main and 290 for
        // sub.
        persistDac("frontDAC_code.bin", 280, 290);
        Activity test = Host.start(relay("CameraAfterSaleFrontDualCalibrationTest").intent).get();
        Host.waitFor(() -> test.findViewById(R.id.tof_calibrate_middle_capture).isEnabled());
        test.findViewById(R.id.tof_calibrate_middle_capture).performClick();
        String pass = test.getString(R.string.pass);
        Host.waitFor(() -> pass.equals(textOf(test, R.id.tri_camera_calibration_result)));
        assertEquals(pass, textOf(test, R.id.tri_camera_calibration_result));
        assertEquals(2048, new File("/mnt/vendor/persist/camera/front_dual_calibration/stereoParams.bin").length());
        assertEquals(80001, shadowOf(test).getResultCode());
    }

    @Test
    public void arcSoftDualVerificationChecksThePairAgainstTheStereoParams() throws Exception {
        lookAt(true);
        new File("/sdcard/dual_calibration").mkdirs();
        // A zero-filled 2048-byte stereo params file is what the ArcSoft verification checks the
        // pair against.
        java.nio.file.Files.write(new File("/sdcard/dual_calibration/stereoParams.bin").toPath(), new byte[2048]);
        Activity test = arcSoftRun("arcsoft.dual.ver.support", R.string.camera_verificate_success, R.string.camera_verificate_failed);
        assertTrue(Host.screenText().contains(test.getString(R.string.camera_verificate_success)));
        // Success also writes a result file to dual_verification, named by CalibrationConfig.
        assertTrue(new File("/sdcard/dual_verification/" + engineer.calibration.CalibrationConfig.verificationResultFileName).length() > 0);
    }

    @Test
    public void arcSoftSingleCalibrationTakesEachCameraThenCalibratesThePair() throws Exception {
        lookAt(true);
        configure("arcsoft.dual.cal.support", "1");
        configure("arcsoft.dual.ver.support", "1");
        configure("arcsoft.dual.single.cal.support", "1");
        configure("arcsoft.dual.single.ver.support", "1");
        Activity test = Host.start(Start.tap(MainScreenTest.openMainScreen(), K + "arcsoft.dual.single.cal.support")
                .putExtra("dual_camera_extra_size", "640x480,640x480")).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        test.findViewById(R.id.oplus_camera_cal_shutter_btn).performClick();
        // 640 * 480 * 3 / 2 = 460800 bytes, one full-size luma plane plus two quarter-size chroma
        // planes, so the first camera's picture is complete.
        Host.waitFor(() -> new File("/sdcard/dual_camera_calibration/Main.yuv").length() == 640 * 480 * 3 / 2);
        // The second camera of the pair, then its picture.
        ((android.widget.RadioButton) test.findViewById(R.id.open_camera_arcsoft_wide)).setChecked(true);
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        test.findViewById(R.id.oplus_camera_cal_shutter_btn).performClick();
        Host.waitFor(() -> Host.screenText().contains(test.getString(R.string.camera_calibrate_success)));
        assertTrue(Host.screenText().contains(test.getString(R.string.camera_calibrate_success)));
        // The pair's output goes to calibrationOutput_uw.bin in persist, 2048 bytes.
        assertEquals(2048, new File("/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin").length());
        for (String csv : new String[] {"calibrationResults.csv", "calibrationResultsAndOTP.csv"}) {
            // Each results CSV in persist must match its sdcard copy byte for byte, compared as
            // text.
            assertEquals(new String(java.nio.file.Files.readAllBytes(new File("/sdcard/dual_camera_calibration/" + csv).toPath())),
                    new String(java.nio.file.Files.readAllBytes(new File("/mnt/vendor/persist/dual_camera_calibration/" + csv).toPath())));
        }
        MainScreenTest.openMainScreen();
        Host.waitFor(() -> MainScreenTest.shownIcon("camera_arcsoft_rear_dual_persist_stereoparam") != 0);
        assertEquals(1, MainScreenTest.shownIcon("camera_arcsoft_rear_dual_persist_stereoparam"));
    }

    @Test
    public void itsDualVerificationSettlesTheExposureThenPasses() throws Exception {
        // Light grey and white squares: their mean green lies within the AE target of 180 to 220.
        lookAt(0, Color.rgb(160, 160, 160));
        configure("calibration.rear.size", "640x480");
        configure("calibrate.second.rear.size", "640x480");
        // The verification screen is started by action and driven by the same near capture and
        // calculation steps as the rear check.
        Activity test = verify("CameraDualVerification", CameraDualVerification.class);
        assertEquals(1, CameraDualVerification.sTestPass);
        assertEquals(test.getString(R.string.pass), textOf(test, R.id.dual_camera_verification_result));
    }
}
