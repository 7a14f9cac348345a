/*
 * Receives auto test commands over Binder and hands them to a subclass: onTransact checks the
 * interface token, unpacks the parcel for code 1 or 2, calls handleCommand or registerCallback,
 * then writes an empty success reply; any other code goes to Binder's default handling.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the auto test command channel. Code 1 handles a command (int, then a bundle)
 * and code 2 registers a callback, so clients must use the same numbering.
 */
public abstract class AutoTestCommandStub extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.oplus.engineermode.aidl.camera.IAutoTestCommand";

    public AutoTestCommandStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void handleCommand(int cmd, Bundle askInfo) throws RemoteException;

    public abstract void registerCallback(AutoTestCallback callback) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                int cmd = data.readInt();
                // The int must be read before the bundle, matching the order in which the client
                // wrote them.
                handleCommand(cmd, data.readBundle(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                // A null binder registers a null callback; a callback living in this process is
                // used directly, not through a proxy.
                registerCallback(AutoTestCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
