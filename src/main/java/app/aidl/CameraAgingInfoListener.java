/*
 * Callbacks that report when a camera aging run starts, stops or fails. Each call can throw
 * RemoteException.
 */
package app.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface CameraAgingInfoListener extends IInterface {
    void onAgingFailed() throws RemoteException;

    void onAgingStarted() throws RemoteException;

    void onAgingStopped() throws RemoteException;
}
