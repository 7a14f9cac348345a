/*
 * Receiving side of the detection callback, plus a factory that wraps a binder for it. asInterface
 * returns the local object when the binder lives in this process, and otherwise a proxy that sends
 * one-way transactions. onTransact unpacks code 1 into onDetectResult and code 2 into
 * onDetectError.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CameraDetectCallbackStub extends Binder implements CameraDetectCallback {
    public CameraDetectCallbackStub() {
        // Attaching under the descriptor is what lets asInterface find this object locally.
        attachInterface(this, "com.oplus.engineermode.aidl.camera.ICameraDetectCallback");
    }

    public static CameraDetectCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface("com.oplus.engineermode.aidl.camera.ICameraDetectCallback");
        // The instanceof check covers a local object registered under the same name but of another
        // type; such a binder is wrapped in a proxy instead.
        if (iin == null || !(iin instanceof CameraDetectCallback)) {
            return new CameraDetectCallbackProxy(binder);
        }
        return (CameraDetectCallback) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.oplus.engineermode.aidl.camera.ICameraDetectCallback");
        }
        if (code == 1598968902) {
            reply.writeString("com.oplus.engineermode.aidl.camera.ICameraDetectCallback");
            return true;
        }
        switch (code) {
            case 1:
                // The result is rebuilt through DetectResult.CREATOR, which reads the count first
                // and then the three arrays in the order they were written.
                DetectResult detectResult = (DetectResult) ParcelHelper.readParcelable(data, DetectResult.CREATOR);
                onDetectResult(detectResult);
                // No reply is written, which matches the proxy: it sends these calls one-way with
                // no reply parcel.
                return true;
            case 2:
                String errorInfo = data.readString();
                onDetectError(errorInfo);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
