/*
 * Forwards aging events to a listener that lives in another process. Each of the three callbacks
 * goes through call, which writes the interface token into a pooled parcel, sends a blocking
 * transaction with the event's code, and rethrows any exception the remote side wrote into the
 * reply.
 */
package app.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The outside engineer-mode client's aging listener, called over its binder: codes 1
 * onAgingFailed, 2 onAgingStarted, 3 onAgingStopped (the interface's declaration order).
 */
public class CameraAgingInfoProxy implements CameraAgingInfoListener {
    private static final String DESCRIPTOR = "com.oplus.engineermode.aidl.camera.ICameraAgingInfoListener";
    private final IBinder remote;

    public CameraAgingInfoProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private void call(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 makes the call synchronous, so readException sees the remote result. The
            // finally block returns both parcels to the pool even when transact throws.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onAgingFailed() throws RemoteException {
        call(1);
    }

    @Override
    public void onAgingStarted() throws RemoteException {
        call(2);
    }

    @Override
    public void onAgingStopped() throws RemoteException {
        call(3);
    }
}
