/*
 * Results sent back from a camera detection run: either a filled DetectResult or an error text.
 */
package app.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface CameraDetectCallback extends IInterface {
    void onDetectResult(DetectResult result) throws RemoteException;

    void onDetectError(String errorInfo) throws RemoteException;
}
