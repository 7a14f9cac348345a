/*
 * Robolectric tests that open the OIS calibration, suppression-ratio, double OIS and TOF screens
 * the way the MMI handler or the menus do. Each screen's camera is pointed at a bitmap drawn here
 * and passed through CameraPathTest.lookAt. The tests check verdict texts, static result fields
 * and files written under /sdcard and /mnt/vendor/persist. Shake, OIS gains and roll are passed as
 * system properties, set before or during a run and cleared in tearDown. Most screens are driven
 * by broadcasts and then by runUntil, which advances the main looper's clock while polling a
 * condition. Native graphics mode makes Canvas drawing produce real pixels for the camera to see.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.camera.CameraPermissionHelper;
import com.oplus.engineercamera.oistest.CameraOisStillCalibrate;
import com.oplus.engineercamera.oistest.CameraOisSuppressionRatioTest;
import com.oplus.engineercamera.oistest.CameraOisVibrateCalibrate;
import com.oplus.engineercamera.oistest.CameraOisVibrateCalibration;
import com.oplus.engineercamera.oistest.doubleois.DoubleOis;

/**
 * The mdpi 360x480 dp qualifier fixes the screen size that the camera screens lay out in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h480dp-mdpi")
public class OisTofTest {
    /**
     * Prefix of every action started or broadcast here; the screen and mode follow it, as in A +
     * "TOFTest.TOF_DEPTH_NEAR_60MHZ".
     */
    private static final String A = "com.oplus.engineercamera.action.";
    /**
     * Folder of the TOF calibration's RGB frames, which tests check by file name after a
     * calibration run.
     */
    private static final String TOF_CALIBRATION = "/sdcard/tof_calibration/";

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // Permissions are granted up front, so the camera screens open without a permission
        // prompt.
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        // An OIS chart: a black disc on white.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Disc of radius 40 at the centre (200, 150) of the 400x300 frame; tests that need another
        // scene call lookAt again before starting a screen.
        new Canvas(picture).drawCircle(200, 150, 40, paint);
        CameraPathTest.lookAt(picture);
    }

    @After
    public void tearDown() {
        // Every property that a test here sets is in this list, so no shake, gain or roll carries
        // into the next test; a new property must be added here too.
        for (String name : new String[] {"camera.standin.picture", "camera.standin.shake",
                "camera.standin.ois.residual", "camera.standin.ois.gain", "camera.standin.ois.wire",
                "camera.standin.doubleois.gain", "camera.standin.roll"}) {
            System.clearProperty(name);
        }
    }

    /** A flat scene at this distance (mm) from the TOF camera, which maps grey g to 300 + 8g mm. */
    private static void chartAt(int millimetres) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Inverse of that mapping, rounded to whole grey levels: 400 mm gives round(12.5) = 13,
        // which the camera sees as 404 mm, while 740 gives exactly 55 and 740 mm. Distances from
        // 300 to 2340 mm keep the grey within 0 to 255.
        int grey = Math.round((millimetres - 300) / 8f);
        picture.eraseColor(Color.rgb(grey, grey, grey));
        CameraPathTest.lookAt(picture);
    }

    /**
     * A chart whose mean depth is this distance (mm): a white bar on black, which the TOF camera
     * sees at 2340 and 300 mm, as wide as the distance needs.
     */
    private static void barChartAt(int millimetres) throws Exception {
        Bitmap picture = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The bar's width is the distance's share of the 2040 mm span between the two depths. 402
        // mm gives 102 × 480 / 2040 = 24 pixels, a twentieth of the width, so the mean is 300 +
        // 2040 / 20 = 402 mm; 504 mm gives 48 pixels.
        new Canvas(picture).drawRect(0, 0, Math.round((millimetres - 300) * 480 / 2040f), 360, paint);
        CameraPathTest.lookAt(picture);
    }

    /** The MMI handler's start of a test screen. */
    static Activity mmiStart(String action) throws Exception {
        // The mmi_test and camera_mode extras and the new-task, clear-top flags are what the
        // screen gets from the MMI handler; tests that need other extras build their own intent.
        Intent intent = new Intent(A + action).putExtra("mmi_test", true).putExtra("camera_mode", 1)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Host.start(intent).get();
    }

    /** Lets the camera run (up to the given seconds of its clock) until the condition holds. */
    static void runUntil(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 5 ms of real time so camera threads can work, then advances the main
        // looper 50 ms, so seconds × 20 passes cover that many seconds; runUntil(10, …) makes at
        // most 200 passes. The condition is tested before each pass, and hitting the limit returns
        // quietly, so callers assert afterwards.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the screen run (up to the given seconds) until the view shows the verdict string, and checks it. */
    private static void awaitVerdict(Activity test, int id, int verdict, int seconds) throws InterruptedException {
        String expected = test.getString(verdict);
        // The view text is compared with the resolved string, not with the resource id.
        runUntil(seconds, () -> expected.equals(text(test, id)));
        // Asserting after the wait turns a timeout into a failure that shows the text the view
        // ended with.
        assertEquals(expected, text(test, id));
    }

    /**
     * Depth-first search in child order that returns the first EditText, the view itself included,
     * or null if the tree has none; it finds the code field inside an AlertDialog's decor view.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void oisMenuRowAsksForTheCodeBeforeTheStillCalibrationAndTeleRowTurnsSrToTele() throws Exception {
        // Tapping the main screen's row for the OIS support key yields the intent of the OIS
        // preference menu.
        ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
        PreferenceActivity menu = (PreferenceActivity) Host.start(
                Start.tap(main.get(), "com.oplus.engineercamera.configure.ois.support")).get();
        Start.tapRow(menu.getPreferenceScreen(), "camera_ois_still_calibration");
        // A null next activity shows that the still-calibration row starts nothing until the code
        // dialog is answered.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code goes into the dialog's first EditText; the positive button then lets the row
        // start the still calibration.
        editTextIn(dialog.getWindow().getDecorView()).setText("6776");
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(A + "CameraOisStillCalibrate.MAIN_OIS", shadowOf(menu).getNextStartedActivity().getAction());

        // The third rear camera's OIS menu is a separate screen; its SR row sends the tele action
        // and marks the run with isThirdCameraOisTest.
        PreferenceActivity tele = (PreferenceActivity) Host.start(
                Start.tap(main.get(), "com.oplus.engineercamera.configure.third.rear.camera.ois.support")).get();
        Start.tapRow(tele.getPreferenceScreen(), "camera_ois_sr_test");
        Intent sr = shadowOf(tele).getNextStartedActivity();
        assertEquals(A + "CameraOisSuppressionRatioTest.TELE_OIS_SR", sr.getAction());
        assertTrue(sr.getBooleanExtra("isThirdCameraOisTest", false));
    }

    @Test
    public void stillCalibrationShowsTheGyroOffsetPassesAndLeavesTheOffsetFileInPersist() throws Exception {
        Activity test = mmiStart("CameraOisStillCalibrate.MAIN_OIS");
        awaitVerdict(test, R.id.tv_result, R.string.test_suc, 10);
        assertEquals(1, CameraOisStillCalibrate.lastResult.result);
        // The offset file holds the X and Y offsets separated by a space, and both must show on
        // screen exactly as written.
        String[] offset = new String(Files.readAllBytes(
                new File("/mnt/vendor/persist/camera/cam_main_gyro_offset.txt").toPath())).trim().split(" ");
        assertEquals("Gyro Offset X = " + offset[0], text(test, R.id.tv_still_gyro_offX));
        assertEquals("Gyro Offset Y = " + offset[1], text(test, R.id.tv_still_gyro_offY));
        // The state verify row of a phone configured with the still OIS calibration finds it.
        java.util.HashMap<String, Object> config = app.config.CameraConfig.getStore().getConfigMap();
        // put returns the earlier value, which the finally block writes back so that the shared
        // config map is left as it was for later tests.
        Object configured = config.put("com.oplus.engineercamera.configure.rear.ois_still.support", "1");
        try {
            // With the still-OIS key set to 1, the verifier has to find the rear gyro offset file
            // this run has just written.
            assertTrue(app.calib.CameraStateVerifier.isRearOisGyroFilesExist());
        } finally {
            config.put("com.oplus.engineercamera.configure.rear.ois_still.support", configured);
        }
    }

    @Test
    public void teleStillCalibrationWithGuideOpensTheGuideAndEndsAModelTestWithPass() throws Exception {
        Intent intent = new Intent(A + "CameraOisStillCalibrate.TELE_OIS").putExtra("need_guide", true)
                .putExtra("model_test", true);
        Activity test = Host.start(intent).get();
        // With need_guide the guide screen is started first, so the guide's action is the next
        // started activity.
        assertEquals(A + "CameraTestGuideActivity.TELE_GUIDE_OIS_STILL",
                shadowOf(test).getNextStartedActivity().getAction());
        runUntil(10, test::isFinishing);
        // With model_test the screen closes by itself, and a pass sets result code 1; the tele
        // camera's offset file must also be non-empty.
        assertEquals(1, shadowOf(test).getResultCode());
        assertTrue(new File("/mnt/vendor/persist/camera/cam_tele_gyro_offset.txt").length() > 0);
    }

    @Test
    public void suppressionRatioOfAShakenPhonePassesWithOisCuttingTheShakeTenfold() throws Exception {
        System.setProperty("camera.standin.shake", "0.075");
        Activity test = mmiStart("CameraOisSuppressionRatioTest.MAIN_OIS_SR");
        awaitVerdict(test, R.id.tv_result, R.string.test_suc, 30);
        // OIS on leaves a tenth of the shake: 19.6 dB, kept as 1964.
        assertTrue(text(test, R.id.tv_calibrate_sr_x).startsWith("SR X = 19.6"));
        assertEquals(1964, CameraOisSuppressionRatioTest.lastResult.oisSrX);
        // At least 240 frame files are saved under /sdcard/ois_yuv during the run.
        assertTrue(new File("/sdcard/ois_yuv").list().length >= 240);
    }

    @Test
    public void suppressionRatioBelowTenDbFails() throws Exception {
        System.setProperty("camera.standin.shake", "0.075");
        // A residual of 0.5 lets more of the shake through with OIS on; oisSrX is in hundredths of
        // a dB, so under 1000 means under the 10 dB of the test's name.
        System.setProperty("camera.standin.ois.residual", "0.5");
        Activity test = mmiStart("CameraOisSuppressionRatioTest.MAIN_OIS_SR");
        awaitVerdict(test, R.id.tv_result, R.string.test_failed, 30);
        assertTrue(CameraOisSuppressionRatioTest.lastResult.oisSrX < 1000);
    }

    @Test
    public void vibrateCalibrationPassesOnItsFirstSuppressionRatio() throws Exception {
        System.setProperty("camera.standin.shake", "0.075");
        Activity test = mmiStart("CameraOisVibrateCalibrate.MAIN_VIBRATE");
        awaitVerdict(test, R.id.tv_result_vibrate, R.string.test_suc, 30);
        assertTrue(text(test, R.id.tv_sr_calibration).startsWith("SR X = "));
        // testResult.result is 1 for a pass.
        assertEquals(1, CameraOisVibrateCalibrate.testResult.result);
    }

    @Test
    public void gainSweepPicksTheStepOfLeastBlur() throws Exception {
        System.setProperty("camera.standin.shake", "0.075");
        // The module's own gains: the preset 10000 leaves too much of the shake on x.
        System.setProperty("camera.standin.ois.gain", "16000,9000");
        Activity test = mmiStart("CameraOisVibrateCalibrate.MAIN_VIBRATE");
        // A gain sweep takes many captures, hence the 200 second budget.
        awaitVerdict(test, R.id.tv_result_vibrate, R.string.test_suc, 200);
        // The chosen gains are steps of the sweep, close to the module's 16000 and 9000 rather
        // than equal to them.
        assertEquals(15950, CameraOisVibrateCalibrate.testResult.maxVcmGainX);
        assertEquals(9100, CameraOisVibrateCalibrate.testResult.maxVcmGainY);
    }

    /**
     * The ITS OIS chart (a grey disc on white, whose grey the AE range of the ITS configuration
     * holds), the ITS configuration of the main camera, and a RAW preview small enough for the
     * host; then the calibration started as the MMI handler does, run to its verdict.
     */
    private static Activity itsVibrateCalibration(String verdict) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(96, 96, 96));
        // Same disc position and size as in setUp, drawn in grey instead of black.
        new Canvas(picture).drawCircle(200, 150, 40, paint);
        CameraPathTest.lookAt(picture);
        new File("/sdcard/camera_its_cfg").mkdirs();
        // The XML has one entry for camera type R2 and one for R0; only the R0 entry carries
        // positions, distance limits, exposure time and gravity compensation.
        Files.write(new File("/sdcard/camera_its_cfg/ITS_MULTICALIBRATE_OIS_Param.xml").toPath(), String.join("\n",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>",
                "<ITS_MULTICALIBRATE>",
                "  <ITS_OIS_Param>",
                "    <Camera CameraType=\"R2\"><oisCenterPointThresh>1</oisCenterPointThresh></Camera>",
                "    <Camera CameraType=\"R0\">",
                "      <oisCenterPointThresh>100</oisCenterPointThresh>",
                "      <dstMax>110</dstMax>",
                "      <dstMin>80</dstMin>",
                "      <oisInfPosition>1000</oisInfPosition>",
                "      <oisMacroPosition>100</oisMacroPosition>",
                "      <oisFitPosition>184</oisFitPosition>",
                "      <exposureTime>20</exposureTime>",
                "      <macroDacGravityComp>5</macroDacGravityComp>",
                "    </Camera>",
                "  </ITS_OIS_Param>",
                "</ITS_MULTICALIBRATE>").getBytes());
        String key = "com.oplus.engineercamera.configure.main.ois.vibrate.calibration.its.preview.size";
        // The preview-size key is 640x480 for this run only; the finally block restores the
        // earlier value even when the verdict check throws.
        Object size = app.config.CameraConfig.getStore().getConfigMap().put(key, "640x480");
        try {
            Activity test = mmiStart("CameraOisVibrateCalibration.MAIN_VIBRATE");
            awaitVerdict(test, R.id.tv_result_vibrate,
                    verdict.equals("pass") ? R.string.test_suc : R.string.test_failed, 200);
            return test;
        } finally {
            app.config.CameraConfig.getStore().getConfigMap().put(key, size);
        }
    }

    private static java.util.List<String> itsReport() throws Exception {
        // Report of camera 0: a header line, then data lines, one for a first-SR pass and one per
        // step when the gains are swept.
        return Files.readAllLines(new File("/sdcard/ois_its_test/0/oisResult.csv").toPath());
    }

    @Test
    public void itsVibrateCalibrationPassesOnItsFirstSuppressionRatioAndReportsItInTheCsv() throws Exception {
        System.setProperty("camera.standin.shake", "0.075");
        Activity test = itsVibrateCalibration("pass");
        assertEquals(1, CameraOisVibrateCalibration.testResult.result);
        assertTrue(text(test, R.id.tv_sr_calibration).startsWith("SR X = 2"));
        java.util.List<String> report = itsReport();
        // Header plus one data row: the run passed on its first SR, so no sweep rows follow.
        assertEquals(2, report.size());
        // The header splits on bare commas and the data row on comma-space; both have 18 columns.
        assertEquals(18, report.get(0).split(",").length);
        String[] row = report.get(1).split(", ");
        assertEquals(18, row.length);
        assertEquals("standin_rear_main", row[0].trim());
        // The lens DAC of the configured fit position between the module's inf and macro DACs.
        assertEquals("400", row[5]);
        // OIS on leaves a tenth of the shake (blur of the centre in pixels), off all of it.
        assertTrue(Integer.parseInt(row[7]) > 5 * Integer.parseInt(row[6]));
        // Column 10 is the SR in dB; times 100 and truncated, it must equal oisSrX.
        assertEquals(CameraOisVibrateCalibration.testResult.oisSrX, (int) (Double.parseDouble(row[10]) * 100));
        // Frames of the SR capture are kept under /sdcard/ois_its_sr/0.
        assertTrue(new File("/sdcard/ois_its_sr/0").list().length > 0);
    }

    @Test
    public void itsGainSweepPicksTheStepOfLeastBlurAndReportsEachStep() throws Exception {
        System.setProperty("camera.standin.shake", "0.075");
        System.setProperty("camera.standin.ois.gain", "16000,9000");
        itsVibrateCalibration("pass");
        assertEquals(15950, CameraOisVibrateCalibration.testResult.maxVcmGainX);
        assertEquals(9100, CameraOisVibrateCalibration.testResult.maxVcmGainY);
        java.util.List<String> report = itsReport();
        // More than ten lines: the header plus one per gain step tried.
        assertTrue(report.size() > 10);
        String[] last = report.get(report.size() - 1).split(", ");
        // The last row's columns 16 and 17 hold the finally chosen gains, the same as in
        // testResult.
        assertEquals("15950", last[16].trim());
        assertEquals("9100", last[17].trim());
        // Frames from the sweep are kept under /sdcard/ois_its_vibrate/0.
        assertTrue(new File("/sdcard/ois_its_vibrate/0").list().length > 0);
    }

    @Test
    public void doubleOisWirecutShowsPassForWholeWires() throws Exception {
        // Started by class name with no action or extras; no wire property is set, so the wires
        // count as whole.
        Activity test = Host.start(new Intent().setClassName(Host.app(),
                "com.oplus.engineercamera.oistest.CameraDoubleOisWirecutTest")).get();
        // The result appears as a dialog; its message must be the pass string, and its positive
        // button finishes the screen.
        runUntil(5, () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(test.getString(R.string.pass), shadowOf(dialog).getMessage().toString());
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());
    }

    @Test
    public void doubleOisLsSsMeasuresStillThenOffAndOnOnTheVibrateBroadcastAndReportsThePass() throws Exception {
        doubleOisParams();
        Activity test = mmiStart("DoubleOis.DoubleOis_LS_SS");
        // The still frame is taken before any shake is set; once its file exists, a shake of 0.02
        // is turned on for the VIBRATE step.
        runUntil(5, () -> new File(DOUBLE_OIS + "ls_ss_still.yuv").exists());
        System.setProperty("camera.standin.shake", "0.02");
        String[] row = doubleOisVibrate(test, "LS_SS_Report.csv", 8);
        // Still, off and on blur (X) and the SR in dB, which the MMI result holds in hundredths.
        assertTrue(Double.parseDouble(row[6]) < Double.parseDouble(row[14])
                && Double.parseDouble(row[14]) < Double.parseDouble(row[10]));
        // Column 18 is the SR in dB; srX holds it in hundredths, truncated.
        assertEquals((int) (Double.parseDouble(row[18]) * 100), DoubleOis.mTestResult.srX);
    }

    @Test
    public void tofDepthNearAt60MhzSavesFifteenFramesAndPassesAtTheChartDistance() throws Exception {
        // chartAt(400) paints grey 13, which the TOF camera sees as 404 mm.
        chartAt(400);
        Activity test = mmiStart("TOFTest.TOF_DEPTH_NEAR_60MHZ");
        // The screen closes by itself after capturing, with sTestNear60mhzPass set to 1 on a pass.
        runUntil(10, test::isFinishing);
        assertEquals(1, com.oplus.engineercamera.toftest.TOFTest.sTestNear60mhzPass);
        // Each of the 15 frames is one file in the TestType_1 folder.
        assertEquals(15, new File("/sdcard/tof_depth/TestType_1").list().length);
        assertTrue(new String(Files.readAllBytes(new File("/sdcard/tof_depth/TestType_1_result.txt").toPath()))
                .contains("result=PASS"));
    }

    @Test
    public void tofDepthCalibrationAtTheFourDistancesPassesAndPutsTheCalibrationInPersist() throws Exception {
        // The screen waits for broadcasts: first the 60 MHz mode, then one shutter per distance,
        // then the calculation.
        mmiStart("TOFDepthCalibrationTest");
        Host.app().sendBroadcast(new Intent(A + "TOF_DEPTH_CALIBRATION_60MHZ"));
        // Shot from far to near; chartAt turns 1400, 1060, 740 and 400 mm into greys 138, 95, 55
        // and 13, seen as 1404, 1060, 740 and 404 mm.
        for (int millimetres : new int[] {1400, 1060, 740, 400}) {
            chartAt(millimetres);
            Host.app().sendBroadcast(new Intent(A + "TOF_DEPTH_CALIBRATION_" + millimetres + "MM_SHUTTER"));
            String done = "tof depth " + millimetres + "mm capture success";
            // Each capture is confirmed by its toast before the chart moves on to the next
            // distance.
            runUntil(5, () -> done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        }
        Host.app().sendBroadcast(new Intent(A + "TOF_DEPTH_CALIBRATION_CALCULATION"));
        // Idling runs what the calculation broadcast posted before the pass flag and the file are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, com.oplus.engineercamera.toftest.TOFDepthCalibrationTest.sTestPass);
        String bin = new String(Files.readAllBytes(new File("/mnt/vendor/persist/camera/tof_cal.bin").toPath()));
        // The file must begin with the 400 mm entry and contain the 1400 mm one; its content is
        // the failure message if the check fails.
        assertTrue(bin, bin.startsWith("60HZ 400 ") && bin.contains("60HZ 1400 "));
    }

    @Test
    public void tofPreviewRowOfTheAfterSaleAutoTestShowsTheChartDistanceAndClosesAfterFiveSeconds() throws Exception {
        // A 24-pixel white bar gives a mean depth of exactly 402 mm, which the reminder prints.
        barChartAt(402);
        Activity list = Host.start(new Intent(A + "CameraAfterSaleAutoTestActivity")).get();
        // The batch starts with the manual judgement row; once it passes, the TOF preview row.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 80001, null);
        // The manual row's start is answered with result code 80001 and no data; the list then
        // starts the TOF preview row for a result, and that intent is started here.
        Activity test = Host.start(shadowOf(list).getNextStartedActivityForResult().intent).get();
        runUntil(2, () -> text(test, R.id.camera_tof_preview_reminder).length() > 0);
        assertEquals("Distance: 402mm", text(test, R.id.camera_tof_preview_reminder));
        assertTrue(new File("/sdcard/preview.bmp").length() > 0);
        assertTrue(test.findViewById(R.id.camera_tof_preview_view).getBackground() != null);
        // The row closes itself after five seconds, so up to 6 seconds of looper time are allowed.
        runUntil(6, test::isFinishing);
        assertTrue(test.isFinishing());
    }

    /**
     * The product-line TOF calibration row: a capture step for each of these angles (the row's
     * screen and the angle's broadcast; the screen closes once it has taken its frames), then the
     * calculation step; its verdict and the row's flag once it closes.
     */
    private static String tofCalibration(String... angles) throws Exception {
        // The main screen's TOF calibration row gives the one intent that every step below starts
        // again.
        Intent row = Start.tap(MainScreenTest.openMainScreenController().get(),
                "com.oplus.engineercamera.configure.tof.calibrate.support");
        for (String angle : angles) {
            // Each angle gets a fresh screen, and the broadcast tells it which angle to capture.
            ActivityController<? extends Activity> capture = Host.start(row);
            Host.app().sendBroadcast(new Intent(A + "TOF_CALIBRATION_" + angle + "_CAPTURE"));
            runUntil(20, capture.get()::isFinishing);
            // The finished capture screen is paused and stopped before the next one is started.
            capture.pause().stop();
        }
        // The calculation runs in one more fresh screen, which works from the frames the capture
        // screens left behind.
        ActivityController<? extends Activity> controller = Host.start(row);
        Host.app().sendBroadcast(new Intent(A + "TOF_CALIBRATION_CALCULATION"));
        Host.waitFor(() -> text(controller.get(), R.id.tri_camera_calibration_result).matches("(Pass|Fail).*"));
        String verdict = text(controller.get(), R.id.tri_camera_calibration_result);
        controller.pause();
        // Verdict, a slash and the flag byte in decimal, read at the TOF calibration item's index
        // of the product-line flag file: byte 1 after "Pass" gives "Pass/1", and "Fail 2/2" is
        // verdict "Fail 2" with flag 2.
        return verdict + "/" + Files.readAllBytes(new File("/mnt/vendor/persist/camera/"
                + environment.AppEnvironment.PRODUCT_LINE_FLAG_FILE).toPath())[app.type.TestItem.TOF_TRI_CALIBRATION.getIndex()];
    }

    @Test
    public void tofCalibrationPassesOnTheFramesItTookAtAllThreeAnglesAndPutsTheStereoParamsInPersist() throws Exception {
        barChartAt(402);
        assertEquals("Pass/1", tofCalibration("NEGATIVE", "ZERO", "POSITIVE"));
        // The -20 angle's RGB frame is 4032 × 3024 pixels at two bytes each, which is 24,385,536
        // bytes.
        assertEquals(4032 * 3024 * 2, new File(TOF_CALIBRATION + "RGB1_-20.raw").length());
        assertEquals(2048, new File("/mnt/vendor/persist/camera/stereoParams.bin").length());
    }

    /**
     * Apart from the two little-endian floats written at absolute offsets, the buffer's 8192 bytes
     * are zero; the TOF value 120.5 is the cx that the stereo params must carry.
     */
    @Test
    public void tofCalibrationTakesTheTofIntrinsicsOfTheDualCalibrationInPersist() throws Exception {
        // The dual calibration: the RGB centre x at 34, the TOF one at 6340.
        MainScreenTest.persist("dualcam_def_cal.bin", ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN)
                .putFloat(34, 2016.5f).putFloat(6340, 120.5f).array());
        barChartAt(402);
        assertEquals("Pass/1", tofCalibration("NEGATIVE", "ZERO", "POSITIVE"));
        assertTrue(new String(Files.readAllBytes(new File("/mnt/vendor/persist/camera/stereoParams.bin").toPath()))
                .contains("cx=120.5"));
    }

    @Test
    public void tofCalibrationFailsWhenTheCaptureOfAnAngleIsLeftOut() throws Exception {
        // Only two of the three angles are captured before the calculation.
        barChartAt(402);
        // The second frame named, RGB1_20.raw, is missing.
        assertEquals("Fail 2/2", tofCalibration("NEGATIVE", "ZERO"));
    }

    @Test
    public void tofCalibrationFailsOnABlankWall() throws Exception {
        // A uniform grey of 13, seen as 404 mm, with no bar to find.
        chartAt(404);
        // The first frame named, RGB1_0.raw, is taken but shows no chart.
        assertEquals("Fail 1/2", tofCalibration("ZERO"));
        // The frame file exists and has data, so the failure comes from its content, not from its
        // absence.
        assertTrue(new File(TOF_CALIBRATION + "RGB1_0.raw").length() > 0);
    }

    /**
     * The product-line TOF verification row (with the stereo params of a calibration in persist),
     * its near calculation step, and the verdict once the screen has taken its frames.
     */
    private static String tofNearVerification() throws Exception {
        // A 64-byte stereoParams.bin has to be in persist before the verification screen opens.
        Files.write(new File("/mnt/vendor/persist/camera/stereoParams.bin").toPath(), new byte[64]);
        ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
        Activity test = Host.start(Start.tap(main.get(), "com.oplus.engineercamera.configure.tof.verificate.support")).get();
        Host.app().sendBroadcast(new Intent(A + "TOF_VERIFICATION_NEAR_CALCULATION"));
        // Up to 10 seconds for the result to start with Pass or Fail; on a timeout the current
        // text is returned, and the caller's equality check fails.
        runUntil(10, () -> text(test, R.id.tri_camera_verification_result).matches("(Pass|Fail).*"));
        return text(test, R.id.tri_camera_verification_result);
    }

    @Test
    public void tofNearVerificationPassesWithTheChartAtTheNearDistance() throws Exception {
        barChartAt(402);
        assertEquals("Pass", tofNearVerification());
        assertEquals(1, com.oplus.engineercamera.toftest.TOFVerificationTest.sTestPass);
        // Only files whose names start with TOF_ are counted: 15 near frames.
        assertEquals(15, new File(com.oplus.engineercamera.toftest.TOFVerificationTest.SDCARD_VERIFICATION_NEAR_FOLDER)
                .list((dir, name) -> name.startsWith("TOF_")).length);
    }

    @Test
    public void tofNearVerificationFailsWithTheChartOffTheNearDistance() throws Exception {
        // A 48-pixel bar puts the mean depth at 504 mm, away from the near distance.
        barChartAt(504);
        assertEquals("Fail verification near test, rgbTeleResult: 0, rgbTofResult: 6", tofNearVerification());
    }

    /**
     * Folder for the double OIS settings, still frames and reports.
     */
    private static final String DOUBLE_OIS = "/sdcard/double_ois/";

    /** The double OIS settings: SR thresholds, still and off blur thresholds, gain sweep steps and ranges. */
    private static void doubleOisParams() throws Exception {
        new File(DOUBLE_OIS).mkdirs();
        // SR thresholds of 17 dB for LS and SS, 10 for LS_SS and 12 for RZ, and an initial RZ gain
        // of 500.
        Files.write(new File(DOUBLE_OIS + "DoubleOisParams.xml").toPath(), ("<double_ois>"
                + "<sr_thresh ls=\"17\" ss=\"17\" ls_ss=\"10\" rz=\"12\"/>"
                + "<magnification rolling_magnification=\"1\" rotation_magnification=\"1\"/>"
                + "<still_off_blur_value_thresh still=\"20\" ls_x=\"30\" ls_y=\"30\" ss_x=\"30\" ss_y=\"30\""
                + " ls_ss_x=\"30\" ls_ss_y=\"30\" rz=\"1\"/>"
                + "<step ls_step=\"20\" ls_step_thin=\"10\" ss_step=\"20\" ss_step_thin=\"10\" rz_step=\"20\"/>"
                + "<range ls_range=\"60\" ls_range_thin=\"20\" ss_range=\"60\" ss_range_thin=\"20\" rz_range=\"60\"/>"
                + "<initial_gain rz=\"500\"/></double_ois>").getBytes());
    }

    /** The VIBRATE step of a double OIS run, which passes; returns the row of the report it writes. */
    private static String[] doubleOisVibrate(Activity test, String report, int seconds) throws Exception {
        File file = new File(DOUBLE_OIS + report);
        // The report may already exist, so the wait is for its length to change rather than for
        // the file to appear.
        long before = file.length();
        Host.app().sendBroadcast(new Intent(A + "DoubleOis.DoubleOis_VIBRATE"));
        runUntil(seconds, () -> file.length() != before);
        shadowOf(Looper.getMainLooper()).idle(); // the text update posted before the report
        assertEquals(test.getString(R.string.test_suc), text(test, R.id.tv_result_double_ois));
        // The data row is the report's second line, split on bare commas; row[2] says pass or
        // fail.
        String[] row = new String(Files.readAllBytes(file.toPath())).split("\n")[1].split(",");
        assertEquals("pass", row[2]);
        // The first byte of the serialized MMI result is 1 for a pass.
        assertEquals(1, DoubleOis.mTestResult.toBytes()[0]);
        return row;
    }

    @Test
    public void doubleOisSecondLsSsTakesTheStillValuesOfTheLsSsReport() throws Exception {
        doubleOisParams();
        // The row of an LS_SS run: still X, Y, lux and DAC (the values are read from the end).
        Files.write(new File(DOUBLE_OIS + "LS_SS_Report.csv").toPath(),
                "sn,qr,pass,,2026,1000ms,2.0,3.0,,200,60.0,60.0,,190,6.0,6.0,,190,25.0,25.0,,,,,400,".getBytes());
        // The shake is set only now, and the screen starts right after, so the still values come
        // from the report row written above.
        System.setProperty("camera.standin.shake", "0.02");
        String[] row = doubleOisVibrate(mmiStart("DoubleOis.DoubleOis_SECOND_LS_SS"), "LS_SS_Report.csv", 8);
        // Still X, Y and DAC are taken from the earlier row (2.0, 3.0 and 200), as is its last
        // value, 400.
        assertEquals("2.0 3.0 200 400", row[6] + " " + row[7] + " " + row[9] + " " + row[row.length - 1]);
        double off = Double.parseDouble(row[10]);
        double on = Double.parseDouble(row[14]);
        // The SR subtracts the still X blur from both the off and the on blur before taking the
        // ratio, at float precision: for example off 60 and on 6 give 20·log10(58/4) ≈ 23.2 dB.
        assertEquals(20 * Math.log10((float) (off - 2) / (on - 2)), Double.parseDouble(row[18]), 1e-9);
    }

    @Test
    public void doubleOisReportIsWrittenWhenTheCameraInfoHasNoQrCode() throws Exception {
        doubleOisParams();
        // The camera info has a sensor name and a macro value but no QR line.
        MainScreenTest.persist("Rear_camera_info.bin", "SensorName:standin_rear_main\nMacro:100\n".getBytes());
        Activity test = mmiStart("DoubleOis.DoubleOis_LS_SS");
        runUntil(5, () -> new File(DOUBLE_OIS + "ls_ss_still.yuv").exists());
        System.setProperty("camera.standin.shake", "0.02");
        // Column 1, where the QR code goes, holds this text instead, and the report is still
        // written.
        assertEquals("can't read for test", doubleOisVibrate(test, "LS_SS_Report.csv", 8)[1]);
    }

    @Test
    public void doubleOisLsSweepsTheGyroGainsToTheStepsOfLeastBlurWhenThePresetOnesFallShort() throws Exception {
        doubleOisParams();
        System.setProperty("camera.standin.shake", "0.1");
        // The module applies 500, 500 (SR 15.9 dB); its LS gyros match 540, 480.
        System.setProperty("camera.standin.doubleois.gain", "540,480,500,500,500");
        Activity test = mmiStart("DoubleOis.DoubleOis_LS");
        // Sweeping takes many captures, so up to 60 seconds are allowed.
        String[] row = doubleOisVibrate(test, "LS_Report.csv", 60);
        assertEquals("540 480", row[22] + " " + row[23]);
        // Both SR columns reach the LS threshold of 17 set in doubleOisParams.
        assertTrue(Double.parseDouble(row[19]) >= 17 && Double.parseDouble(row[20]) >= 17);
        assertEquals("Gyro gain X = 540, Y = 480", text(test, R.id.tv_gain_double_ois));
        assertEquals(540, DoubleOis.mTestResult.gainX);
        assertEquals(480, DoubleOis.mTestResult.gainY);
    }

    @Test
    public void doubleOisRzMeasuresTheTurnOfTheTargetOnRawCapturesAndSweepsTheRzGainToTheLeastTurn() throws Exception {
        doubleOisParams();
        // The module applies 500 (SR 11.1 dB); its Rz gyro matches 520. The chart: a black bar
        // set 1 degree off the rows, on a chart lit for the test's 167 ms exposure (white there);
        // the table rolls 5 degrees.
        System.setProperty("camera.standin.doubleois.gain", "500,500,500,500,520");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Grey 15 background, which the test's long exposure brings up to white; the default Paint
        // draws the bar in black.
        picture.eraseColor(Color.rgb(15, 15, 15));
        Canvas canvas = new Canvas(picture);
        // Rotating the canvas 1 degree about the centre before drawing tilts the 240 × 30 bar by
        // that angle.
        canvas.rotate(1, 200, 150);
        canvas.drawRect(80, 135, 320, 165, new Paint());
        CameraPathTest.lookAt(picture);
        Activity test = mmiStart("DoubleOis.DoubleOis_RZ");
        // The still capture is measured on the camera's thread.
        runUntil(8, () -> (double) org.robolectric.util.ReflectionHelpers.getField(test, "mStaticAngle") > 0);
        System.setProperty("camera.standin.roll", "5");
        String[] row = doubleOisVibrate(test, "RZ_Report.csv", 30);
        // Still, off and on (at the best gain) angles.
        assertEquals("1.0 6.0 1.5", String.format("%.1f %.1f %.1f", Double.parseDouble(row[8]),
                Double.parseDouble(row[12]), Double.parseDouble(row[16])));
        // The RZ SR is −20·log10(on / off); with the rounded angles 1.5 and 6.0 that is
        // 20·log10(4) ≈ 12.04 dB, just over the RZ threshold of 12.
        assertEquals(-20 * Math.log10((float) Double.parseDouble(row[16]) / Double.parseDouble(row[12])),
                Double.parseDouble(row[20]), 1e-9);
        // srRz holds the SR in hundredths, truncated.
        assertEquals((int) (Double.parseDouble(row[20]) * 100), DoubleOis.mTestResult.srRz);
        assertEquals("520", row[23]);
        assertEquals("Gyro gain Rz = 520", text(test, R.id.tv_gain_double_ois));
        assertEquals(520, DoubleOis.mTestResult.gainRz);
    }
}
