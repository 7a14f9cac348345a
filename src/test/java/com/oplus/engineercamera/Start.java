package com.oplus.engineercamera;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on the test host: the launcher activity opens through the manifest's
 * Application, the user agrees to the statement and allows the permissions, and the screen's
 * texts are printed and its picture saved as target/start.png. With -Dstart.entry=KEY the row of
 * a main-screen tab with that preference key is tapped, and the screen it opens is shown instead
 * (target/start-entry.png). With -Dstart.mmi=112,110,111 the MMI automation binds the command
 * server and sends those commands in turn; each reply and the screen after it are shown
 * (target/start-mmi-N.png).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.newProcess();
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        ActivityController<? extends Activity> controller = Host.start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app().getPackageName()));
        Activity main = controller.get();
        if (Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE)) {
            System.out.println("(agreed to the statement)");
        }
        if (Host.allowRequestedPermissions(controller)) {
            System.out.println("(allowed the permissions)");
        }
        // The state verify service answers from its own thread.
        Thread.sleep(2000);
        Host.idle();
        String mmi = System.getProperty("start.mmi", "");
        if (!mmi.isEmpty()) {
            Host.serveBinding(com.oplus.engineercamera.mmi.CameraAutoTestServer.class);
            MmiClient client = MmiClient.bind();
            for (String number : mmi.split(",")) {
                int before = client.replies.size();
                client.send(Integer.parseInt(number.trim()), 3000);
                System.out.println("(command " + number.trim() + ": " + (client.replies.size() == before ? "no reply"
                        : "success " + client.replies.get(before).getBoolean("SUCCESS") + ", response "
                        + java.util.Arrays.toString(client.replies.get(before).getByteArray("RESPONSE"))) + ")");
                show("start-mmi-" + number.trim());
            }
            return;
        }
        String entry = System.getProperty("start.entry", "");
        if (entry.isEmpty()) {
            show("start");
            return;
        }
        Intent opened = tap(main, entry);
        System.out.println("(tapped " + entry + ": " + opened + ")");
        Host.start(opened);
        // The system runs what the screen starts, until the services that it started end (an
        // hour of the phone's time at most, as the aging runs wait).
        AgingTest.runUntil(() -> {
            Host.runStarted();
            return Host.services.isEmpty();
        });
        show("start-entry");
    }

    /**
     * Taps the row with this key that opens a screen, on whichever tab holds it (a state verify
     * row shares its key with the row it verifies), and returns the intent it starts.
     */
    static Intent tap(Activity main, String key) {
        for (int i = 0; ; i++) {
            Fragment fragment = main.getFragmentManager().findFragmentByTag(String.valueOf(i));
            if (fragment == null) {
                throw new IllegalArgumentException("no row that opens a screen with key " + key);
            }
            PreferenceScreen screen = ((PreferenceFragment) fragment).getPreferenceScreen();
            Preference row = screen.findPreference(key);
            if (row == null) {
                continue;
            }
            ShadowActivity shadow = shadowOf(main);
            // What started before (the permission request) was not started by the row.
            shadow.clearNextStartedActivities();
            tapRow(screen, key);
            Intent intent = shadow.getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
    }

    /**
     * Taps the row with this key on a preference screen, as a finger on its list would.
     */
    static void tapRow(PreferenceScreen screen, String key) {
        ListAdapter adapter = screen.getRootAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position) == screen.findPreference(key)) {
                screen.onItemClick(null, null, position, 0);
            }
        }
    }

    private static void show(String name) throws Exception {
        System.out.println("---- screen ----");
        System.out.print(Host.screenText());
        System.out.println("----------------");
        File png = new File("target", name + ".png");
        Host.savePng(png);
        System.out.println("picture: " + png.getPath());
    }
}
