/*
 * Binder contract for camera detection: add or remove a CameraDetectCallback and start a detection
 * run. Each call may throw RemoteException.
 */
package app.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICameraDetectService extends IInterface {
    void registerCallback(CameraDetectCallback callback) throws RemoteException;

    void startDetect() throws RemoteException;

    void unregisterCallback(CameraDetectCallback callback) throws RemoteException;
}
