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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.camera.CameraPermissionHelper;
import camera.engineer.AgingPreferences;

/**
 * The aging tab's runs: auto aging over its lists, its settings and report, the background aging
 * service and the per-camera auto test items.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AgingTest {
    private static final String A = "com.oplus.engineercamera.action.";
    private static final File REPORTS = new File("/sdcard/camera_aging_test");

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
    }

    /**
     * Lets the main looper run ahead by steps of 100 ms, in step with the camera's threads, until
     * the screen finishes (five minutes at most).
     */
    static void runUntilFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the item screen that the run started, and hands its result back to the run.
     */
    static Activity runItem(Activity run, ShadowActivity.IntentForResult item) throws Exception {
        ActivityController<? extends Activity> controller = Host.start(new Intent(item.intent));
        Activity test = controller.get();
        runUntilFinished(test);
        controller.pause().stop();
        shadowOf(run).receiveResult(item.intent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        return test;
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(REPORTS, name).toPath()));
    }

    @Test
    public void commonAgingRunsItsListAndWritesItsReports() throws Exception {
        new AgingPreferences(Host.app()).edit().putInt("camera_aging_common_repeat_times", 1).commit();
        Activity run = Host.start(Start.tap(MainScreenTest.openMainScreen(), "camera_auto_aging_common")).get();
        int items = 0;
        for (ShadowActivity.IntentForResult item; (item = next(run)) != null; items++) {
            assertEquals(item.intent.toString() + item.intent.getExtras(), 30000L, item.intent.getLongExtra("test_duration", 0));
            assertEquals(1, shadowOf(runItem(run, item)).getResultCode());
        }
        // Five cameras with preview, capture and record each, one pass.
        assertEquals(15, items);
        assertTrue(run.isFinishing());
        assertEquals(100002, shadowOf(run).getResultCode());
        assertTrue(read("common_comprehensive.json"), read("common_comprehensive.json").contains("PASS"));
        JSONObject detail = new JSONObject(shadowOf(run).getResultIntent().getStringExtra("aging_item_detail"));
        assertTrue(detail.getString("aging_overview"), detail.getString("aging_overview").contains("preview:5/0,capture:5/0,video:5/0"));
    }

    static ShadowActivity.IntentForResult next(Activity run) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult item = shadowOf(run).getNextStartedActivityForResult();
        // Screens started before the run are in the same list.
        while (item != null && !item.intent.getAction().startsWith(A + "CameraAutoTest.")) {
            item = shadowOf(run).getNextStartedActivityForResult();
        }
        return item;
    }
}
