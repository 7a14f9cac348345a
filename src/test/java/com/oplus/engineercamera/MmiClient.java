package com.oplus.engineercamera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.AutoTestCallbackStub;
import app.ipc.AutoTestCommandStub;

import com.oplus.engineercamera.mmi.CameraAutoTestServer;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The factory's MMI automation as a client of the app: it binds CameraAutoTestServer, registers
 * itself as a callback and sends command numbers through the binder, keeping every reply. What
 * the system and the user do around it is done here too: what the server starts is run,
 * the permissions that it asks for are allowed, and a screen that finishes is closed.
 */
final class MmiClient extends AutoTestCallbackStub {
    final List<Bundle> replies = new ArrayList<>();
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private IBinder server;

    /** Binds the server as the automation does and registers this client's callback. */
    static MmiClient bind() throws RemoteException {
        MmiClient client = new MmiClient();
        Host.app().bindService(new Intent().setClassName(Host.app(), CameraAutoTestServer.class.getName()),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        client.server = service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        Host.idle();
        client.call(2, data -> data.writeStrongBinder(client));
        return client;
    }

    /** Sends one command, then lets the screens run for a while, as the system runs what they start. */
    void send(int cmd, long runMillis) throws Exception {
        call(1, data -> {
            data.writeInt(cmd);
            data.writeBundle(new Bundle());
        });
        Host.idle();
        long end = System.currentTimeMillis() + runMillis;
        Host.waitFor(() -> {
            List<ActivityController<? extends Activity>> started = Host.runStarted();
            for (ActivityController<? extends Activity> screen : started) {
                // The trampoline asks for the camera permissions first; the user agrees and allows.
                Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
                Host.allowRequestedPermissions(screen);
                screens.add(screen);
            }
            return started.isEmpty() && System.currentTimeMillis() >= end;
        });
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
    }

    /** Code 1 handles a command, code 2 registers a callback. */
    private void call(int code, Consumer<Parcel> args) throws RemoteException {
        Host.call(server, AutoTestCommandStub.DESCRIPTOR, code, args).recycle();
    }

    @Override
    public void onCommandResult(Bundle result) {
        replies.add(result);
    }
}
