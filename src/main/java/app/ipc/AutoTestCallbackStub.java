/*
 * Delivers onCommandResult calls over Binder: a subclass implements onCommandResult, and
 * asInterface hands callers either this stub or a proxy for a remote binder.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the auto test callback. Its code and token must match the proxy exactly.
 */
public abstract class AutoTestCallbackStub extends Binder implements AutoTestCallback {
    static final String DESCRIPTOR = "com.oplus.engineermode.aidl.camera.IAutoTestCallback";

    public AutoTestCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static AutoTestCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder from this process was attached under DESCRIPTOR by the constructor, so it comes
        // back as the stub itself; any other binder is wrapped in a proxy.
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if (!(iin instanceof AutoTestCallback)) {
            return new AutoTestCallbackProxy(binder);
        }
        return (AutoTestCallback) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            // Nothing is written to reply, because the proxy sends this code one-way with a null
            // reply parcel.
            data.enforceInterface(DESCRIPTOR);
            onCommandResult(data.readBundle(getClass().getClassLoader()));
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
