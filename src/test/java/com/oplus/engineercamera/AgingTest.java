/*
 * Drives the engineer camera app's aging and anti-interference screens under Robolectric, then
 * checks their result codes, their report files and the replies of their services. A run screen
 * starts its item screens for result. next pulls each started item from the run's shadow, runItem
 * plays the item to its end and hands the result back, and runUntil advances the main looper's
 * clock until a screen or service reaches the wanted state. Reports are read from the sdcard
 * folders through read, which first waits for them to be written. setUp clears the static aging
 * state before each test. configure records every config value a test changes, so that
 * restoreConfig can put them back afterwards.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

import android.app.Service;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.nio.file.Files;
import java.time.Duration;

import app.aging.AgingListManager;
import app.camera.CameraPermissionHelper;
import com.oplus.engineercamera.autoaging.CameraAgingStateService;
import com.oplus.engineercamera.autoaging.CameraBackgroundAgingService;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import camera.engineer.AgingPreferences;

/**
 * The aging tab's runs: auto aging over its lists, its settings and report, the background aging
 * service and the per-camera auto test items.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AgingTest {
    /**
     * Prefix of the app's intent actions. next keeps only intents whose action starts with A +
     * "CameraAutoTest.", and the tests use the same prefix to start screens and send broadcasts.
     */
    private static final String A = "com.oplus.engineercamera.action.";
    /**
     * Folder where the aging runs write their JSON reports;
     * reportShowsTheLastRunWithItsVerdictColours plants its own files here.
     */
    private static final File REPORTS = new File("/sdcard/camera_aging_test");

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        // The aging lists and the background run's position live in static fields.
        for (java.lang.reflect.Field list : AgingListManager.class.getDeclaredFields()) {
            // Every declared field is nulled, so item lists that one test edits, as the explorer
            // test does, are not seen by the next test.
            ReflectionHelpers.setStaticField(list, null);
        }
        // Setting -1 resets the background service's saved position before each test.
        ReflectionHelpers.setStaticField(CameraBackgroundAgingService.class, "restoreIndex", -1);
        // Grants the permissions listed in CameraPermissionHelper.requiredPermissions before any
        // screen starts.
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
    }

    /**
     * Lets the main looper run ahead by steps of 100 ms, in step with the camera's threads, until
     * the condition holds (an hour of the phone's time at most).
     */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so nothing idles if it already holds. After
        // 36000 steps of 100 ms, which is 3600 s, the loop simply returns, and the caller's next
        // assertion reports the failure.
        for (int i = 0; i < 36000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void runUntilFinished(Activity activity) throws InterruptedException {
        runUntil(activity::isFinishing);
    }

    /**
     * Runs the item screen that the run started, and hands its result back to the run.
     */
    static Activity runItem(Activity run, ShadowActivity.IntentForResult item) throws Exception {
        // The item runs in its own controller on a copy of the started intent, and is paused and
        // stopped once it finishes.
        ActivityController<? extends Activity> controller = Host.start(new Intent(item.intent));
        Activity test = controller.get();
        runUntilFinished(test);
        controller.pause().stop();
        // If the run has already finished, no result is handed back, but the item is still
        // returned so the caller can check its result code.
        if (run.isFinishing()) {
            return test;
        }
        // receiveResult matches this intent to the request code the run used, so the run's
        // onActivityResult gets the item's code and data.
        shadowOf(run).receiveResult(item.intent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        return test;
    }

    private static String read(String name) throws Exception {
        // The reports are written on a worker thread once the run ends.
        Host.waitFor(() -> new File(REPORTS, name).length() > 0);
        // The wait ends as soon as the file has any bytes; the file is then read whole with the
        // platform's default charset.
        return new String(Files.readAllBytes(new File(REPORTS, name).toPath()));
    }

    @Test
    public void commonAgingRunsItsListAndWritesItsReports() throws Exception {
        // A single repeat, so each item runs once.
        new AgingPreferences(Host.app()).edit().putInt("camera_aging_common_repeat_times", 1).commit();
        Activity run = Host.start(Start.tap(MainScreenTest.openMainScreen(), "camera_auto_aging_common")).get();
        int items = 0;
        // next returns null once no further item was started, which ends the loop; items counts
        // the items played.
        for (ShadowActivity.IntentForResult item; (item = next(run)) != null; items++) {
            // The message joins the intent and its extras, so a failure shows which item had a
            // different duration.
            assertEquals(item.intent.toString() + item.intent.getExtras(), 30000L, item.intent.getLongExtra("test_duration", 0));
            assertEquals(1, shadowOf(runItem(run, item)).getResultCode());
        }
        // Five cameras with preview, capture and record each, one pass.
        assertEquals(15, items);
        assertTrue(run.isFinishing());
        // 100002 ends a run that played its items; the empty run in
        // settingsChosenInTheMenuAreUsedByTheNextRun ends with 100003 instead.
        assertEquals(100002, shadowOf(run).getResultCode());
        assertTrue(read("common_comprehensive.json"), read("common_comprehensive.json").contains("PASS"));
        // The run's result intent carries the detail as a JSON string. Each kind must show 5/0
        // after five cameras ran it once.
        JSONObject detail = new JSONObject(shadowOf(run).getResultIntent().getStringExtra("aging_item_detail"));
        assertTrue(detail.getString("aging_overview"), detail.getString("aging_overview").contains("preview:5/0,capture:5/0,video:5/0"));
    }

    static ShadowActivity.IntentForResult next(Activity run) throws InterruptedException {
        // 300 ms of looper time lets the run start its next item before the shadow's list is read.
        // Reading consumes the list, so each item is returned only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult item = shadowOf(run).getNextStartedActivityForResult();
        // Screens started before the run are in the same list.
        while (item != null && !item.intent.getAction().startsWith(A + "CameraAutoTest.")) {
            // A skipped intent is consumed too, so it never comes back on a later call.
            item = shadowOf(run).getNextStartedActivityForResult();
        }
        return item;
    }

    @Test
    public void settingsChosenInTheMenuAreUsedByTheNextRun() throws Exception {
        Activity menu = Host.start(Start.tap(MainScreenTest.openMainScreen(), "camera_auto_aging_settings")).get();
        // Clears the choice of items, so the run started below has nothing to play.
        menu.findViewById(R.id.autoagingSettingsSelectNone).performClick();
        // Menu item id 2 starts the settings screen for result, and open holds that request.
        menu.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(2));
        ShadowActivity.IntentForResult open = shadowOf(menu).getNextStartedActivityForResult();
        Activity settings = Host.start(new Intent(open.intent)).get();
        settings.findViewById(R.id.target_times_tv).performClick();
        // The click opens a prompt; the latest dialog is that prompt, where 12 is typed and then
        // confirmed.
        android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) prompt.findViewById(R.id.prompt)).setText("12");
        Host.tapDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        settings.onBackPressed();
        // The settings screen's result goes back to the menu the same way runItem hands results
        // back, after which the preferences must hold 12.
        shadowOf(menu).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(12, new AgingPreferences(Host.app()).getInt("camera_aging_common_repeat_times", 0));

        // With no item chosen the next run skips at once, and reports the chosen repeat count.
        Activity run = Host.start(new Intent(A + "AutoAgingActivity").putExtra("auto_aging_mode", "common")).get();
        // This run is started by action with mode common, not from the main screen, and it picks
        // up the repeat count saved above.
        runUntilFinished(run);
        assertEquals(100003, shadowOf(run).getResultCode());
        // The comprehensive report stores the repeat count 12 as a quoted string value.
        assertTrue(read("common_comprehensive.json").contains("\"Value\":\"12\""));
    }

    @Test
    public void reportShowsTheLastRunWithItsVerdictColours() throws Exception {
        // The report screen shows files already on disk, so the test writes a failed comprehensive
        // report and one camera's counts before opening the screen.
        REPORTS.mkdirs();
        Files.write(new File(REPORTS, "common_comprehensive.json").toPath(),
                "[{\"Tag\":\"final_result\",\"Value\":\"FAIL\"}]".getBytes());
        Files.write(new File(REPORTS, "common_detail.json").toPath(), ("[{\"camera_type\":0,\"preview_total_count\":4,"
                + "\"preview_fail_count\":1,\"capture_total_count\":4,\"capture_fail_count\":0}]").getBytes());
        Host.start(Start.tap(MainScreenTest.openMainScreen(), "camera_auto_aging_report"));
        String text = Host.screenText();
        assertTrue(text, text.contains("final_result") && text.contains("FAIL"));
        // The expected line is camera_aging_result_detail filled with the planted preview total 4
        // and fail count 1.
        assertTrue(text, text.contains(Host.app().getString(R.string.camera_aging_result_detail, "4", "1")));
    }

    @Test
    public void backgroundAgingRunsInItsFloatingWindowAndWritesItsReports() throws Exception {
        // Two repeats for the background run, under the key as the preferences spell it.
        new AgingPreferences(Host.app()).edit().putInt("camera_aging_backgroudn_repeat_times", 2).commit();
        Activity run = Host.start(Start.tap(MainScreenTest.openMainScreen(), "camera_auto_aging_background")).get();
        // The tapped screen is already finishing, while the run goes on in
        // CameraBackgroundAgingService.
        assertTrue(run.isFinishing());
        Host.runStarted();
        Service service = Host.services.get(CameraBackgroundAgingService.class).get();
        // floatView is read by reflection; it is attached some time after the service starts, so
        // the test waits for that.
        android.view.View window = ReflectionHelpers.getField(service, "floatView");
        runUntil(window::isAttachedToWindow);
        Button control = window.findViewById(R.id.camera_background_aging_controller);
        // The MMI handler's suspend and restart broadcasts pause and resume the run.
        Host.app().sendBroadcast(new Intent(A + "CameraBackgroundAgingService.suspend"));
        Host.idle();
        // After suspend, the control button offers restart, and after restart it offers suspend
        // again.
        assertEquals(Host.app().getString(R.string.camera_background_aging_restart), control.getText().toString());
        Host.app().sendBroadcast(new Intent(A + "CameraBackgroundAgingService.restart"));
        Host.idle();
        assertEquals(Host.app().getString(R.string.camera_background_aging_suspend), control.getText().toString());
        // The run stops itself, and the system destroys it, which writes the reports.
        runUntil(() -> Host.runStarted().isEmpty() && Host.services.isEmpty());
        // The expected text, with a newline and a tab after the tag, must match the report's
        // layout byte for byte; 2 is the repeat count set above.
        assertTrue(read("background_comprehensive.json"), read("background_comprehensive.json").contains("\"execution_times\",\n\t\"Value\":\"2\""));
        // The sums over all cameras go in this order: total and failed previews, captures and
        // videos. Five cameras times two repeats gives 10 of each and no failures.
        int[] counts = new int[6];
        org.json.JSONArray detail = new org.json.JSONArray(read("background_detail.json"));
        for (int i = 0; i < detail.length(); i++) {
            JSONObject camera = detail.getJSONObject(i);
            counts[0] += camera.getInt("preview_total_count");
            counts[1] += camera.getInt("preview_fail_count");
            counts[2] += camera.getInt("capture_total_count");
            counts[3] += camera.getInt("capture_fail_count");
            counts[4] += camera.getInt("video_total_count");
            counts[5] += camera.getInt("video_fail_count");
        }
        // Each of the five cameras previewed, took its picture and recorded its video twice.
        assertEquals("[10, 0, 10, 0, 10, 0]", java.util.Arrays.toString(counts));
    }

    /**
     * The outside engineer-mode client of the background aging service, calling it by its codes.
     */
    private static Parcel call(IBinder service, int code, IBinder listener) throws Exception {
        // Each call names the ICameraAgingService descriptor and a transaction code. The lambda
        // fills the request, adding the listener binder only when one is given, and the reply
        // Parcel is returned for the caller to read.
        return Host.call(service, "com.oplus.engineermode.aidl.camera.ICameraAgingService", code, data -> {
            if (listener != null) {
                data.writeStrongBinder(listener);
            }
        });
    }

    @Test
    public void outsideClientPreparesRunsAndFinishesTheBackgroundAging() throws Exception {
        // Eighteen items of 5000 ms each, with only ids 1 and 2 switched on; the run gets a total
        // duration of 30 and one cycle.
        org.json.JSONArray items = new org.json.JSONArray();
        for (int id = 1; id <= 18; id++) {
            items.put(new JSONObject().put("item_id", id).put("item_duration", 5000).put("item_switch", id <= 2)
                    .put("item_toggle", true));
        }
        String setting = new JSONObject().put("auto_aging_mode", "background").put("aging_total_duration", 30)
                .put("aging_cycle_times", 1).put("background_display_switch", true)
                .put("aging_items_setting", items).toString();
        Intent start = new Intent(Host.app(), CameraBackgroundAgingService.class).putExtra("aging_item_setting", setting);
        Host.app().startService(start);
        Host.runStarted();
        CameraBackgroundAgingService running = (CameraBackgroundAgingService) Host.services.get(
                CameraBackgroundAgingService.class).get();
        IBinder service = running.onBind(start);
        List<Integer> heard = new ArrayList<>();
        // The listener records every transaction code it receives and replies with no exception,
        // so the service's calls to it return normally.
        IBinder listener = new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                heard.add(code);
                reply.writeNoException();
                return true;
            }
        };
        // Code 8 passes the listener and code 5 must answer 1. The result list stays empty until
        // code 1 starts the run.
        call(service, 8, listener);
        assertEquals(1, call(service, 5, null).readInt());
        assertTrue(((List<?>) ReflectionHelpers.getField(running, "resultList")).isEmpty());
        call(service, 1, null);
        // Rear preview and capture run once, then the service tells the client it stopped (3).
        runUntil(() -> heard.contains(3));
        // Code 7 replies with the JSON summary and code 6 with the settings that were passed in;
        // code 4 is called last.
        String summary = new JSONObject(call(service, 7, null).readString()).getString("aging_overview");
        assertTrue(summary, summary.endsWith("preview:1/0,capture:1/0,video:0/0"));
        assertTrue(call(service, 6, null).readString().contains("\"aging_cycle_times\":1"));
        call(service, 4, null);
        // Only code 3 reached the listener, twice in all, and the service stopped itself.
        assertEquals(List.of(3, 3), heard);
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void agingStateServiceAnswersItsRegisteredClient() throws Exception {
        // setupService creates the service, and its binder is wrapped by asInterface the way a
        // client would wrap it.
        IBinder service = Robolectric.setupService(CameraAgingStateService.class).onBind(new Intent());
        List<String> errors = new ArrayList<>();
        app.aidl.CameraDetectCallbackStub client = new app.aidl.CameraDetectCallbackStub() {
            @Override
            public void onDetectResult(app.aidl.DetectResult result) {
            }

            @Override
            public void onDetectError(String message) {
                errors.add(message);
            }
        };
        app.aidl.ICameraDetectService detect = app.aidl.CameraDetectServiceStub.asInterface(service);
        detect.registerCallback(client);
        // With the client registered, startDetect reports exactly one error message; after
        // unregistering, another startDetect adds none.
        detect.startDetect();
        assertEquals(List.of("get camera aging state failed"), errors);
        detect.unregisterCallback(client);
        detect.startDetect();
        assertEquals(1, errors.size());
    }

    @Test
    public void motorFocusItemSweepsTheLensFromInfinityToMacro() throws Exception {
        Activity test = Host.start(new Intent(A + "CameraAutoTest.FIRST_REAR_CAMERA_MOTOR_FOCUS")
                .putExtra("test_duration", 10000L)).get();
        // infoView is null until the screen sets it, so the field and its text are both checked;
        // the sweep is over once the text ends with 700.
        runUntil(() -> ReflectionHelpers.getField(test, "infoView") != null
                && ((android.widget.TextView) ReflectionHelpers.getField(test, "infoView")).getText().toString().endsWith(" 700"));
        // The sweep starts at the infinity position (100) and stops at the macro position (700).
        assertEquals("DacValue: 700", ((android.widget.TextView) ReflectionHelpers.getField(test, "infoView")).getText().toString());
        runUntilFinished(test);
        assertEquals(1, shadowOf(test).getResultCode());
        assertEquals(3, shadowOf(test).getResultIntent().getIntExtra("session_type", -1));
    }

    @Test
    public void zoomLoopStepsTheSeekBarEverySecond() throws Exception {
        Activity test = Host.start(Start.tap(MainScreenTest.openMainScreen(),
                "com.oplus.engineercamera.configure.zoom.loop.support")).get();
        android.widget.SeekBar bar = test.findViewById(R.id.camera_zoom_controller);
        // The bar is hidden at first, so the step is measured from the progress seen when it turns
        // visible.
        runUntil(() -> bar.getVisibility() == android.view.View.VISIBLE);
        int first = bar.getProgress();
        // One second of looper time must add exactly one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(first + 1, bar.getProgress());
    }

    /**
     * Starts a common aging run with only the first item (rear preview, 5 s) chosen.
     */
    private static Activity runFirstItemOnly(int minutes, int times) throws Exception {
        org.json.JSONArray items = new org.json.JSONArray();
        for (int id = 1; id <= 18; id++) {
            items.put(new JSONObject().put("item_id", id).put("item_duration", 5000).put("item_switch", id == 1)
                    .put("item_toggle", true));
        }
        // The JSON's own total time and repeat count are passed in the intent and used in place of
        // the preferences.
        Activity run = Host.start(new Intent(A + "AutoAgingActivity").putExtra("aging_item_setting",
                new JSONObject().put("auto_aging_mode", "common").put("aging_total_duration", minutes)
                        .put("aging_cycle_times", times).put("aging_items_setting", items).toString())).get();
        // isFinishing is tested first, so next is never called on a run that has ended;
        // runUntilFinished then waits out any last step.
        for (ShadowActivity.IntentForResult item; !run.isFinishing() && (item = next(run)) != null; ) {
            runItem(run, item);
        }
        runUntilFinished(run);
        return run;
    }

    @Test
    public void repeatCountEndsARun() throws Exception {
        Activity run = runFirstItemOnly(30, 3);
        assertEquals(100002, shadowOf(run).getResultCode());
        // Three repeats of the single item give a preview count of 3, well within the 30 minutes.
        assertTrue(read("common_detail.json"), read("common_detail.json").contains("\"preview_total_count\":3"));
    }

    @Test
    public void totalTimeEndsARunBeforeItsRepeats() throws Exception {
        // The settings' total time of one minute replaces the 30 minutes of the preferences.
        Activity run = runFirstItemOnly(1, 100);
        assertEquals(100002, shadowOf(run).getResultCode());
        // One minute holds ten or eleven five-second previews, fewer than the hundred repeats.
        String detail = read("common_detail.json");
        // (?s) lets .* cross newlines, and 1[01] followed by a comma accepts 10 or 11 and nothing
        // longer.
        assertTrue(detail, detail.matches("(?s).*\"preview_total_count\":1[01],.*"));
    }

    @Test
    public void explorerAgingRunsAnItemOncePerSensorMode() throws Exception {
        // The explorer row is switched on in the shared config map for this test only; finally
        // puts the old value back even when an assertion fails.
        java.util.HashMap<String, Object> config = app.config.CameraConfig.getStore().getConfigMap();
        String key = "com.oplus.engineercamera.configure.explorercamera.agingtest.support";
        Object old = config.put(key, "1");
        try {
            new AgingPreferences(Host.app()).edit().putInt("camera_aging_explorer_repeat_times", 1).commit();
            // Only the rear preview is chosen, as the settings screen would leave it.
            List<?> items = AgingListManager.getInstance().getAgingList(Host.app(), R.xml.explorer_camera_aging_list).getItems();
            // Items from index 1 on are disabled in the cached list, which setUp's nulling of
            // AgingListManager's fields drops again before the next test.
            for (int i = 1; i < items.size(); i++) {
                ((app.aging.AgingItem) items.get(i)).setEnabled(false);
            }
            Activity run = Host.start(Start.tap(MainScreenTest.openMainScreen(), key)).get();
            List<Integer> modes = new ArrayList<>();
            for (ShadowActivity.IntentForResult item; (item = next(run)) != null; ) {
                assertEquals("explorer_camera_aging", item.intent.getStringExtra("camera_aging_test_name"));
                // -9 stands out if an item carries no sensor_mode.
                modes.add(item.intent.getIntExtra("sensor_mode", -9));
                runItem(run, item);
            }
            // The rear camera's two bypass modes.
            assertEquals(List.of(0, 1), modes);
            assertEquals(100002, shadowOf(run).getResultCode());
            // One pass over two sensor modes gives a preview count of 2.
            assertTrue(read("explorer_camera_detail.json"), read("explorer_camera_detail.json").contains("\"preview_total_count\":2"));
        } finally {
            config.put(key, old);
        }
    }

    /**
     * Prefix of the config keys used by configure, runAntiInterference and the main screen rows.
     */
    private static final String K = "com.oplus.engineercamera.configure.";
    /**
     * Folder that holds the anti-interference CSV reports.
     */
    private static final File AI = new File("/sdcard/camera_antiinterference_test");

    /**
     * The value each key had before the test. putIfAbsent keeps the first value, so a key set
     * twice still restores what it held at the start.
     */
    private final java.util.Map<String, Object> changed = new java.util.HashMap<>();

    /** Sets config values (key without its prefix, value) for this test. */
    @SuppressWarnings("unchecked")
    private void configure(String... keyValues) {
        java.util.Map<String, Object> config = app.config.CameraConfig.getStore().getProjectConfig();
        // keyValues alternates keys and values, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < keyValues.length; i += 2) {
            changed.putIfAbsent(K + keyValues[i], config.get(K + keyValues[i]));
            config.put(K + keyValues[i], keyValues[i + 1]);
        }
    }

    @org.junit.After
    @SuppressWarnings("unchecked")
    public void restoreConfig() {
        // Writes the saved values back after every test, whether it passed or failed.
        app.config.CameraConfig.getStore().getProjectConfig().putAll(changed);
    }

    /** Runs the camera items the screen starts, also those started from the RF modem's thread. */
    static void runItems(Activity run) throws Exception {
        // The loop ends only after 20 polls in a row find no item. Each poll sleeps 20 ms and
        // idles the looper 300 ms in next, and a found item resets the count, so items started
        // late from another thread are still caught.
        for (int wait = 0; wait < 20; wait++) {
            Thread.sleep(20);
            ShadowActivity.IntentForResult item = next(run);
            if (item != null) {
                runItem(run, item);
                wait = 0;
            }
        }
    }

    /** Runs the screen's camera items as the product line does, with these config values. */
    private Activity runAntiInterference(String row, String... keyValues) throws Exception {
        configure(keyValues);
        Activity run = Host.start(Start.tap(MainScreenTest.openMainScreen(), K + row)).get();
        runItems(run);
        return run;
    }

    @Test
    public void cellularAndWifiInterferenceRunEachCameraAgainstEachTransmitter() throws Exception {
        // commands is cleared first, so the check below sees only this run's entries.
        vendor.oplus.hardware.wifi.V1_1.IOplusWifiService.commands.clear();
        // Only the rear camera gets a sensor mode, 0, for both transmitters. The Wi-Fi power
        // setting 6,15 shows up as -f 6 and -p 15 in the command and as ,6,15, in the Wi-Fi CSV,
        // and the cellular setting's fifth value, 23, shows up in the cellular CSV.
        runAntiInterference("cellular.wifi.antiinterference.support", "cellular.wifi.antiinterference.support", "1",
                "antiinterference.wifi.powerdefault", "6,15", "antiinterference.durationtime", "3000",
                "wifi.antiinterference.rear.mipi.sensormode", "0", "antiinterference.rear.mipi.sensormode", "0",
                "wifi.antiinterference.front.mipi.sensormode", "", "antiinterference.front.mipi.sensormode", "",
                "wifi.antiinterference.second.rear.mipi.sensormode", "", "antiinterference.second.rear.mipi.sensormode", "",
                "wifi.antiinterference.third.rear.mipi.sensormode", "", "antiinterference.third.rear.mipi.sensormode", "",
                "antiinterference.first.rear.camera.txparam.default", "3,78,0,1,23,0,10,100,100");
        assertTrue(vendor.oplus.hardware.wifi.V1_1.IOplusWifiService.commands.toString(),
                String.join("\n", vendor.oplus.hardware.wifi.V1_1.IOplusWifiService.commands).contains("-f 6 -c 0 -p 15"));
        // The CSV files are read at once after runItems returns, without read's wait.
        String wifi = new String(Files.readAllBytes(new File(AI, "wifi_interference_test_report.csv").toPath()));
        assertTrue(wifi, wifi.contains("Pass,") && wifi.contains(",6,15,"));
        String cellular = new String(Files.readAllBytes(new File(AI, "cellular_interference_test_report.csv").toPath()));
        assertTrue(cellular, cellular.contains("Pass,") && cellular.contains(",23,"));
    }

    @Test
    public void cellularRunFailsWhenTheModemCannotTransmitTheSetting() throws Exception {
        // Band 41 is not among the modem's bands: no power is measured and no camera runs.
        Activity run = runAntiInterference("cellular.wifi.antiinterference.support", "cellular.wifi.antiinterference.support", "1",
                "wifi.antiinterference.rear.mipi.sensormode", "", "antiinterference.rear.mipi.sensormode", "0",
                "wifi.antiinterference.front.mipi.sensormode", "0", "antiinterference.front.mipi.sensormode", "",
                "wifi.antiinterference.second.rear.mipi.sensormode", "", "antiinterference.second.rear.mipi.sensormode", "",
                "wifi.antiinterference.third.rear.mipi.sensormode", "", "antiinterference.third.rear.mipi.sensormode", "",
                "antiinterference.first.rear.camera.txparam.default", "3,41,0,1,23,0,10,100,100");
        // The cellular results appear in a preference fragment, and the first preference's summary
        // carries the failure code and the band.
        androidx.preference.PreferenceFragmentCompat cellular = (androidx.preference.PreferenceFragmentCompat)
                ((androidx.fragment.app.FragmentActivity) run).getSupportFragmentManager().findFragmentById(R.id.anti_interference_cellular);
        String summary = String.valueOf(cellular.getPreferenceScreen().getPreference(0).getSummary());
        assertTrue(summary, summary.contains("SET_RF_TX_FAIL") && summary.contains("NR band 41"));
        // The Wi-Fi part, with the front camera in mode 0, still writes its report, while the
        // cellular part writes none.
        assertTrue(new File(AI, "wifi_interference_test_report.csv").exists());
        assertTrue(!new File(AI, "cellular_interference_test_report.csv").exists());
    }

    @Test
    public void bandSelectRunsTheCellularTestOverEachAntennaOfTheChosenBands() throws Exception {
        configure("antiinterference.support", "1", "antiinterference.rear.mipi.sensormode", "0",
                "antiinterference.front.mipi.sensormode", "", "antiinterference.second.rear.mipi.sensormode", "",
                "antiinterference.third.rear.mipi.sensormode", "", "antiinterference.durationtime", "3000");
        Activity select = Host.start(Start.tap(MainScreenTest.openMainScreen(), K + "antiinterference.support")).get();
        Button next = select.findViewById(R.id.band_select_btn_next);
        // The test waits until Next is visible before clicking.
        runUntil(() -> next.getVisibility() == android.view.View.VISIBLE);
        // The default bands (N78 here) are checked, and Next hands one setting per antenna on.
        select.findViewById(R.id.band_select_btn_default).performClick();
        next.performClick();
        Intent test = shadowOf(select).getNextStartedActivityForResult().intent;
        // The started intent carries an AntennaTxParams list under all_txparams: two entries, both
        // for band 78.
        ArrayList<rf.AntennaTxParams> params = test.getParcelableArrayListExtra("all_txparams");
        assertEquals(2, params.size());
        assertEquals(List.of(78, 78), List.of(params.get(0).getBand(), params.get(1).getBand()));
        // The cellular test screen is started from that intent, and its camera items are run.
        runItems(Host.start(test).get());
        String cellular = new String(Files.readAllBytes(new File(AI, "cellular_interference_test_report.csv").toPath()));
        // split drops trailing empty strings, so a final newline adds no piece; three pieces are
        // expected for the two settings.
        assertEquals(cellular, 3, cellular.split("\n").length);
        assertTrue(cellular, cellular.contains("Pass,"));
    }
}
