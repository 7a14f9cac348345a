/*
 * Turns a raw binder into a CameraAgingInfoListener. When an object of that type is registered
 * under the descriptor in this process, that object is returned; otherwise the binder is wrapped
 * in a proxy.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class CameraAgingInfoStub extends Binder implements CameraAgingInfoListener {
    public static CameraAgingInfoListener asInterface(IBinder iBinder) {
        // A null binder yields null, so an unset listener passes through as null.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.engineermode.aidl.camera.ICameraAgingInfoListener");
        return (queryLocalInterface == null || !(queryLocalInterface instanceof CameraAgingInfoListener)) ? new CameraAgingInfoProxy(iBinder) : (CameraAgingInfoListener) queryLocalInterface;
    }
}
