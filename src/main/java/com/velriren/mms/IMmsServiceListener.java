package com.velriren.mms;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface carried over Binder. The info argument may be null, because the proxy writes
 * a presence flag before it.
 */
public interface IMmsServiceListener extends IInterface {
    void onNotify(int i, MmsCommonInfo mmsCommonInfo) throws RemoteException;
}
