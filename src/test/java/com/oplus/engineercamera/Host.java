package com.oplus.engineercamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import app.util2.CameraUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Does what the phone and its user do around the app: starts components the way the system
 * would, binds the app's services, answers the permission request with Allow, and reads the
 * screen.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears what the app keeps in static fields, as a new process would start without it, and
     * empties the phone's folders, which are real folders on this machine; /sdcard is the shared
     * storage.
     */
    public static void newProcess() throws ReflectiveOperationException, IOException {
        for (String name : new String[] {"privacyPolicyDialog", "privacyPolicyView"}) {
            java.lang.reflect.Field field = app.camera.CameraPermissionHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        app.camera.Camera2Characteristics.release();
        for (String folder : new String[] {"/sdcard", "/data/engineercamera", "/data/vendor/camera",
                "/mnt/vendor/persist"}) {
            CameraUtil.deleteFile(new File(folder));
            new File(folder).mkdirs();
        }
        new File("/mnt/vendor/persist/camera").mkdirs();
        // On the phone the process's working directory is "/", so the code's relative "sdcard/..."
        // and "persist/..." paths land in /sdcard and the persist partition; here the working
        // directory is the project folder.
        for (String[] folder : new String[][] {{"sdcard", "/sdcard"}, {"persist", "/mnt/vendor/persist"}}) {
            java.nio.file.Path link = new File(folder[0]).toPath();
            if (!Files.isSymbolicLink(link)) {
                Files.createSymbolicLink(link, new File(folder[1]).toPath());
            }
        }
        ShadowEnvironment.setExternalStorageDirectory(new File("/sdcard").toPath());
        services.clear();
        org.robolectric.shadows.camerastandin.StandInMediaStore.install();
    }


    /**
     * Lets time pass on the main looper, in step with the app's worker threads, until the
     * condition holds (ten seconds at most).
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binding the service creates it and hands its binder to the client, as the system does.
     */
    public static void serveBinding(Class<? extends Service> cls) {
        ComponentName component = new ComponentName(app(), cls);
        Service service = Robolectric.setupService(cls);
        shadowOf(app()).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent().setComponent(component)));
    }

    /**
     * Calls a binder by its transaction code, as a client in another process does: the interface
     * token, then the arguments; returns the reply once its exception, if any, is thrown.
     */
    public static Parcel call(IBinder binder, String descriptor, int code, Consumer<Parcel> args)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            args.accept(data);
            binder.transact(code, data, reply, 0);
        } finally {
            data.recycle();
        }
        reply.readException();
        return reply;
    }

    /**
     * Starts an activity for an intent the way the system resolves it.
     */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity for " + intent);
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** The services that the system runs for the app, each under its class. */
    public static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final Map<Class<?>, Integer> lastStartIds = new java.util.HashMap<>();
    private static int startId = 0;

    /**
     * Plays the system's part for what the app started: each service that it started runs and is
     * handed its intent, one that stopped itself is destroyed, and each screen that a running
     * screen started is started. Returns those screens.
     */
    public static List<ActivityController<? extends Activity>> runStarted() {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        try {
            for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
                Class<? extends Service> cls = Class.forName(app().getPackageManager().resolveService(intent, 0)
                        .serviceInfo.name).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(cls);
                if (service == null) {
                    services.put(cls, service = Robolectric.buildService(cls, intent).create());
                }
                service.withIntent(intent).startCommand(0, ++startId);
                lastStartIds.put(cls, startId);
            }
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    screens.add(start(next));
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> running : new ArrayList<>(services.entrySet())) {
            // stopSelf(id) stops a service only when id is that of its last start.
            org.robolectric.shadows.ShadowService service = shadowOf(running.getValue().get());
            if (service.isStoppedBySelf() && (service.getStopSelfId() == 0
                    || service.getStopSelfId() == lastStartIds.get(running.getKey()))) {
                services.remove(running.getKey()).destroy();
            }
        }
        return screens;
    }

    private static ShadowActivity.PermissionsRequest answered = null;

    /**
     * Taps Allow on the pending permission request, if any, and returns whether there was one.
     * The request's window pauses the activity, which resumes once it is answered.
     */
    public static boolean allowRequestedPermissions(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        controller.pause();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        idle();
        return true;
    }

    /**
     * Taps a button of the dialog on top, if one shows.
     */
    public static boolean tapDialogButton(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return false;
        }
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
        return true;
    }

    /**
     * Every window on the screen, bottom first.
     */
    public static List<View> windows() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            views.add(global.getRootView(name));
        }
        return views;
    }

    /**
     * The shown texts of every window, one per line.
     */
    public static String screenText() {
        StringBuilder builder = new StringBuilder();
        for (View root : windows()) {
            collectText(root, builder);
        }
        return builder.toString();
    }

    private static void collectText(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), builder);
            }
        }
    }

    /**
     * Draws the largest window, then the others centred over it, and saves it as a PNG.
     */
    public static void savePng(File file) throws IOException {
        List<View> roots = windows();
        View base = roots.get(0);
        for (View root : roots) {
            if (root.getWidth() * root.getHeight() > base.getWidth() * base.getHeight()) {
                base = root;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        base.draw(canvas);
        for (View root : roots) {
            if (root != base) {
                canvas.save();
                canvas.translate((base.getWidth() - root.getWidth()) / 2f, (base.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
