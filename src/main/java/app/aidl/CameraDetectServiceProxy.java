/*
 * Acts as the client side of the detect service binder. Each method packs the interface token into
 * a parcel; register and unregister also pack the callback's binder. It then sends a blocking
 * transaction and rethrows any exception the remote side reports in the reply.
 */
package app.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends calls to a detect service in another process, with the stub's codes: 1 unregister,
 * 2 register, 3 start.
 */
class CameraDetectServiceProxy implements ICameraDetectService {
    private IBinder remote;

    CameraDetectServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * withCallback decides whether a binder slot is written at all. startDetect writes none. A
     * null callback passed to register or unregister still writes a null binder, so the remote
     * reader always finds the slot it expects.
     */
    private void call(int code, CameraDetectCallback callback, boolean withCallback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oplus.engineermode.aidl.camera.ICameraDetectService");
            if (withCallback) {
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            }
            this.remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerCallback(CameraDetectCallback callback) throws RemoteException {
        call(2, callback, true);
    }

    @Override
    public void startDetect() throws RemoteException {
        call(3, null, false);
    }

    @Override
    public void unregisterCallback(CameraDetectCallback callback) throws RemoteException {
        call(1, callback, true);
    }
}
