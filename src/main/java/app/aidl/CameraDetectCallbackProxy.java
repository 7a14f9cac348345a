/*
 * Client side of the detection callback. Each method packs its argument behind the interface token
 * and sends it to the remote binder as a one-way call.
 */
package app.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CameraDetectCallbackProxy implements CameraDetectCallback {
    private IBinder remote;

    CameraDetectCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void onDetectResult(DetectResult result) throws RemoteException {
        // The parcel is recycled in finally, so it goes back to the pool even when transact
        // throws.
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oplus.engineermode.aidl.camera.ICameraDetectCallback");
            // This must stay paired with ParcelHelper.readParcelable in the stub. The field order
            // comes from DetectResult.writeToParcel.
            ParcelHelper.writeParcelable(data, result, 0);
            // Code 1 selects onDetectResult on the receiving side. Flag 1 with a null reply makes
            // the caller not wait for the receiver.
            this.remote.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onDetectError(String errorInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.oplus.engineermode.aidl.camera.ICameraDetectCallback");
            data.writeString(errorInfo);
            // Code 2 selects onDetectError on the receiving side, sent one-way like the result.
            this.remote.transact(2, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
