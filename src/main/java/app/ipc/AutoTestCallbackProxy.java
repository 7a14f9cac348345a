package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends replies to a callback in another process.
 */
class AutoTestCallbackProxy implements AutoTestCallback {
    private IBinder remote;

    AutoTestCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onCommandResult(Bundle result) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(AutoTestCallbackStub.DESCRIPTOR);
            data.writeBundle(result);
            // Flag 1 is a one-way call, so the server does not wait for the client.
            this.remote.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
