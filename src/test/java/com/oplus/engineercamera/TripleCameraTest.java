/*
 * Drives the triple camera calibration and verification screens as the MMI handler does. Each
 * screen is started on its action with the handler's extras, waited on until its camera previews,
 * and stepped by broadcasts until its captures are in and its calculation sets a verdict. The
 * camera sees the picture drawn by lookAt, a checker chart or a plain wall. Results are read back
 * by reflection from the screen's private fields and static sTestPass, from its result text views,
 * and from the raw, bmp, xml and bin files left under /sdcard and persist. calibrated writes the
 * files an earlier calibration leaves, so a verification can run on its own.
 */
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
    /**
     * Prefix of the actions that start the screens and of the step broadcasts.
     */
    private static final String A = "com.oplus.engineercamera.action.";
    /**
     * Persist folder whose stereo and distortion bins the state verifier checks.
     */
    private static final String PERSIST = "/mnt/vendor/persist/camera/";

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        // Every test starts facing the chart; the blank wall test switches to the wall itself.
        lookAt(true);
    }

    /** A chart of squares whose mean colour is (120, 140, 110), or a blank wall of that colour. */
    private static void lookAt(boolean chart) throws Exception {
        // The chart is 400 by 300 with 20-pixel squares. Each row starts its dark squares at 0 or
        // 20 and repeats every 40, so half the area is dark (80,100,70) on (160,180,150), e.g.
        // green (180+100)/2 = 140. The mean is therefore (120,140,110), the wall's plain colour.
        // With chart false the loop condition skips all drawing.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(chart ? 160 : 120, chart ? 180 : 140, chart ? 150 : 110));
        android.graphics.Canvas canvas = new android.graphics.Canvas(picture);
        android.graphics.Paint dark = new android.graphics.Paint();
        dark.setColor(Color.rgb(80, 100, 70));
        for (int y = 0; y < 300 && chart; y += 20) {
            for (int x = (y / 20 % 2) * 20; x < 400; x += 40) {
                canvas.drawRect(x, y, x + 20, y + 20, dark);
            }
        }
        CameraPathTest.lookAt(picture);
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.standin.picture");
    }

    /** Starts the screen on its action with the MMI handler's extras (camera_type where it sends one). */
    private static Activity start(String action, int cameraType) throws Exception {
        // Every start carries camera_mode 1 and mmi_test true. camera_type is added only when
        // nonzero, so the efficiency screens, started with 0, get none.
        Intent intent = new Intent(A + action).putExtra("camera_mode", 1).putExtra("mmi_test", true);
        Activity test = Host.start(cameraType != 0 ? intent.putExtra("camera_type", cameraType) : intent).get();
        // Screens name their camera manager either mCameraManager or mEngineerCameraManager. Only
        // fields declared on the screen's own class decide which name is used to wait for preview.
        boolean named = java.util.Arrays.stream(test.getClass().getDeclaredFields())
                .anyMatch(field -> field.getName().equals("mCameraManager"));
        CameraPathTest.awaitPreview(ReflectionHelpers.getField(test, named ? "mCameraManager" : "mEngineerCameraManager"));
        return test;
    }

    /** Sends one of the MMI handler's step broadcasts and lets the screen do it. */
    private static void step(String action, BooleanSupplier done) throws Exception {
        // Broadcasts the step, idles, and waits for done. It then asserts done with the action as
        // message, so a stall names the step that did not finish.
        Host.app().sendBroadcast(new Intent(A + action));
        Host.idle();
        Host.waitFor(done);
        assertTrue(action, done.getAsBoolean());
    }

    /** The captures the screen still waits for. */
    private static int pending(Activity test) {
        // mCaptureCount counts down as captures complete; calibrate uses it to know each angle's
        // pictures are in.
        return ((AtomicInteger) ReflectionHelpers.getField(test, "mCaptureCount")).get();
    }

    private static int passed(Activity test) {
        // Static sTestPass of the screen's class. judged treats -1 as no verdict yet, and these
        // tests expect 1 or 0 once it is set.
        return ReflectionHelpers.getStaticField(test.getClass(), "sTestPass");
    }

    /** The screen has set its verdict and shows it (pass, or a text that says what failed). */
    private static BooleanSupplier judged(Activity test) {
        // Both the verdict and its text must be there. (?s) lets the pattern span the whole
        // multi-line screen text, and "ail" matches both "Fail" and "failed".
        return () -> passed(test) != -1 && Host.screenText().matches("(?s).*(Pass|ail).*");
    }

    /** Waits, as the operator does, until the software AE has brought the three cameras into range. */
    private static void awaitAe(Activity test) throws InterruptedException {
        // Polls main, wide and tele in turn until each AeResult reports isFinish.
        for (String camera : new String[] {"mMainAeResult", "mWideAeResult", "mTeleAeResult"}) {
            Host.waitFor(() -> ((AeResult) ReflectionHelpers.getField(test, camera)).isFinish);
        }
    }

    private static String text(Activity test, int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    /** Whether the BMP is all there: as long as its header says. */
    private static boolean written(File bmp) {
        try {
            byte[] data = Files.readAllBytes(bmp.toPath());
            return data.length > 54 && data.length == java.nio.ByteBuffer.wrap(data, 2, 4)
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static void assertPictures(String dir, String... names) {
        for (String name : names) {
            // Both the .raw and the .bmp of each name must be non-empty; the message names the
            // picture that failed.
            assertTrue(dir + name, new File(dir + name + ".raw").length() > 0 && new File(dir + name + ".bmp").length() > 0);
        }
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

    /** The three angle captures and the calculation of a pairwise (type 8 or 11) or one-pass (0) calibration. */
    private static Activity calibrate(String action, int cameraType, String calculation) throws Exception {
        Activity test = start(action, cameraType);
        String prefix = cameraType == 0 ? "EFFICIENCY_TRIPLE_CALIBRATION_" : "TRIPLE_CALIBRATION_MAIN_WIDE_";
        int perAngle = cameraType == 0 ? 3 : 2;
        // Only efficiency actions ending in Test wait for the software AE before capturing. The
        // EXTENTION action and the plain names do not.
        if (action.startsWith("Efficiency") && action.endsWith("Test")) {
            awaitAe(test);
        }
        step(prefix + "NEGATIVE_CAPTURE", () -> pending(test) == 2 * perAngle);
        step(prefix + "ZERO_CAPTURE", () -> pending(test) == perAngle);
        step(prefix + "POSITIVE_CAPTURE", () -> pending(test) == 0);
        step(calculation, judged(test));
        // Lets main-thread work queued after the verdict run before the caller checks files.
        Host.idle();
        return test;
    }

    /** One capture and one calculation of a verification; the pictures it writes. */
    private static Activity verify(String action, int cameraType, String capture, String calculation,
            String... pictures) throws Exception {
        Activity test = start(action, cameraType);
        if (action.startsWith("Efficiency") && action.endsWith("Test")) {
            awaitAe(test);
        }
        String dir = "/sdcard/triple_verification/";
        // The capture step ends once every named BMP under the verification folder is complete;
        // only then is the calculation sent.
        step(capture, () -> java.util.Arrays.stream(pictures).allMatch(name -> written(new File(dir + name + ".bmp"))));
        step(calculation, judged(test));
        Host.idle();
        // After the calculation each picture must also have its raw file.
        assertPictures(dir, pictures);
        return test;
    }

    @Test
    public void mainWideCalibrationStoresTheStereoParams() throws Exception {
        Activity test = calibrate("CameraTripleCalibrationTest", 8, "TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION");
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        assertEquals(1, passed(test));
        String dir = "/sdcard/triple_calibration_mw/";
        // Six pictures are expected, one per camera and angle, numbered 0 to 2.
        assertPictures(dir, "main_0", "main_1", "main_2", "wide_0", "wide_1", "wide_2");
        // The DACs read back before the first capture, with the angle captures made at them.
        String xml = new String(Files.readAllBytes(new File(dir + "camera.xml").toPath()));
        assertTrue(xml, xml.contains("id=\"4_0\"><AfDac>400</AfDac>") && xml.contains("id=\"4_2\"><AfDac>400</AfDac>"));
        assertTrue(new File(dir + "eeprompass.txt").exists());
        // The sdcard bin is copied byte for byte to persist at the platform's mw length, which the
        // state verifier then finds.
        assertArrayEquals(Files.readAllBytes(new File(dir + "mwStereoParams.bin").toPath()),
                Files.readAllBytes(new File(PERSIST + "mwStereoParams.bin").toPath()));
        assertEquals(CameraUtil.getMwStereoParamsLength(), new File(PERSIST + "mwStereoParams.bin").length());
        assertTrue(CameraStateVerifier.hasRearTripleMwStereoParams());
    }

    @Test
    public void previewAeCalibrationOfMainTeleStoresTheStereoParams() throws Exception {
        // The preview AE screen has no AE wait in calibrate; its own AE sets the exposure read
        // below.
        Activity test = calibrate("CameraTripleCalibration", 11, "TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION");
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        String dir = "/sdcard/triple_calibration_mt/";
        assertPictures(dir, "main_0", "main_1", "main_2", "tele_0", "tele_1", "tele_2");
        // The software AE brought the chart's green of 140 at 10 ms into the 180..220 of the spec.
        long exposure = ReflectionHelpers.getField(test, "mMainTargetExposureTime");
        // With green proportional to exposure, 180/140 × 10 ms ≈ 12.9 ms and 220/140 × 10 ms ≈
        // 15.7 ms, which is why the bounds are 12 and 16 ms.
        assertTrue(String.valueOf(exposure), exposure > 12_000_000L && exposure < 16_000_000L);
        assertEquals(CameraUtil.getMtStereoParamsLength(), new File(PERSIST + "mtStereoParams.bin").length());
        assertTrue(new File(dir + "eeprompass.txt").exists());
    }

    @Test
    public void itsConfigurationSetsTheStartExposureAndTheAeRange() throws Exception {
        File its = new File("/sdcard/camera_its_cfg/ITS_MULTICALIBRATE_OIS_Param.xml");
        its.getParentFile().mkdirs();
        // This file sets camera R0's start exposure to 5 and its AE target to 90..110.
        Files.write(its.toPath(), ("<ITS><ITS_MULTI_Param><Camera CameraType=\"R0\"><exposureTimeNear>5</exposureTimeNear>"
                + "<dstMin>90</dstMin><dstMax>110</dstMax></Camera></ITS_MULTI_Param></ITS>").getBytes());
        Activity test = start("CameraTripleCalibration", 8);
        AeResult main = ReflectionHelpers.getField(test, "mMainAeResult");
        Host.waitFor(() -> main.isFinish);
        // From 5 ms the chart's green of about 65 is brought up into 90..110, below the default 180.
        assertTrue(String.valueOf(main.Average_G), main.Average_G >= 90 && main.Average_G <= 110);
        // The first exposure tried is the configured 5 ms, as 5000000 ns.
        assertEquals("5000000", main.ExposureTime.get(0));
        long exposure = ReflectionHelpers.getField(test, "mMainTargetExposureTime");
        // 90/65 × 5 ms ≈ 6.9 ms and 110/65 × 5 ms ≈ 8.5 ms, inside the 6 to 9 ms asserted.
        assertTrue(String.valueOf(exposure), exposure > 6_000_000L && exposure < 9_000_000L);
    }

    @Test
    public void eepromWriteFailureFailsTheCalibration() throws Exception {
        // The persist bin cannot be written, so the module's EEPROM write answers 3.
        new File(PERSIST + "mtStereoParams.bin").mkdirs();
        Activity test = calibrate("CameraTripleCalibrationTest", 11, "TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION");
        assertEquals(test.getString(R.string.fail), text(test, R.id.tri_camera_calibration_result));
        assertEquals(0, passed(test));
        // A failed write leaves eepromfail.txt where a pass leaves eeprompass.txt.
        assertTrue(new File("/sdcard/triple_calibration_mt/eepromfail.txt").exists());
    }

    @Test
    public void calculationIsRefusedWhileCapturesArePending() throws Exception {
        Activity test = start("CameraTripleCalibrationTest", 8);
        // Only the negative angle is captured, so 4 captures remain when the calculation is sent,
        // and its step waits for nothing.
        step("TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE", () -> pending(test) == 4);
        step("TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION", () -> true);
        // Gives the screen time to write the bin should it calculate; the assertions after it
        // require that it did not.
        Host.waitFor(() -> new File("/sdcard/triple_calibration_mw/mwStereoParams.bin").exists());
        assertEquals("", text(test, R.id.tri_camera_calibration_result));
        assertFalse(new File("/sdcard/triple_calibration_mw/mwStereoParams.bin").exists());
        // The calculation button stays enabled for a later try, and EXIT still finishes the
        // screen.
        assertTrue(test.findViewById(R.id.triple_calibration_calculation).isEnabled());
        step("EXIT", test::isFinishing);
    }

    @Test
    public void mainTeleFarVerificationPasses() throws Exception {
        // A verification reads the bin and camera.xml from the pair's calibration folder, prepared
        // here for ids 5_0 and 5_3.
        calibrated("/sdcard/triple_calibration_mt/", "mtStereoParams.bin", "5_0", "5_3");
        Activity test = verify("CameraTripleVerificationTest", 11, "TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE",
                "TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION", "mt_main", "mt_tele");
        assertEquals(test.getString(R.string.pass), text(test, R.id.dual_camera_verification_result));
        assertEquals(1, passed(test));
        // The far main-tele run also writes AlignPreConfig.xml to the verification folder.
        assertTrue(new File("/sdcard/triple_verification/AlignPreConfig.xml").exists());
    }

    @Test
    public void previewAeVerificationOfMainWideNearPasses() throws Exception {
        calibrated("/sdcard/triple_calibration_mw/", "mwStereoParams.bin", "4_0", "4_2");
        // Camera type 8 with the MAIN_TELE_NEAR steps gives the main-wide pictures named mw_main
        // and mw_wide.
        Activity test = verify("CameraTripleVerification", 8, "TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE",
                "TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION", "mw_main", "mw_wide");
        assertEquals(test.getString(R.string.pass), text(test, R.id.dual_camera_verification_result));
        assertEquals(1, passed(test));
    }

    @Test
    public void wideDistortionIsVerifiedWithTheDistortionBinOfPersist() throws Exception {
        // The persisted distortion bin is getPlatformCode() bytes long, and the wdistortion folder
        // must get one of the same length.
        MainScreenTest.persist("distortionParams.bin", new byte[CameraUtil.getPlatformCode()]);
        Activity test = verify("CameraTripleVerificationTest", 2, "TRIPLE_VERIFICATION_MAIN_WIDE_NEAR_CAPTURE",
                "TRIPLE_VERIFICATION_WIDE_NEAR_CALCULATION", "wide_distortion");
        assertEquals(test.getString(R.string.pass), text(test, R.id.dual_camera_verification_result));
        assertEquals(CameraUtil.getPlatformCode(),
                new File("/sdcard/triple_calibration_wdistortion/distortionParams.bin").length());
    }

    @Test
    public void verificationFailsWithoutTheStereoBin() throws Exception {
        // No calibration folder is prepared, so the verification fails with this text and
        // sTestPass 0.
        Activity test = verify("CameraTripleVerificationTest", 8, "TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE",
                "TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION", "mw_main", "mw_wide");
        assertEquals("main + wide failed", text(test, R.id.dual_camera_verification_result));
        assertEquals(0, passed(test));
    }

    @Test
    public void efficiencyCalibrationCalibratesBothPairsAtOnce() throws Exception {
        Activity test = calibrate("EfficiencyTripleCalibration", 0, "EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION");
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        assertEquals(1, passed(test));
        String mw = "/sdcard/triple_calibration_mw/";
        String mt = "/sdcard/triple_calibration_mt/";
        // One pass fills both pair folders with six pictures each.
        assertPictures(mw, "main_0", "main_1", "main_2", "wide_0", "wide_1", "wide_2");
        assertPictures(mt, "main_0", "main_1", "main_2", "tele_0", "tele_1", "tele_2");
        // The mw folder's camera.xml also lists id 6_3.
        assertTrue(new String(Files.readAllBytes(new File(mw + "camera.xml").toPath())).contains("id=\"6_3\""));
        assertTrue(new File(mw + "eeprompass.txt").exists() && new File(mt + "eeprompass.txt").exists());
        assertEquals(CameraUtil.getMtStereoParamsLength(), new File(PERSIST + "mtStereoParams.bin").length());
        assertTrue(CameraStateVerifier.hasRearTripleMwStereoParams() && CameraStateVerifier.isRearTripleMtStereoParamsExist());
    }

    @Test
    public void aBlankWallFailsTheCalibrationAndTheVerification() throws Exception {
        // The wall is plain, so the calibration fails and leaves neither bin in persist.
        lookAt(false);
        Activity test = calibrate("EfficiencyTripleCalibration", 0, "EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION");
        assertEquals(0, passed(test));
        assertFalse(new File(PERSIST + "mwStereoParams.bin").exists() || new File(PERSIST + "mtStereoParams.bin").exists());
        // Even with calibration files prepared, the verification on the wall fails with the same
        // text as a missing bin.
        calibrated("/sdcard/triple_calibration_mw/", "mwStereoParams.bin", "4_0", "4_2");
        test = verify("CameraTripleVerificationTest", 8, "TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE",
                "TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION", "mw_main", "mw_wide");
        assertEquals("main + wide failed", text(test, R.id.dual_camera_verification_result));
    }

    @Test
    public void efficiencyExtensionCalibratesTheFarTeleOnly() throws Exception {
        // The pairs were calibrated before; the station's input params name the far tele bin.
        MainScreenTest.persist("mwStereoParams.bin", new byte[CameraUtil.getMwStereoParamsLength()]);
        MainScreenTest.persist("mtStereoParams.bin", new byte[CameraUtil.getMtStereoParamsLength()]);
        String mt = "/sdcard/triple_calibration_mt_extention/";
        new File(mt).mkdirs();
        Files.write(new File(mt + "inputparam.xml").toPath(),
                "<InputParam><StereoParamsFile>mtStereoParams_far.bin</StereoParamsFile></InputParam>".getBytes());
        // Taking the EXTENTION action, the run writes only the bin named in inputparam.xml to
        // persist, and no mw bin in the mw extension folder.
        Activity test = calibrate("EfficiencyTripleCalibration.EXTENTION", 0, "EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION");
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        // Three pictures per folder: main_0 plus two tele pictures in mt, and wide_0 in mw.
        assertPictures(mt, "main_0", "tele_1", "tele_2");
        assertPictures("/sdcard/triple_calibration_mw_extention/", "wide_0");
        assertFalse(new File("/sdcard/triple_calibration_mw_extention/mwStereoParams.bin").exists());
        assertEquals(CameraUtil.getMtStereoParamsLength(), new File(PERSIST + "mtStereoParams_far.bin").length());
    }

    @Test
    public void previewAeEfficiencyCalibrationCalibratesBothPairs() throws Exception {
        Activity test = calibrate("EfficiencyTripleCalibrationTest", 0, "EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION");
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        assertPictures("/sdcard/triple_calibration_mw/", "main_0", "wide_1", "wide_2");
        assertPictures("/sdcard/triple_calibration_mt/", "main_0", "tele_1", "tele_2");
        // The tele exposure must reach the same 12 to 16 ms window as the main exposure in the
        // pairwise run.
        long exposure = ReflectionHelpers.getField(test, "mTeleTargetExposureTime");
        assertTrue(String.valueOf(exposure), exposure > 12_000_000L && exposure < 16_000_000L);
        assertEquals(CameraUtil.getMwStereoParamsLength(), new File(PERSIST + "mwStereoParams.bin").length());
    }

    @Test
    public void efficiencyVerificationChecksBothPairsWithTheCalibratedDacs() throws Exception {
        calibrated("/sdcard/triple_calibration_mw/", "mwStereoParams.bin", "6_0", "6_2", "6_3");
        // The mt folder's camera.xml lists no camera.
        calibrated("/sdcard/triple_calibration_mt/", "mtStereoParams.bin");
        Activity test = verify("EfficiencyTripleVerification", 0, "EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE",
                "EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION", "main", "wide", "tele");
        // Every AfDac written by calibrated is 400, and the tele DAC read by the screen must match
        // that value.
        assertEquals(400, (int) ReflectionHelpers.getField(test, "mTeleCameraDacValue"));
        assertEquals(test.getString(R.string.pass), text(test, R.id.efficiency_triple_verification_result));
    }

    @Test
    public void previewAeEfficiencyVerificationPasses() throws Exception {
        calibrated("/sdcard/triple_calibration_mw/", "mwStereoParams.bin", "6_0", "6_2", "6_3");
        calibrated("/sdcard/triple_calibration_mt/", "mtStereoParams.bin");
        Activity test = verify("EfficiencyTripleVerificationTest", 0, "EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE",
                "EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION", "main", "wide", "tele");
        assertEquals(test.getString(R.string.pass), text(test, R.id.efficiency_triple_verification_result));
    }
}
