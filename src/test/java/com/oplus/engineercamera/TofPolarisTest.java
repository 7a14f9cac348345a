/*
 * Runs the Polaris TOF calibration screens by the broadcasts the MMI sends. It checks the capture
 * folders on sdcard, the bins the calculation leaves in persist, and the state-verify icons the
 * main screen shows for them afterwards. Each test switches one feature on through
 * FlashLaserTest.withConfig and starts the screen with OisTofTest.mmiStart. It then sends each
 * step and lets the program run through OisTofTest.runUntil until a toast or result text shows the
 * step has ended. setUp and tearDown reuse OisTofTest's, so every test starts in a new process
 * facing the same chart.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import com.oplus.engineercamera.toftest.PolarisCalibrationTest;
import com.oplus.engineercamera.toftest.PolarisDualCalibrationTest;

/**
 * Native graphics render the screens, and the qualifier fixes a 360 by 480 dp mdpi screen for
 * every test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h480dp-mdpi")
public class TofPolarisTest {
    /**
     * Prefix of the broadcast actions the screens listen for.
     */
    private static final String A = "com.oplus.engineercamera.action.";
    /**
     * Prefix of the Polaris config keys; each test switches on the key made from it and the
     * feature's suffix.
     */
    private static final String K = "com.oplus.engineercamera.configure.tof.polaris.";
    /**
     * Persist folder where a passing calibration leaves its bins and stereo params.
     */
    private static final String TOF = "/mnt/vendor/persist/camera/tof/";

    /** A new process on the OIS and TOF chart (a black disc on white). */
    @Before
    public void setUp() throws Exception {
        // OisTofTest's setup and teardown run on a fresh instance, so this class gets the same
        // process and chart without repeating them.
        new OisTofTest().setUp();
    }

    @After
    public void tearDown() {
        new OisTofTest().tearDown();
    }

    /**
     * Broadcasts one step and idles the main looper, so the screen's receiver has handled it
     * before the caller goes on.
     */
    private static void send(String action) {
        Host.app().sendBroadcast(new Intent(A + action));
        Host.idle();
    }

    /** The MMI's CEC captures of one area ("a" or "ab") at the given frequencies. */
    private static void cecCapture(String area, String... frequencies) throws Exception {
        // Selects the area once. Then, for each frequency, it selects the frequency, lets the
        // program run for 1, captures, and runs up to 5 until the toast names the frequency in
        // capitals and the area, e.g. "60MHZ A+B capture success" for "ab" and "60mhz".
        send("polaris_calibration_mode_" + area);
        for (String frequency : frequencies) {
            send("polaris_calibration_" + frequency);
            OisTofTest.runUntil(1, () -> false);
            send("polaris_calibration_cec_capture");
            String done = frequency.toUpperCase() + " " + (area.equals("a") ? "A" : "A+B") + " capture success";
            OisTofTest.runUntil(5, () -> done.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** The state-verify row icons (1 pass, 2 fail) of the main screen for these rows. */
    private static String stateVerifyRows(String... keys) throws Exception {
        // The state verify service is bound before the main screen opens. It answers from its own
        // thread, so each row's icon is waited for until it is no longer 0.
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        MainScreenTest.openMainScreen();
        StringBuilder icons = new StringBuilder();
        for (String key : keys) {
            Host.waitFor(() -> MainScreenTest.shownIcon(key) != 0);
            icons.append(MainScreenTest.shownIcon(key));
        }
        // Icons are joined in key order: both rows passing give "11", a pass then a fail "12".
        return icons.toString();
    }

    @Test
    public void polarisCalibrationOfBothAreasAtTheThreeFrequenciesPutsBothBinsInPersist() throws Exception {
        FlashLaserTest.withConfig(K + "calibration.support", () -> {
            OisTofTest.mmiStart("PolarisCalibrationTest");
            cecCapture("a", "15mhz", "60mhz", "120mhz");
            cecCapture("ab", "15mhz", "60mhz", "120mhz");
            // Ten CEC frames are expected in the last folder written, A+B at 120 MHz.
            assertEquals(10, new File("/sdcard/tof_polaris/A+B/rawdata_cec/120MHZ_VGA").list().length);
            send("polaris_calibration_calibrate");
            assertEquals(1, PolarisCalibrationTest.sTestPass);
            // Each area's bin in persist must be 8192 bytes after a pass.
            assertEquals(8192, new File(TOF + "tof_cal_oplus_a.bin").length());
            assertEquals(8192, new File(TOF + "tof_cal_oplus_a+b.bin").length());
            send("polaris_calibration_exit");
            assertEquals("11", stateVerifyRows("camera_polaris_persist_cal_a_bin", "camera_polaris_persist_cal_ab_bin"));
        });
    }

    @Test
    public void polarisCalibrationOfAnAreaFailsWhenAFrequencyHasNoFrames() throws Exception {
        FlashLaserTest.withConfig(K + "calibration.support", () -> {
            OisTofTest.mmiStart("PolarisCalibrationTest");
            cecCapture("a", "15mhz", "60mhz", "120mhz");
            // The A+B area has no 120 MHz frames, so the calculation's toast reports 3 and
            // sTestPass is 0. Only the A bin's row then verifies as passed.
            cecCapture("ab", "15mhz", "60mhz");
            send("polaris_calibration_calibrate");
            assertEquals("TOF calibrate result: 3", ShadowToast.getTextOfLatestToast());
            assertEquals(0, PolarisCalibrationTest.sTestPass);
            assertEquals("12", stateVerifyRows("camera_polaris_persist_cal_a_bin", "camera_polaris_persist_cal_ab_bin"));
        });
    }

    @Test
    public void polarisCalibrationFailsWhenTheAAreaFailsThoughTheABAreaPasses() throws Exception {
        FlashLaserTest.withConfig(K + "calibration.support", () -> {
            OisTofTest.mmiStart("PolarisCalibrationTest");
            // Here it is the A area that lacks 120 MHz, and one failing area is enough to fail the
            // whole calibration.
            cecCapture("a", "15mhz", "60mhz");
            cecCapture("ab", "15mhz", "60mhz", "120mhz");
            send("polaris_calibration_calibrate");
            assertEquals(0, PolarisCalibrationTest.sTestPass);
        });
    }

    @Test
    public void polarisDualCalibrationAtTheThreeAnglesPutsTheStereoParamsInPersist() throws Exception {
        // The rear dual calibration in persist, whose TOF intrinsics the calibration takes (fx at 6332).
        MainScreenTest.persist("stereoParams.bin", ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN)
                .putFloat(6332, 520.5f).array());
        // Creates the TOF folder in persist ahead of the run; the stereo params are read back from
        // it below.
        new File(TOF).mkdirs();
        FlashLaserTest.withConfig(K + "dual.calibration.support", () -> {
            Activity test = OisTofTest.mmiStart("PolarisDualCalibrationTest");
            // Lets the screen settle for 1 before the first capture step.
            OisTofTest.runUntil(1, () -> false);
            // Each of the sides l, m and r captures area a, then a_b, then RGB with TOF. The toast
            // is reset after each capture so the next wait cannot match an earlier "capture done".
            for (String side : new String[] {"l", "m", "r"}) {
                for (String area : new String[] {"a", "a_b"}) {
                    send("polaris_dual_calibration_capture_" + side + "_" + area);
                    OisTofTest.runUntil(10, () -> "capture done".equals(ShadowToast.getTextOfLatestToast()));
                    ShadowToast.reset();
                }
                send("polaris_dual_calibration_capture_" + side + "_rgb");
                OisTofTest.runUntil(10, () -> "RGB+TOF capture done".equals(ShadowToast.getTextOfLatestToast()));
                ShadowToast.reset();
            }
            // The A+B 120 MHz set of the -20 folder is checked for ten frames.
            assertEquals(10, new File("/sdcard/tof_calibration/A+B/-20/120MHZ_VGA").list().length);
            send("polaris_dual_calibration_calculation");
            TextView result = test.findViewById(R.id.tri_camera_calibration_result);
            // The result starts with Pass or Fail once the calculation ends. Waiting on either
            // lets a failure show as a wrong text rather than a run that never ends.
            OisTofTest.runUntil(5, () -> result.getText().toString().matches("(Pass|Fail).*"));
            assertEquals("Pass", result.getText().toString());
            assertEquals(1, PolarisDualCalibrationTest.sTestPass);
            byte[] stereoParams = Files.readAllBytes(new File(TOF + "stereoParams.bin").toPath());
            assertEquals(2048, stereoParams.length);
            // The 2048-byte output holds its params as text, and it must carry the fx of 520.5
            // taken from the persisted rear calibration.
            assertTrue(new String(stereoParams).contains("fx=520.5"));
            send("polaris_dual_calibration_exit");
            assertEquals("1", stateVerifyRows("camera_polaris_dual_persist_stereoparam"));
        });
    }
}
