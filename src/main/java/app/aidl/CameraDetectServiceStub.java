/*
 * Server side of the detection service. onTransact maps code 1 to unregisterCallback, 2 to
 * registerCallback and 3 to startDetect, and asInterface wraps a binder for callers. Each callback
 * arrives as a raw binder and is turned into a CameraDetectCallback before the subclass sees it.
 * Each handled case writes the no-exception marker, so the caller's reply holds a status.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CameraDetectServiceStub extends Binder implements ICameraDetectService {
    public CameraDetectServiceStub() {
        attachInterface(this, "com.oplus.engineermode.aidl.camera.ICameraDetectService");
    }

    public static ICameraDetectService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface("com.oplus.engineermode.aidl.camera.ICameraDetectService");
        // A same-process service is used directly and skips parceling; any other binder gets a
        // proxy.
        if (iin == null || !(iin instanceof ICameraDetectService)) {
            return new CameraDetectServiceProxy(binder);
        }
        return (ICameraDetectService) iin;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Ordinary call codes must carry this descriptor's token, or enforceInterface throws
        // before dispatch.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.oplus.engineermode.aidl.camera.ICameraDetectService");
        }
        // The descriptor query is answered with only the interface name.
        if (code == 1598968902) {
            reply.writeString("com.oplus.engineermode.aidl.camera.ICameraDetectService");
            return true;
        }
        switch (code) {
            case 1:
                IBinder callback = data.readStrongBinder();
                // Unregistering also goes through asInterface. A local callback therefore arrives
                // as the same object that was registered, while a remote one arrives as a new
                // proxy around its binder.
                unregisterCallback(CameraDetectCallbackStub.asInterface(callback));
                reply.writeNoException();
                return true;
            case 2:
                IBinder callback2 = data.readStrongBinder();
                registerCallback(CameraDetectCallbackStub.asInterface(callback2));
                reply.writeNoException();
                return true;
            case 3:
                // startDetect runs on the binder thread, and the reply is written only after it
                // returns.
                startDetect();
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
