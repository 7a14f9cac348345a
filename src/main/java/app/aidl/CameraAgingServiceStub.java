/*
 * Receives binder calls for the aging service and sends each call code to the matching abstract
 * method, which a subclass implements. Codes 1 to 4 and 8 run a void method and share one empty
 * success reply after the switch. Codes 5 to 7 write their own result after the no-exception
 * marker. Unknown codes fall through to Binder.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CameraAgingServiceStub extends Binder implements CameraAgingService {
    public CameraAgingServiceStub() {
        // Registering this object under the descriptor lets a same-process lookup return it
        // directly instead of a proxy.
        attachInterface(this, "com.oplus.engineermode.aidl.camera.ICameraAgingService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes in the ordinary call range must start with the matching interface token; on a
        // mismatch enforceInterface throws before any method runs.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.oplus.engineermode.aidl.camera.ICameraAgingService");
        }
        // The descriptor query is answered with the interface name alone, with no exception
        // marker.
        if (code == 1598968902) {
            reply.writeString("com.oplus.engineermode.aidl.camera.ICameraAgingService");
            return true;
        }
        String summary;
        switch (code) {
            case 1:
                prepareAging();
                break;
            case 2:
                startAging();
                break;
            case 3:
                stopAging();
                break;
            case 4:
                finishAging();
                break;
            case 5:
                boolean isAging = isAging();
                reply.writeNoException();
                // Booleans travel as ints: true becomes 1 and false becomes 0.
                reply.writeInt(isAging ? 1 : 0);
                return true;
            case 6:
                summary = getReport();
                reply.writeNoException();
                reply.writeString(summary);
                return true;
            case 7:
                summary = getSummary();
                reply.writeNoException();
                reply.writeString(summary);
                return true;
            case 8:
                // A null binder becomes a null listener through asInterface, so the subclass then
                // receives null.
                setAgingInfoListener(CameraAgingInfoStub.asInterface(data.readStrongBinder()));
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }
}
