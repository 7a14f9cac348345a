/*
 * Drives several small screens through Robolectric, each started on an intent action built from
 * the shared prefix A. They are checked through the intents they start for a result, the results
 * they hand back, the int icons they keep in the default shared preferences, the files they save
 * and the windows they attach. setUp gives every test a new process with the camera permissions
 * granted, so no permission request stands between a start and its assertions. The screens covered
 * are the diagnostic relay, the after-sale batch list, the aging pretest, the TV line capture, the
 * interference recording and the result report.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import app.camera.CameraConstants;
import app.camera.CameraPermissionHelper;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import com.oplus.engineercamera.manualtest.CameraTestResult;
import com.oplus.engineercamera.tvline.TvLineTest;

/**
 * The small screens that the main tabs and the outside diagnostic app open.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SmallScreensTest {
    /**
     * Prefix of every action these screens are started on; each test appends the screen's suffix,
     * as in A + "QRCodeTest".
     */
    private static final String A = "com.oplus.engineercamera.action.";
    /**
     * Prefix of the configuration keys that switch features on. The same keys name the after-sale
     * rows and the entries of the camera config map.
     */
    private static final String K = "com.oplus.engineercamera.configure.";

    /**
     * A new process per test keeps activities, dialogs and preferences of one test out of the
     * next. The permissions are granted afterwards because they belong to the new application.
     */
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
    }

    /**
     * A row's result icon as the screens store it; 0 when the key was never written, which is also
     * what a reset leaves.
     */
    private static int icon(String key) {
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt(key, 0);
    }

    /**
     * The relay starts the action named in DIAGNOSTIC_EXTRA_ACTION for a result and passes
     * DIAGNOSTIC_MODEL_TEST on. When that result comes back it finishes with the same code and
     * data, so the caller gets 80002 and the PHENOMENON text unchanged.
     */
    @Test
    public void diagnosticRelaysTheTargetsResult() throws Exception {
        Activity relay = Host.start(new Intent(A + "diagnostic.all.camera.preview")
                .putExtra("DIAGNOSTIC_EXTRA_ACTION", A + "QRCodeTest")
                .putExtra("DIAGNOSTIC_MODEL_TEST", true)).get();
        ShadowActivity.IntentForResult target = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(A + "QRCodeTest", target.intent.getAction());
        assertTrue(target.intent.getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false));
        // Delivers the target's result to the relay, as the system does when the target finishes.
        shadowOf(relay).receiveResult(target.intent, 80002, new Intent().putExtra("PHENOMENON", "no QR code"));
        assertTrue(relay.isFinishing());
        assertEquals(80002, shadowOf(relay).getResultCode());
        assertEquals("no QR code", shadowOf(relay).getResultIntent().getStringExtra("PHENOMENON"));

        // A target that is not installed starts nothing.
        Activity missing = Host.start(new Intent(A + "diagnostic.all.camera.preview")
                .putExtra("DIAGNOSTIC_EXTRA_ACTION", A + "NotInstalledTest")).get();
        assertNull(shadowOf(missing).getNextStartedActivityForResult());
    }

    /**
     * The list starts its batch as it opens, one row at a time for a result, and saves each result
     * as that row's icon: 80001 gives 1.
     */
    @Test
    public void afterSaleAutoTestMarksEachRowWithItsResult() throws Exception {
        PreferenceActivity list = (PreferenceActivity) Host.start(new Intent(A + "CameraAfterSaleAutoTestActivity")).get();
        // Rows whose feature is off are gone; the batch starts with the first row.
        assertNull(list.findPreference(K + "qr.code.test.support"));
        ShadowActivity.IntentForResult first = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CameraTestResult.class.getName(), first.intent.getComponent().getClassName());
        assertTrue(first.intent.getBooleanExtra("EXTRA_MODEL_TEST", false));
        // A null result intent is enough here; only the code decides the icon.
        shadowOf(list).receiveResult(first.intent, 80001, null);
        assertEquals(1, icon("camera_manual_test_judgement"));
        // The TOF preview row comes next; its pass ends the batch.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 80001, null);
        // The batch is done, so a tapped row runs alone; an unknown result asks the user.
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(2));
        // Menu item 2 puts the judgement icon back to 0, so the 2 asserted later can only come
        // from the dialog.
        assertEquals(0, icon("camera_manual_test_judgement"));
        Start.tapRow(list.getPreferenceScreen(), "camera_manual_test_judgement");
        ShadowActivity.IntentForResult again = shadowOf(list).getNextStartedActivityForResult();
        // Because RESULT_CANCELED maps to no icon, the list asks the user. The assertion checks
        // that a dialog was there and its negative button was pressed.
        shadowOf(list).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Host.tapDialogButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, icon("camera_manual_test_judgement"));
    }

    /**
     * The pretest compares the number of cameras its config lists with the number the phone
     * reports. Switching on the second front camera makes six against five, so the list shows an
     * alert, starts nothing, and finishes when the alert's negative button is tapped.
     */
    @Test
    public void agingPretestStopsWhenItListsMoreCamerasThanThePhoneHas() throws Exception {
        // The live config map is changed in place so the next start reads it. The finally block
        // puts the old value back for later tests.
        HashMap<String, Object> config = CameraConfig.getStore().getConfigMap();
        Intent pretest = new Intent(A + "CameraAfterSaleAutoTestActivity").putExtra("camera_aging_pretest", true);
        // Five cameras configured, five on the phone: the first preview starts.
        Activity fits = Host.start(pretest).get();
        // A previous dialog may still be the latest one, so the check is that it is not an
        // AlertDialog rather than that none exists.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(fits.isFinishing());
        assertEquals(A + "CameraAutoTest.REAR_CAMERA_PREVIEW",
                shadowOf(fits).getNextStartedActivityForResult().intent.getAction());

        Object old = config.put(K + "second.front.camera.support", "1");
        try {
            Activity tooMany = Host.start(pretest).get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNull(shadowOf(tooMany).getNextStartedActivityForResult());
            Host.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(tooMany.isFinishing());
        } finally {
            config.put(K + "second.front.camera.support", old);
        }
    }

    @Test
    public void tvLineTestSavesAPictureOfTheFrontCamera() throws Exception {
        // The FRONT_CAMERA action makes the screen use camera 1.
        TvLineTest test = (TvLineTest) Host.start(new Intent(A + "TvLineTest.FRONT_CAMERA")).get();
        assertEquals(1, test.mCameraId);
        View shutter = test.findViewById(R.id.shutter_button_id);
        // The shutter is disabled until the camera is ready, so it is clicked only once it is
        // enabled.
        Host.waitFor(shutter::isEnabled);
        shutter.performClick();
        File dir = new File(CameraConstants.dcimCameraPath);
        // The folder may not exist yet, in which case list() returns null. The wait ends only on a
        // first file with some bytes in it, and then its name is matched against IMG_*.jpg.
        Host.waitFor(() -> dir.list() != null && dir.list().length > 0 && dir.listFiles()[0].length() > 0);
        assertTrue(dir.listFiles()[0].getName().matches("IMG_.*\\.jpg"));
    }

    @Test
    public void interferenceTestRecordsUnderAFloatingTimer() throws Exception {
        Activity test = Host.start(new Intent(A + "CameraInterferenceTest.FRONT_CAMERA")).get();
        // The camera manager and the overlay are private, so they are read by reflection under
        // these field names; renaming them breaks this test.
        EngineerCameraManager camera = ReflectionHelpers.getField(test, "cameraController");
        CameraPathTest.awaitPreview(camera);
        View record = test.findViewById(R.id.camera_interference_video_btn);
        record.performClick();
        // Waits for the manager to report state 4 with a video duration above 1000. Only then is
        // the floating timer view checked as an attached window.
        Host.waitFor(() -> camera.getState() == 4 && camera.getVideoDuration() > 1000);
        assertEquals(4, camera.getState());
        View timer = ReflectionHelpers.getField(test, "overlayView");
        assertTrue(Host.windows().contains(timer));
        record.performClick();
        // Stopping the recording returns the camera to preview and clears overlayView to null.
        CameraPathTest.awaitPreview(camera);
        assertNull(ReflectionHelpers.getField(test, "overlayView"));
    }

    @Test
    public void testResultReportShowsItsPage() throws Exception {
        Host.start(new Intent(A + "TestResultReport"));
        // The report page counts as shown when the summary title from R.string.test_summary is in
        // the screen's text.
        assertTrue(Host.screenText().contains(Host.app().getString(R.string.test_summary)));
    }
}
