/*
 * Robolectric tests that start the SFR, defocus, whiteboard, microscope and after-sale triple
 * calibration screens through the same intents and menu rows the program uses. Each test first
 * sets the picture the camera will see, through CameraPathTest.lookAt or
 * DualCalibrationTest.lookAt, and then drives the screen. It checks the on-screen verdict, the
 * result code, the byte stored for the test item in the persist flag file, and the files the
 * screen dumps. The config map from CameraConfig's store is shared state: tests change it directly
 * or through flags, and tearDown removes or restores those entries. For chained screens the tests
 * replay startActivityForResult by hand: they take the intent the chain started, run that screen
 * in its own controller, then pass its result code back so that the chain starts its next step.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.camera.CameraPermissionHelper;
import app.config.CameraConfig;
import app.type.TestItem;
import com.oplus.engineercamera.microscope.resolutiontest.CameraMicroscopeTestPlanPreview;
import com.oplus.engineercamera.sfr.CameraDefocus;
import com.oplus.engineercamera.sfr.CameraSFR;
import com.oplus.engineercamera.sfr.SfrCalculateService;
import com.oplus.engineercamera.sfr.SfrFocusDistance;
import com.oplus.engineercamera.utils.autofocus.af.AfResult;
import com.oplus.engineercamera.whiteboardtest.CameraWhiteBoard;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardTestCalculateService;
import environment.AppEnvironment;

/**
 * The SFR, whiteboard and microscope screens, each started as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SfrMicroscopeTest {
    /**
     * Prefix that every config key in these tests carries; flags prepends it, and tearDown matches
     * the microscope keys by it.
     */
    private static final String CONFIG = "com.oplus.engineercamera.configure.";
    /**
     * Map returned by the store in setUp. Tests write to it directly, and tearDown undoes those
     * writes for microscope keys and for keys recorded in saved.
     */
    private HashMap<String, Object> config;
    /**
     * Value each key held before flags changed it. A null value stands for a key that was absent,
     * so tearDown removes that key instead of restoring it.
     */
    private final HashMap<String, Object> saved = new HashMap<>();

    /**
     * Sets the property, starts a new process, grants the camera permissions on that process's
     * application, then fetches the config map. Config is read after Host.newProcess, so the tests
     * work on the map of the process just started.
     */
    @Before
    public void setUp() throws Exception {
        // This phone has the microscope camera.
        System.setProperty("camera.standin.microscope", "true");
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        config = CameraConfig.getStore().getConfigMap();
    }

    /**
     * Clears both camera properties, then removes every key under the microscope prefixes,
     * including ones tests put without flags. Last, it puts back or removes each key recorded by
     * flags.
     */
    @After
    public void tearDown() {
        System.clearProperty("camera.standin.picture");
        System.clearProperty("camera.standin.microscope");
        // removeIf on the key set removes the matching entries from the map itself.
        config.keySet().removeIf(key -> key.startsWith(CONFIG + "microscope.")
                || key.startsWith(CONFIG + "rear.microscope."));
        // The restore runs after the prefix removal, so a microscope key that flags saved gets its
        // old value back instead of staying removed.
        saved.forEach((key, value) -> {
            if (value == null) {
                config.remove(key);
            } else {
                config.put(key, value);
            }
        });
    }

    /** Sets these config flags ("key=value") for this test. */
    private void flags(String... flags) {
        // Each flag is split at its first '='. For example, "third.rear.camera.support=1" sets
        // CONFIG + "third.rear.camera.support" to the string "1". A flag with no '=' makes indexOf
        // return -1, so substring(0, -1) throws.
        for (String flag : flags) {
            String key = CONFIG + flag.substring(0, flag.indexOf('='));
            Object old = config.put(key, flag.substring(flag.indexOf('=') + 1));
            // Records the old value the first time a key is changed; putIfAbsent leaves an
            // existing non-null record alone.
            saved.putIfAbsent(key, old);
        }
    }

    /** Opens the menu of this assist-line row and returns its list. */
    private static PreferenceFragmentCompat menu(String row) throws Exception {
        // Opens the main screen and taps the row whose key is given; the screen that row starts is
        // the assist-line menu. Its first fragment is taken as the preference list.
        Activity main = MainScreenTest.openMainScreen();
        AppCompatActivity menu = (AppCompatActivity) Host.start(Start.tap(main, row)).get();
        return (PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps a row of the menu and returns the intent it starts, checking that a screen takes it. */
    private static Intent open(PreferenceFragmentCompat menu, String key, Class<?> screen) {
        // performClick makes the preference start its screen; the shadow returns that intent
        // without launching anything.
        menu.findPreference(key).performClick();
        Intent intent = shadowOf(menu.getActivity()).getNextStartedActivity();
        // resolveActivity maps the intent to the activity the manifest declares for it, so this
        // checks that the intent resolves to the expected class and not merely that an intent was
        // sent.
        assertEquals(screen.getName(), Host.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /** Waits longer than Host.waitFor for work that takes many frames. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs Host.waitFor at most six times and stops as soon as the condition holds. If the
        // condition is still false after six rounds, it returns without failing, and the caller's
        // next assertion reports the failure.
        for (int i = 0; i < 6 && !condition.getAsBoolean(); i++) {
            Host.waitFor(condition);
        }
    }

    /** A light field, with a checkerboard of columns x rows squares of the two shades on it. */
    private static void lookAtChecker(int columns, int rows, int light, int dark) throws Exception {
        // The picture is 640x480. Square edges are computed in float, so 32 x 24 gives 20-pixel
        // squares and 16 x 12 gives 40-pixel squares. A 1 x 1 board, or equal shades, gives a
        // plain field.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                // Squares where x + y is even take the light shade, so the top-left square is
                // always light.
                int shade = (x + y) % 2 == 0 ? light : dark;
                paint.setColor(Color.rgb(shade, shade, shade));
                // Each edge is computed from the index rather than accumulated, so no gap or
                // overlap builds up across a row even when 640 or 480 is not a multiple of the
                // count.
                canvas.drawRect(x * 640f / columns, y * 480f / rows, (x + 1) * 640f / columns,
                        (y + 1) * 480f / rows, paint);
            }
        }
        // Hands the drawn picture to the camera path; from here on the screens under test see it.
        CameraPathTest.lookAt(picture);
    }

    /**
     * Reads the product-line flag file in the persist directory and returns the byte at the item's
     * index. The tests expect 1 after a pass and 2 after a fail. A file shorter than the index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static byte storedFlag(TestItem item) throws Exception {
        return Files.readAllBytes(new File("/mnt/vendor/persist/camera/"
                + AppEnvironment.PRODUCT_LINE_FLAG_FILE).toPath())[item.getIndex()];
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView; findViewById returning null or another type throws here.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's camera (in the named field) is previewing. */
    private static void previewing(Activity test, String field) throws InterruptedException {
        // The field is read by reflection, so the name must match the screen's own field name
        // exactly.
        CameraPathTest.awaitPreview(org.robolectric.util.ReflectionHelpers.getField(test, field));
    }

    /** The LED calibration's verdict dialog, once it shows. */
    private static android.app.AlertDialog verdictDialog(Activity flash) throws InterruptedException {
        // The field is read once, right away. If it is still null, the method reference
        // dialog::isShowing throws NullPointerException as soon as it is created.
        android.app.AlertDialog dialog = org.robolectric.util.ReflectionHelpers.getField(flash, "resultDialog");
        await(dialog::isShowing);
        return dialog;
    }

    /** The microscope resolution limits: the centre and corner focus values must exceed them. */
    private static void resolutionLimits(int centre, int corner) throws Exception {
        File dir = new File("/sdcard/camera_microscope_resolution/");
        dir.mkdirs();
        // For example, resolutionLimits(40, 20) writes <Fvs><FvCenter value="40"/><FvCorner
        // value="20"/></Fvs>. The resolution test then shows "(> 40)" and "(> 20)" after the
        // centre and corner values.
        Files.write(new File(dir, "CameraMicroscopeFvCfg.xml").toPath(), ("<Fvs><FvCenter value=\"" + centre
                + "\"/><FvCorner value=\"" + corner + "\"/></Fvs>").getBytes());
    }

    /** Shoots the microscope resolution test by the MMI handler's SHUTTER broadcast. */
    private static void shootResolution(Activity test) throws InterruptedException {
        View shutter = test.findViewById(R.id.shutter_view);
        // The broadcast is sent only once the shutter is enabled, so the shot is not requested
        // before the screen can take it.
        await(shutter::isEnabled);
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.SHUTTER"));
        String pass = test.getString(R.string.pass);
        String fail = test.getString(R.string.fail);
        // Both strings are read once; the wait ends on either verdict, so callers assert which
        // verdict it was.
        await(() -> pass.equals(text(test, R.id.result_info_tv)) || fail.equals(text(test, R.id.result_info_tv)));
    }

    @Test
    public void microscopeChainRunsFromItsRowAndEndsAtTheReport() throws Exception {
        // The three keys are put directly, without flags; all start with the microscope prefix, so
        // tearDown removes them.
        for (String key : new String[] {"microscope.autotest.support",
                "microscope.autotest.flash.light.calibrate.support", "microscope.autotest.whiteboard.test.support"}) {
            config.put(CONFIG + key, "1");
        }
        // A fine 32 x 24 checker (20-pixel squares) of shades 230 and 150, judged against limits
        // of only 2, so the resolution step passes.
        lookAtChecker(32, 24, 230, 150);
        resolutionLimits(2, 2);
        ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
        // Tapping the auto-test row starts the chain screen, which starts each step for result
        // instead of running it itself.
        Activity chain = Host.start(Start.tap(main.get(), CONFIG + "microscope.autotest.support")).get();

        // Resolution, passed: 10003 on to the flash calibration.
        ShadowActivity.IntentForResult step = shadowOf(chain).getNextStartedActivityForResult();
        assertEquals("com.oplus.engineercamera.action.CameraMicroscopeTest", step.intent.getAction());
        // A copy of the step's intent is started, so the recorded intent that is later passed to
        // receiveResult keeps its original state.
        ActivityController<? extends Activity> running = Host.start(new Intent(step.intent));
        Activity resolution = running.get();
        shootResolution(resolution);
        await(resolution::isFinishing);
        // The code the screen set before finishing is what the chain is then given; the test
        // passes the same number on.
        assertEquals(10003, shadowOf(resolution).getResultCode());
        running.pause().stop();
        shadowOf(chain).receiveResult(step.intent, 10003, null);

        // Flash calibration, passed: 10005 on to the whiteboard.
        step = shadowOf(chain).getNextStartedActivityForResult();
        assertEquals("com.oplus.engineercamera.action.MircoscopeFlashCalibrationTest", step.intent.getAction());
        running = Host.start(new Intent(step.intent));
        Activity flash = running.get();
        // The shutter is looked up before waiting for the preview, so the click goes to the view
        // the screen created at start.
        View flashShutter = flash.findViewById(R.id.oplus_dlc_shutter_btn);
        previewing(flash, "cameraController");
        flashShutter.performClick();
        // Clicking OK ends the calibration with the verdict dialog's result.
        verdictDialog(flash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work that the OK click posted, so the result code is set before it is
        // read.
        Host.idle();
        assertEquals(10005, shadowOf(flash).getResultCode());
        running.pause().stop();
        shadowOf(chain).receiveResult(step.intent, 10005, null);

        // Whiteboard, passed: 10006 on to the report.
        step = shadowOf(chain).getNextStartedActivityForResult();
        assertEquals("com.oplus.engineercamera.action.CameraWhiteBoardTest", step.intent.getAction());
        // The last step's controller is not kept, because nothing runs after it except the report,
        // which the chain only starts.
        Activity whiteboard = Host.start(new Intent(step.intent)).get();
        previewing(whiteboard, "cameraManager");
        whiteboard.findViewById(R.id.whiteboard_shutter_view).performClick();
        await(whiteboard::isFinishing);
        assertEquals(10006, shadowOf(whiteboard).getResultCode());
        shadowOf(chain).receiveResult(step.intent, 10006, null);
        step = shadowOf(chain).getNextStartedActivityForResult();
        assertEquals("com.oplus.engineercamera.action.TestResultReport", step.intent.getAction());
        // The auto-test item's flag is stored as 1 by the time the chain has started the report.
        assertEquals(1, storedFlag(TestItem.CAMERA_MICROSCOPE_AUTO_TEST));
        // Pausing and resuming the main screen comes before reading the row's icon, which is
        // expected to show state 1 after the chain's pass.
        main.pause().resume();
        Host.idle();
        assertEquals(1, MainScreenTest.shownIcon(CONFIG + "microscope.autotest.support"));
    }

    @Test
    public void microscopeChainStopsAtAFailure() throws Exception {
        // One square with equal shades gives a plain 200 grey field, with no detail to focus on.
        lookAtChecker(1, 1, 200, 200);
        resolutionLimits(2, 2);
        // Starts the chain screen by class name, with none of the auto-test keys set, instead of
        // through the main screen row.
        Activity chain = Host.start(new Intent().setClassName(Host.app(),
                "com.oplus.engineercamera.microscope.MircoscopeIntentController")).get();
        ShadowActivity.IntentForResult step = shadowOf(chain).getNextStartedActivityForResult();
        ActivityController<? extends Activity> controller = Host.start(new Intent(step.intent));
        Activity resolution = controller.get();
        // A plain field has no detail: the test fails, stores the fail and stays for a retry.
        shootResolution(resolution);
        assertEquals(resolution.getString(R.string.fail), text(resolution, R.id.result_info_tv));
        // A failed resolution step stores 2 for the whole auto test before anything leaves the
        // screen.
        assertEquals(2, storedFlag(TestItem.CAMERA_MICROSCOPE_AUTO_TEST));
        assertFalse(resolution.isFinishing());
        // The EXIT broadcast is what makes the failed screen finish; before it, the screen stays
        // for a retry.
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.EXIT"));
        Host.idle();
        assertTrue(resolution.isFinishing());
        // Leaving it gives no result code of the chain, which ends there.
        shadowOf(chain).receiveResult(step.intent, Activity.RESULT_CANCELED, null);
        assertTrue(chain.isFinishing());
        // A null next-started intent shows that the chain started no further step after the
        // cancel.
        assertEquals(null, shadowOf(chain).getNextStartedActivityForResult());
    }

    @Test
    public void microscopeChainRunsTheMacroFlashStepBetweenResolutionAndCalibration() throws Exception {
        // flags is used here so tearDown restores the macro key, which lacks the microscope
        // prefix.
        flags("macro.autotest.single.flash.light.test.support=1", "microscope.autotest.flash.light.calibrate.support=1");
        Activity chain = Host.start(new Intent().setClassName(Host.app(),
                "com.oplus.engineercamera.microscope.MircoscopeIntentController")).get();
        ShadowActivity.IntentForResult step = shadowOf(chain).getNextStartedActivityForResult();
        // The resolution screen is never run: the chain only sees the result code, so 10003 alone
        // moves it on.
        shadowOf(chain).receiveResult(step.intent, 10003, null);
        step = shadowOf(chain).getNextStartedActivityForResult();
        assertEquals("com.oplus.engineercamera.action.MacroSingleFlashLightTest", step.intent.getAction());
        // The macro flash screen is started with microscope_auto_test set to true, marking that it
        // runs inside the chain.
        assertTrue(step.intent.getBooleanExtra("microscope_auto_test", false));
        // The flash screen's pass (10004) goes on to the LED calibration.
        shadowOf(chain).receiveResult(step.intent, 10004, null);
        step = shadowOf(chain).getNextStartedActivityForResult();
        assertEquals("com.oplus.engineercamera.action.MircoscopeFlashCalibrationTest", step.intent.getAction());
    }

    @Test
    public void microscopeResolutionShowsTheFocusValuesOfItsRegions() throws Exception {
        // Put without flags; the microscope prefix lets tearDown remove it.
        config.put(CONFIG + "microscope.test.support", "1");
        // Black and white 20-pixel squares give the sharpest detail, above limits of 40 at the
        // centre and 20 at the corners.
        lookAtChecker(32, 24, 255, 0);
        resolutionLimits(40, 20);
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraMicroscopeTest")).get();
        shootResolution(test);
        assertEquals(test.getString(R.string.pass), text(test, R.id.result_info_tv));
        assertTrue(text(test, R.id.center_result_tv).endsWith("(> 40)"));
        assertTrue(text(test, R.id.right_bottom_result_tv).endsWith("(> 20)"));
        assertEquals(1, storedFlag(TestItem.MICROSCOPE_RESOLUTION_TEST));
        // Only .jpg names are counted, because the same directory also holds the limits XML
        // written above.
        String[] dumps = new File("/sdcard/camera_microscope_resolution/").list((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, dumps.length);
        // The dump's name ends with "_" plus the pass string, so the verdict can be read from the
        // file name.
        assertTrue(dumps[0].endsWith("_" + test.getString(R.string.pass) + ".jpg"));
        // Started alone, outside the chain, the screen stays open after its verdict.
        assertFalse(test.isFinishing());
    }

    @Test
    public void microscopeFlashCalibrationStoresTheLedVerdict() throws Exception {
        // A 16 x 12 checker, with 40-pixel squares, of shades 230 and 150.
        lookAtChecker(16, 12, 230, 150);
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.MircoscopeFlashCalibrationTest")).get();
        View shutter = test.findViewById(R.id.oplus_dlc_shutter_btn);
        previewing(test, "cameraController");
        shutter.performClick();
        android.app.AlertDialog verdict = verdictDialog(test);
        // The flag is read before OK is pressed, so it must already be stored when the verdict
        // dialog shows.
        assertEquals(1, storedFlag(TestItem.CAMERA_REAR_MICROSCOPE_FLASH_CALIBRATE_TEST));
        // Outside the chain, OK opens the camera again for another calibration.
        verdict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(test.isFinishing());
    }

    @Test
    public void microscopeParticleDetectPassesAClearField() throws Exception {
        // A plain 210 grey field with no spots on it.
        Bitmap field = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        field.eraseColor(Color.rgb(210, 210, 210));
        CameraPathTest.lookAt(field);
        Activity test = Host.start(new Intent().setClassName(Host.app(),
                "com.oplus.engineercamera.microscope.particledetect.MicroscopeParticleDetect")).get();
        View shutter = test.findViewById(R.id.particle_detect_shutter_view);
        String pass = test.getString(R.string.pass);
        previewing(test, "cameraController");
        shutter.performClick();
        // The wait matches only the pass text, so a fail shows up as a failed assertion after the
        // wait.
        await(() -> pass.equals(text(test, R.id.particle_detect_result_tv)));
        assertEquals(pass, text(test, R.id.particle_detect_result_tv));
        assertEquals(1, storedFlag(TestItem.MICROSCOPE_PARTICLE_DETECT));
        // The frame the screen judged is also dumped as YUV and must not be empty.
        assertTrue(new File("/sdcard/particledetect/particledetect.yuv").length() > 0);
    }

    @Test
    public void microscopeWhiteboardPassesAnEvenBoard() throws Exception {
        Bitmap board = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A plain 220 grey board, even in every region.
        board.eraseColor(Color.rgb(220, 220, 220));
        CameraPathTest.lookAt(board);
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraWhiteBoardTest")).get();
        previewing(test, "cameraManager");
        test.findViewById(R.id.whiteboard_shutter_view).performClick();
        String pass = test.getString(R.string.pass);
        await(() -> pass.equals(text(test, R.id.whiteboard_result_tv)));
        assertEquals(pass, text(test, R.id.whiteboard_result_tv));
        assertEquals(1, storedFlag(TestItem.MICROSCOPE_WHITEBOARD_TEST));
        // The flash-off JPEG dump of the board must not be empty.
        assertTrue(new File("/sdcard/whiteboard/camera10_flash_off.jpg").length() > 0);
    }

    /** The service the screen started, run as the system runs it. */
    private static void runStartedService(Class<? extends android.app.Service> cls) throws InterruptedException {
        // peekNextStartedService leaves the service queued, so the class can be checked before
        // Host.runStarted runs it.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedService() != null);
        assertEquals(cls.getName(), shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
        Host.runStarted();
    }

    @Test
    public void itsSfrFocusesOnTheChartAndStoresThePass() throws Exception {
        // A chart half as bright as the AE's target at the first 10 ms.
        lookAtChecker(16, 12, 128, 75);
        // The extras choose camera_mode 1, camera_type 0 and the far focus distance, and mark the
        // run as an MMI test.
        ActivityController<? extends Activity> controller = Host.start(new Intent(
                "com.oplus.engineercamera.action.CameraSFR").putExtra("camera_mode", 1).putExtra("camera_type", 0)
                .putExtra("focus_distance", SfrFocusDistance.DISTANCE_FAR.ordinal()).putExtra("mmi_test", true));
        CameraSFR sfr = (CameraSFR) controller.get();
        // sCaptureDone is a static of the service; it becomes 1 once the screen has finished
        // capturing.
        await(() -> SfrCalculateService.sCaptureDone == 1);
        // The lens search stopped at the DAC where the stand-in camera sees the chart sharpest.
        AfResult af = org.robolectric.util.ReflectionHelpers.getField(sfr, "mAfResult");
        assertTrue(af.mbPeak);
        assertEquals(400, af.mPeakDAC);
        // The AE doubled the exposure in one step; one frame dumped for each AE step (2), AF step
        // (17) and frame at the peak (3).
        com.oplus.engineercamera.utils.autofocus.ae.AeResult ae = org.robolectric.util.ReflectionHelpers.getField(sfr, "mAeResult");
        assertEquals(java.util.Arrays.asList("10000000", "20833333", "20833333"), ae.ExposureTime);
        // 2 + 17 + 3 = 22 .yuv dumps.
        assertEquals(22, new File("/sdcard/camera_sfr/").list((dir, name) -> name.endsWith(".yuv")).length);
        // At least 24,000,000 bytes, which is 2 bytes for each of 4000 x 3000 pixels.
        assertTrue(new File("/sdcard/camera_sfr/rear_camera_far.raw").length() >= 4000 * 3000 * 2);
        runStartedService(SfrCalculateService.class);
        // getSfrResult returns -1 until a verdict is stored for these arguments, so the test waits
        // until that changes before reading it.
        Host.waitFor(() -> SfrCalculateService.getSfrResult(Host.app(), 0, 3, 0) != -1);
        assertEquals(1, SfrCalculateService.getSfrResult(Host.app(), 0, 3, 0));
        // The screen finishes on its own once the verdict is stored.
        Host.waitFor(sfr::isFinishing);
        assertTrue(sfr.isFinishing());
    }

    /** Runs the MMI handler's SFR command with HAL focus and returns the stored verdict. */
    private int halFocusSfrVerdict() throws Exception {
        // The far chart's edges must reach half of their swing within one pixel step.
        Object spec = config.put(CONFIG + "sfr.rear.far.fieldspec", "0.5,0.5,0.5,0.5");
        try {
            return halFocusSfrRun();
        } finally {
            config.put(CONFIG + "sfr.rear.far.fieldspec", spec);
        }
    }

    /**
     * The same flow as the ITS SFR test, but with the CameraSfrTest action and no check of the
     * lens search or exposure steps.
     */
    private static int halFocusSfrRun() throws Exception {
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraSfrTest")
                .putExtra("camera_mode", 1).putExtra("camera_type", 0)
                .putExtra("focus_distance", SfrFocusDistance.DISTANCE_FAR.ordinal()).putExtra("mmi_test", true)).get();
        await(() -> SfrCalculateService.sCaptureDone == 1);
        // The single raw capture must hold at least 4000 x 3000 x 2 bytes.
        assertTrue(new File("/sdcard/camera_sfr/rear_camera_far.raw").length() >= 4000 * 3000 * 2);
        runStartedService(SfrCalculateService.class);
        Host.waitFor(() -> SfrCalculateService.getSfrResult(Host.app(), 0, 3, 0) != -1);
        Host.waitFor(test::isFinishing);
        assertTrue(test.isFinishing());
        return SfrCalculateService.getSfrResult(Host.app(), 0, 3, 0);
    }

    @Test
    public void halFocusSfrShootsOneRawOfTheFocusedChart() throws Exception {
        // Black and white 40-pixel squares give crisp edges, so the verdict is 1.
        lookAtChecker(16, 12, 255, 0);
        assertEquals(1, halFocusSfrVerdict());
    }

    @Test
    public void sfrFailsABlurredChart() throws Exception {
        // Bars whose shade rises and falls evenly over 40 pixels: no edge is crisp.
        int[] shades = new int[640 * 480];
        for (int i = 0; i < shades.length; i++) {
            // i % 640 is the pixel's column, and its position in an 80-pixel period sets the
            // shade. For example, column 0 gives 40 * 255 / 40 = 255, column 40 gives 0, and
            // column 79 gives 39 * 255 / 40 = 248.
            int grey = Math.abs(i % 640 % 80 - 40) * 255 / 40;
            shades[i] = Color.rgb(grey, grey, grey);
        }
        CameraPathTest.lookAt(Bitmap.createBitmap(shades, 640, 480, Bitmap.Config.ARGB_8888));
        // A verdict of 0 is stored for the blurred chart, as opposed to the 1 of a sharp one.
        assertEquals(0, halFocusSfrVerdict());
    }

    @Test
    public void itsWhiteboardExposesTheBoardAndStoresItsVerdict() throws Exception {
        Bitmap board = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A plain 200 grey board.
        board.eraseColor(Color.rgb(200, 200, 200));
        CameraPathTest.lookAt(board);
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraWhiteBoard")
                .putExtra("camera_type", 0)).get();
        await(() -> WhiteBoardTestCalculateService.sCaptureDone == 1);
        runStartedService(WhiteBoardTestCalculateService.class);
        // The "off" argument asks for the flash-off verdict; -1 means none is stored yet.
        Host.waitFor(() -> WhiteBoardTestCalculateService.getResult(Host.app(), 0, "off") != -1);
        assertEquals(1, WhiteBoardTestCalculateService.getResult(Host.app(), 0, "off"));
        // Exactly one raw is left in the whiteboard directory.
        assertEquals(1, new File(app.camera.CameraConstants.whiteboardPath).list((dir, name) -> name.endsWith(".raw")).length);
        Host.waitFor(test::isFinishing);
        assertTrue(test.isFinishing());
    }

    @Test
    public void defocusSweepsAroundThePeakAndHandsEachStepOn() throws Exception {
        // A 16 x 12 checker of shades 255 and 150.
        lookAtChecker(16, 12, 255, 150);
        new File("/sdcard/camera_its_cfg").mkdirs();
        // Sets a sweep step of 50 and an extension of 100 on each side for camera type R0. With
        // the peak at 400, the sweep gives DACs 300, 350, 400, 450 and 500.
        Files.write(new File("/sdcard/camera_its_cfg/ITS_SFR_Param.xml").toPath(), ("<ITS><Camera CameraType=\"R0\">"
                + "<fullSweepStep>50</fullSweepStep><fullSweepInfExtend>100</fullSweepInfExtend>"
                + "<fullSweepMacroExtend>100</fullSweepMacroExtend></Camera></ITS>").getBytes());
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraDefocus")
                .putExtra("camera_type", 0).putExtra("focus_distance", SfrFocusDistance.DISTANCE_FAR.ordinal())).get();
        // The sweep screen finishes before its calculation service is run.
        await(test::isFinishing);
        assertTrue(test.isFinishing());
        // One raw per step, from 100 below the peak to 100 above it, each handed to the calculation.
        for (int dac = 300; dac <= 500; dac += 50) {
            assertTrue(new File("/sdcard/camera_sfr/rear_camera_far_" + dac + ".raw").length() > 0);
        }
        runStartedService(SfrCalculateService.class);
        // The pattern counts only the per-step raws, (100 + 100) / 50 + 1 = 5, leaving out other
        // files in the directory.
        assertEquals(5, new File("/sdcard/camera_sfr/").list((dir, name) -> name.matches("rear_camera_far_\\d+\\.raw")).length);
        Host.waitFor(() -> SfrCalculateService.getSfrResult(Host.app(), 0, 3, 0) != -1);
        assertEquals(1, SfrCalculateService.getSfrResult(Host.app(), 0, 3, 0));
    }

    @Test
    public void microscopePlanPreviewJudgesEveryPreviewFrame() throws Exception {
        // Both thresholds are set to 2, so the 230/150 checker below exceeds them.
        config.put(CONFIG + "microscope.threshold_fov_00", "2");
        config.put(CONFIG + "microscope.threshold_fov_05", "2");
        lookAtChecker(32, 24, 230, 150);
        // No shutter is pressed: the screen reaches a verdict from its preview frames alone.
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraMicroscopeTestPlanPreview")).get();
        String pass = test.getString(R.string.pass);
        await(() -> pass.equals(text(test, R.id.result_info_tv)));
        // testPassed is a static field of the screen, set along with the pass text.
        assertTrue(CameraMicroscopeTestPlanPreview.testPassed);
        // Formats the centre label with 0 and deletes every "0" character to get a prefix that
        // does not depend on the value. That prefix is matched only as the start of the shown
        // text.
        assertTrue(text(test, R.id.center_result_tv).startsWith(test.getString(R.string.camera_microscope_center_result_fv, 0).replace("0", "")));
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.EXIT"));
        Host.idle();
        assertTrue(test.isFinishing());
    }

    @Test
    public void itsSfrMenuListsTheSupportedCamerasAndOpensTheirSfr() throws Exception {
        // Of the extra cameras only the third rear one is enabled, and the menu is expected to
        // hold three rows.
        flags("its.af.auto.algo.support=1", "second.back.camera.support=0", "third.rear.camera.support=1",
                "fourth.rear.camera.support=0", "second.front.camera.support=0");
        PreferenceFragmentCompat menu = menu("camera_sfr_test");
        assertEquals(menu.getString(R.string.sfr_its_test), menu.getActivity().getTitle().toString());
        assertEquals(3, menu.getPreferenceScreen().getPreferenceCount());
        Intent third = open(menu, CONFIG + "third.rear.camera.support", CameraSFR.class);
        // The third rear camera is opened with rear_order 2; the second rear camera gets
        // rear_order 1 in the whiteboard test below.
        assertEquals(2, third.getIntExtra("rear_order", -1));
        assertEquals(SfrFocusDistance.DISTANCE_FAR.ordinal(), third.getIntExtra("focus_distance", -1));
    }

    @Test
    public void sfrMenuOpensTheHalFocusSfrWithItsZoomAndMacroRows() throws Exception {
        // With ITS AF off, the menu opens CameraSfrTest instead of CameraSFR.
        flags("its.af.auto.algo.support=0", "second.back.camera.support=0", "third.rear.camera.support=0",
                "fourth.rear.camera.support=0", "second.front.camera.support=0",
                "third.rear.camera.sfr.zoom.second.support=1", "front.camera.sfr.macro.support=0");
        PreferenceFragmentCompat menu = menu("camera_sfr_test");
        assertEquals(menu.getString(R.string.sfr_test), menu.getActivity().getTitle().toString());
        assertEquals(3, menu.getPreferenceScreen().getPreferenceCount());
        Intent zoom = open(menu, CONFIG + "third.rear.camera.sfr.zoom.second.support", com.oplus.engineercamera.sfr.CameraSfrTest.class);
        // The default of 0 differs from the expected 1, so a missing extra fails the assertion.
        assertEquals(1, zoom.getIntExtra("zoom_order", 0));
    }

    @Test
    public void defocusMenuOpensTheSweepOfEachSupportedCamera() throws Exception {
        // The second rear and second front cameras are enabled, and the menu is expected to hold
        // four rows.
        flags("its.defocus.support=1", "second.back.camera.support=1", "third.rear.camera.support=0",
                "fourth.rear.camera.support=0", "second.front.camera.support=1");
        PreferenceFragmentCompat menu = menu(CONFIG + "its.defocus.support");
        assertEquals(4, menu.getPreferenceScreen().getPreferenceCount());
        Intent front = open(menu, CONFIG + "second.front.camera.support", CameraDefocus.class);
        // The second front camera is opened with front_order 1.
        assertEquals(1, front.getIntExtra("front_order", -1));
    }

    @Test
    public void whiteboardMenuOpensTheItsWhiteboardInItsManualForm() throws Exception {
        flags("its.camera.multi.whiteboard.support=1", "its.whiteboard.raw.support=1", "second.back.camera.support=1",
                "third.rear.camera.support=0", "fourth.rear.camera.support=0", "second.front.camera.support=0");
        PreferenceFragmentCompat menu = menu(CONFIG + "its.camera.multi.whiteboard.support");
        assertEquals(menu.getString(R.string.whiteboard_its_test), menu.getActivity().getTitle().toString());
        assertEquals(3, menu.getPreferenceScreen().getPreferenceCount());
        Intent second = open(menu, CONFIG + "second.back.camera.support", CameraWhiteBoard.class);
        assertEquals(1, second.getIntExtra("rear_order", -1));
        // The ITS whiteboard opened from this menu carries manual_whiteboard_test set to true.
        assertTrue(second.getBooleanExtra("manual_whiteboard_test", false));
    }

    /** Calibrates the pair (mw or mt) the after-sale triple screen has selected, once its lenses hold the DACs. */
    private static void calibrateTriplePair(Activity test, String pair) throws InterruptedException {
        // Capture is pressed only once the screen's dacValueUpdated field is true.
        Host.waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(test, "dacValueUpdated"));
        test.findViewById(R.id.tof_calibrate_middle_capture).performClick();
        File params = new File("/mnt/vendor/persist/camera/" + pair + "StereoParams.bin");
        // The pair's stereo parameter file is awaited first, then the pass text.
        Host.waitFor(params::exists);
        String pass = test.getString(R.string.pass);
        Host.waitFor(() -> pass.equals(text(test, R.id.tri_camera_calibration_result)));
        assertEquals(pass, text(test, R.id.tri_camera_calibration_result));
        // The stored parameters are 4096 bytes long, and the main image is dumped in the pair's
        // own directory.
        assertEquals(4096, params.length());
        assertTrue(new File("/data/engineercamera/aftersale_triple_calibration_" + pair + "/main_0.bmp").length() > 0);
    }

    @Test
    public void afterSaleTripleCalibrationStoresBothPairsAndReportsPass() throws Exception {
        // The chart is shown, every camera size is set to 640x480, and DAC files are written for
        // both the mw and mt pairs.
        DualCalibrationTest.lookAt(true);
        flags("calibration.rear.size=640x480", "calibrate.second.rear.size=640x480", "calibrate.third.rear.size=640x480");
        DualCalibrationTest.persistDac("mwDAC_code.bin", 300, 310);
        DualCalibrationTest.persistDac("mtDAC_code.bin", 300, 320);
        Activity test = Host.start(DualCalibrationTest.relay("CameraAfterSaleTripleCalibrationTest").intent).get();
        calibrateTriplePair(test, "mw");
        // After the first pair passes, the screen stays open for the second pair.
        assertFalse(test.isFinishing());
        // Main + tele, chosen by its radio button: with both pairs passed the screen ends with 80001.
        ((android.widget.RadioButton) test.findViewById(R.id.open_camera_mt)).setChecked(true);
        Host.waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(test, "dacLoaded"));
        previewing(test, "cameraHelper");
        calibrateTriplePair(test, "mt");
        Host.waitFor(test::isFinishing);
        assertEquals(80001, shadowOf(test).getResultCode());
    }

    /** One capture of the after-sale efficiency triple calibration, on a chart or a blank wall; its verdict. */
    private Activity afterSaleEfficiencyScreen(boolean chart) throws Exception {
        // The same setup as the triple calibration, with the chart or a blank wall; the screen is
        // returned before anything is pressed.
        DualCalibrationTest.lookAt(chart);
        flags("calibration.rear.size=640x480", "calibrate.second.rear.size=640x480", "calibrate.third.rear.size=640x480");
        DualCalibrationTest.persistDac("mwDAC_code.bin", 300, 310);
        DualCalibrationTest.persistDac("mtDAC_code.bin", 300, 320);
        return Host.start(DualCalibrationTest.relay("CameraAfterSaleEfficiencyTripleCalibrationTest").intent).get();
    }

    private static void pressCapture(Activity test) throws InterruptedException {
        test.findViewById(R.id.tof_calibrate_middle_capture).performClick();
        // Returns once the capture button is enabled again, which these tests treat as the capture
        // having finished.
        Host.waitFor(() -> test.findViewById(R.id.tof_calibrate_middle_capture).isEnabled());
    }

    private Activity afterSaleEfficiencyCapture(boolean chart) throws Exception {
        Activity test = afterSaleEfficiencyScreen(chart);
        // Waits for the screen's mbDacValueUpdatedInHal field before pressing capture.
        Host.waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(test, "mbDacValueUpdatedInHal"));
        pressCapture(test);
        return test;
    }

    @Test
    public void afterSaleEfficiencyCalibrationStoresBothPairsFromOneCapture() throws Exception {
        // A single press stores both pairs' parameters.
        Activity test = afterSaleEfficiencyCapture(true);
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        assertEquals(4096, new File("/mnt/vendor/persist/camera/mwStereoParams.bin").length());
        assertEquals(4096, new File("/mnt/vendor/persist/camera/mtStereoParams.bin").length());
    }

    @Test
    public void afterSaleEfficiencyCapturePressedBeforeTheDacsHoldIsTakenIntoTheCalibrationDir() throws Exception {
        Activity test = afterSaleEfficiencyScreen(true);
        // The press comes before the DACs are in place, which this assertion confirms.
        assertFalse(org.robolectric.util.ReflectionHelpers.<Boolean>getField(test, "mbDacValueUpdatedInHal"));
        pressCapture(test);
        assertEquals(test.getString(R.string.pass), text(test, R.id.tri_camera_calibration_result));
        // The capture is still taken, and the camera's photoFile points to M.jpg in the mw
        // calibration directory.
        Object camera = org.robolectric.util.ReflectionHelpers.getField(test, "mCameraController");
        assertEquals(new File("/data/engineercamera/aftersale_triple_calibration_mw/M.jpg"),
                org.robolectric.util.ReflectionHelpers.getField(camera, "photoFile"));
    }

    @Test
    public void afterSaleEfficiencyCalibrationOfABlankWallFailsBothPairs() throws Exception {
        Activity test = afterSaleEfficiencyCapture(false);
        // The stand-in finds no chart in either pair: code 2.
        assertEquals(test.getString(R.string.fail) + " mMainWideResult: 2, mMainTeleResult: 2",
                text(test, R.id.tri_camera_calibration_result));
        // A failed pair leaves no parameter file behind.
        assertFalse(new File("/mnt/vendor/persist/camera/mwStereoParams.bin").exists());
        // Pressing back after the failure shows the exit dialog, with the failure text filled in
        // for both pairs.
        test.onBackPressed();
        String failed = test.getString(R.string.camera_after_sale_exit_dialog_msg_calibration_fail);
        assertTrue(Host.screenText().contains(test.getString(R.string.camera_after_sale_exit_dialog_msg, failed, failed)));
    }
}
