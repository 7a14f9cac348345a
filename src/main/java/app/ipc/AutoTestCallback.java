package app.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The auto test client's side: it receives the reply bundle of every command. The proxy sends it
 * one-way.
 */
public interface AutoTestCallback extends IInterface {
    void onCommandResult(Bundle result) throws RemoteException;
}
