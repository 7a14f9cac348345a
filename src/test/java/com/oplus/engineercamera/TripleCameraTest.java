package com.oplus.engineercamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.camera.CameraPermissionHelper;
import app.calib.CameraStateVerifier;
import app.util2.CameraUtil;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;

/**
 * The triple camera's calibration and verification screens, started on their actions with the
 * MMI handler's extras, stepped by its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripleCameraTest {
    private static final String A = "com.oplus.engineercamera.action.";
    private static final String PERSIST = "/mnt/vendor/persist/camera/";

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        Bitmap chart = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.eraseColor(Color.rgb(120, 140, 110));
        CameraPathTest.lookAt(chart);
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.standin.picture");
    }

    private static Activity start(String action, int cameraType) throws Exception {
        Activity test = Host.start(new Intent(A + action).putExtra("camera_mode", 1).putExtra("mmi_test", true)
                .putExtra("camera_type", cameraType)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        return test;
    }

    /** Sends one of the MMI handler's step broadcasts and lets the screen do it. */
    private static void step(String action, BooleanSupplier done) throws Exception {
        Host.app().sendBroadcast(new Intent(A + action));
        Host.idle();
        Host.waitFor(done);
        assertTrue(action, done.getAsBoolean());
    }

    /** The captures the screen still waits for. */
    private static int pending(Activity test) {
        return ((AtomicInteger) ReflectionHelpers.getField(test, "mCaptureCount")).get();
    }

    /** Waits, as the operator does, until the software AE has brought the three cameras into range. */
    private static void awaitAe(Activity test) throws InterruptedException {
        for (String camera : new String[] {"mMainAeResult", "mWideAeResult", "mTeleAeResult"}) {
            Host.waitFor(() -> ((AeResult) ReflectionHelpers.getField(test, camera)).isFinish);
        }
    }

    private static String text(Activity test, int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    private static void assertPictures(String dir, String... names) {
        for (String name : names) {
            assertTrue(dir + name, new File(dir + name + ".raw").length() > 0 && new File(dir + name + ".bmp").length() > 0);
        }
    }

    /** Runs the three angle captures and the calculation of the pairwise calibration. */
    private static Activity calibratePair(int cameraType, String calculation) throws Exception {
        Activity test = start("CameraTripleCalibrationTest", cameraType);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE", () -> pending(test) == 4);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE", () -> pending(test) == 2);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE", () -> pending(test) == 0);
        step(calculation, () -> ReflectionHelpers.getStaticField(test.getClass(), "sTestPass").equals(1)
                || ReflectionHelpers.getStaticField(test.getClass(), "sTestPass").equals(0));
        Host.idle();
        return test;
    }

    @Test
    public void mainWideCalibrationStoresTheStereoParams() throws Exception {
        Activity test = calibratePair(8, "TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION");
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        assertEquals(1, (int) ReflectionHelpers.getStaticField(test.getClass(), "sTestPass"));
        String dir = "/sdcard/triple_calibration_mw/";
        assertPictures(dir, "main_0", "main_1", "main_2", "wide_0", "wide_1", "wide_2");
        // The DACs read back before the first capture, with the angle captures made at them.
        String xml = new String(Files.readAllBytes(new File(dir + "camera.xml").toPath()));
        assertTrue(xml, xml.contains("id=\"4_0\"><AfDac>300</AfDac>") && xml.contains("id=\"4_2\"><AfDac>300</AfDac>"));
        assertTrue(new File(dir + "eeprompass.txt").exists());
        assertArrayEquals(Files.readAllBytes(new File(dir + "mwStereoParams.bin").toPath()),
                Files.readAllBytes(new File(PERSIST + "mwStereoParams.bin").toPath()));
        assertEquals(CameraUtil.getMwStereoParamsLength(), new File(PERSIST + "mwStereoParams.bin").length());
        assertTrue(CameraStateVerifier.hasRearTripleMwStereoParams());
    }

    @Test
    public void previewAeCalibrationOfMainTeleStoresTheStereoParams() throws Exception {
        Activity test = Host.start(new Intent(A + "CameraTripleCalibration").putExtra("camera_mode", 1)
                .putExtra("mmi_test", true).putExtra("camera_type", 11)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mEngineerCameraManager"));
        step("TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE", () -> pending(test) == 4);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE", () -> pending(test) == 2);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE", () -> pending(test) == 0);
        step("TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION", judged(test));
        Host.idle();
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        String dir = "/sdcard/triple_calibration_mt/";
        assertPictures(dir, "main_0", "main_1", "main_2", "tele_0", "tele_1", "tele_2");
        // The software AE brought the chart's green of 140 at 10 ms into the 180..220 of the spec.
        long exposure = ReflectionHelpers.getField(test, "mMainTargetExposureTime");
        assertTrue(String.valueOf(exposure), exposure > 12_000_000L && exposure < 16_000_000L);
        assertEquals(CameraUtil.getMtStereoParamsLength(), new File(PERSIST + "mtStereoParams.bin").length());
        assertTrue(new File(dir + "eeprompass.txt").exists());
    }

    @Test
    public void eepromWriteFailureFailsTheCalibration() throws Exception {
        // The persist bin cannot be written, so the module's EEPROM write answers 3.
        new File(PERSIST + "mtStereoParams.bin").mkdirs();
        Activity test = calibratePair(11, "TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION");
        assertEquals(test.getString(R.string.fail), text(test, R.id.tri_camera_calibration_result));
        assertEquals(0, (int) ReflectionHelpers.getStaticField(test.getClass(), "sTestPass"));
        assertPictures("/sdcard/triple_calibration_mt/", "main_0", "tele_0");
        assertTrue(new File("/sdcard/triple_calibration_mt/eepromfail.txt").exists());
    }

    @Test
    public void calculationIsRefusedWhileCapturesArePending() throws Exception {
        Activity test = start("CameraTripleCalibrationTest", 8);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE", () -> pending(test) == 4);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION", () -> true);
        Host.waitFor(() -> new File("/sdcard/triple_calibration_mw/mwStereoParams.bin").exists());
        assertEquals("", text(test, R.id.tri_camera_calibration_result));
        assertFalse(new File("/sdcard/triple_calibration_mw/mwStereoParams.bin").exists());
        assertTrue(test.findViewById(R.id.triple_calibration_calculation).isEnabled());
        step("EXIT", test::isFinishing);
    }

    /** The stereo bin and camera.xml that an earlier calibration left in its sdcard folder. */
    private static void calibrated(String dir, String bin, String... cameras) throws Exception {
        new File(dir).mkdirs();
        Files.write(new File(dir + bin).toPath(), new byte[CameraUtil.getMwStereoParamsLength()]);
        StringBuilder xml = new StringBuilder("<Cameras>");
        for (String camera : cameras) {
            xml.append("<Camera id=\"").append(camera).append("\"><AfDac>400</AfDac><OisX>0</OisX><OisY>0</OisY></Camera>");
        }
        Files.write(new File(dir + "camera.xml").toPath(), xml.append("</Cameras>").toString().getBytes());
    }

    private static BooleanSupplier judged(Activity test) {
        return () -> !ReflectionHelpers.getStaticField(test.getClass(), "sTestPass").equals(-1);
    }

    @Test
    public void mainTeleFarVerificationPasses() throws Exception {
        calibrated("/sdcard/triple_calibration_mt/", "mtStereoParams.bin", "5_0", "5_3");
        Activity test = start("CameraTripleVerificationTest", 11);
        String dir = "/sdcard/triple_verification/";
        step("TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE", () -> new File(dir + "mt_tele.bmp").exists()
                && new File(dir + "mt_main.bmp").exists());
        step("TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION", judged(test));
        Host.idle();
        assertEquals(test.getString(R.string.pass), text(test, R.id.dual_camera_verification_result));
        assertEquals(1, (int) ReflectionHelpers.getStaticField(test.getClass(), "sTestPass"));
        assertPictures(dir, "mt_main", "mt_tele");
        assertTrue(new File(dir + "AlignPreConfig.xml").exists());
    }

    @Test
    public void previewAeVerificationOfMainWideNearPasses() throws Exception {
        calibrated("/sdcard/triple_calibration_mw/", "mwStereoParams.bin", "4_0", "4_2");
        Activity test = Host.start(new Intent(A + "CameraTripleVerification").putExtra("camera_mode", 1)
                .putExtra("mmi_test", true).putExtra("camera_type", 8)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mEngineerCameraManager"));
        String dir = "/sdcard/triple_verification/";
        step("TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE", () -> new File(dir + "mw_wide.bmp").exists()
                && new File(dir + "mw_main.bmp").exists());
        step("TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION", judged(test));
        Host.idle();
        assertEquals(test.getString(R.string.pass), text(test, R.id.dual_camera_verification_result));
        assertEquals(1, (int) ReflectionHelpers.getStaticField(test.getClass(), "sTestPass"));
        assertPictures(dir, "mw_main", "mw_wide");
    }

    @Test
    public void verificationFailsWithoutTheStereoBin() throws Exception {
        Activity test = start("CameraTripleVerificationTest", 8);
        String dir = "/sdcard/triple_verification/";
        step("TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE", () -> new File(dir + "mw_wide.bmp").exists()
                && new File(dir + "mw_main.bmp").exists());
        step("TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION", judged(test));
        Host.idle();
        assertEquals("main + wide failed", text(test, R.id.dual_camera_verification_result));
        assertEquals(0, (int) ReflectionHelpers.getStaticField(test.getClass(), "sTestPass"));
    }

    @Test
    public void efficiencyCalibrationCalibratesBothPairsAtOnce() throws Exception {
        Activity test = Host.start(new Intent(A + "EfficiencyTripleCalibration").putExtra("camera_mode", 1)
                .putExtra("mmi_test", true)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        step("EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE", () -> pending(test) == 6);
        step("EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE", () -> pending(test) == 3);
        step("EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE", () -> pending(test) == 0);
        step("EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION", judged(test));
        Host.idle();
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        assertEquals(1, (int) ReflectionHelpers.getStaticField(test.getClass(), "sTestPass"));
        String mw = "/sdcard/triple_calibration_mw/";
        String mt = "/sdcard/triple_calibration_mt/";
        assertPictures(mw, "main_0", "main_1", "main_2", "wide_0", "wide_1", "wide_2");
        assertPictures(mt, "main_0", "main_1", "main_2", "tele_0", "tele_1", "tele_2");
        assertTrue(new String(Files.readAllBytes(new File(mw + "camera.xml").toPath())).contains("id=\"6_3\""));
        assertTrue(new File(mw + "eeprompass.txt").exists() && new File(mt + "eeprompass.txt").exists());
        assertEquals(CameraUtil.getMtStereoParamsLength(), new File(PERSIST + "mtStereoParams.bin").length());
        assertTrue(CameraStateVerifier.hasRearTripleMwStereoParams() && CameraStateVerifier.isRearTripleMtStereoParamsExist());
    }

    @Test
    public void previewAeEfficiencyCalibrationCalibratesBothPairs() throws Exception {
        Activity test = Host.start(new Intent(A + "EfficiencyTripleCalibrationTest").putExtra("camera_mode", 1)
                .putExtra("mmi_test", true)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        awaitAe(test);
        step("EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE", () -> pending(test) == 6);
        step("EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE", () -> pending(test) == 3);
        step("EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE", () -> pending(test) == 0);
        step("EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION", judged(test));
        Host.idle();
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        assertPictures("/sdcard/triple_calibration_mw/", "main_0", "wide_1", "wide_2");
        assertPictures("/sdcard/triple_calibration_mt/", "main_0", "tele_1", "tele_2");
        long exposure = ReflectionHelpers.getField(test, "mTeleTargetExposureTime");
        assertTrue(String.valueOf(exposure), exposure > 12_000_000L && exposure < 16_000_000L);
        assertEquals(CameraUtil.getMwStereoParamsLength(), new File(PERSIST + "mwStereoParams.bin").length());
    }

    @Test
    public void efficiencyVerificationChecksBothPairsWithTheCalibratedDacs() throws Exception {
        calibrated("/sdcard/triple_calibration_mw/", "mwStereoParams.bin", "6_0", "6_2", "6_3");
        calibrated("/sdcard/triple_calibration_mt/", "mtStereoParams.bin");
        Activity test = Host.start(new Intent(A + "EfficiencyTripleVerification").putExtra("camera_mode", 1)
                .putExtra("mmi_test", true)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        assertEquals(400, (int) ReflectionHelpers.getField(test, "mTeleCameraDacValue"));
        String dir = "/sdcard/triple_verification/";
        step("EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE", () -> new File(dir + "main.bmp").exists()
                && new File(dir + "wide.bmp").exists() && new File(dir + "tele.bmp").exists());
        step("EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION", judged(test));
        Host.idle();
        assertEquals(test.getString(R.string.pass), text(test, R.id.efficiency_triple_verification_result));
        assertPictures(dir, "main", "wide", "tele");
    }

    @Test
    public void previewAeEfficiencyVerificationPasses() throws Exception {
        calibrated("/sdcard/triple_calibration_mw/", "mwStereoParams.bin", "6_0", "6_2", "6_3");
        calibrated("/sdcard/triple_calibration_mt/", "mtStereoParams.bin");
        Activity test = Host.start(new Intent(A + "EfficiencyTripleVerificationTest").putExtra("camera_mode", 1)
                .putExtra("mmi_test", true)).get();
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, "mCameraManager"));
        awaitAe(test);
        String dir = "/sdcard/triple_verification/";
        step("EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE", () -> new File(dir + "main.bmp").exists()
                && new File(dir + "wide.bmp").exists() && new File(dir + "tele.bmp").exists());
        step("EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION", judged(test));
        Host.idle();
        assertEquals(test.getString(R.string.pass), text(test, R.id.efficiency_triple_verification_result));
        assertPictures(dir, "main", "wide", "tele");
    }
}
