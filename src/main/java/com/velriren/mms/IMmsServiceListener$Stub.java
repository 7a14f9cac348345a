package com.velriren.mms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base for the listener. Subclasses implement onNotify, and onTransact unpacks
 * incoming calls into it.
 */
public abstract class IMmsServiceListener$Stub extends Binder implements IMmsServiceListener {
    private static final String DESCRIPTOR = "com.velriren.mms.IMmsServiceListener";
    static final int TRANSACTION_onNotify = 1;

    public IMmsServiceListener$Stub() {
        attachInterface(this, "com.velriren.mms.IMmsServiceListener");
    }

    /**
     * In the same process this returns the local object itself. Across processes it wraps the
     * binder in a Proxy. A null binder gives null.
     */
    public static IMmsServiceListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.velriren.mms.IMmsServiceListener");
        // The instanceof check keeps a local interface of some other type from being cast. That
        // case falls back to a Proxy.
        if (iin == null || !(iin instanceof IMmsServiceListener)) {
            return new IMmsServiceListener$Stub$Proxy(obj);
        }
        return (IMmsServiceListener) iin;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 is onNotify. The other code answered here replies with the descriptor string. Any
        // remaining code goes to Binder's default handling.
        if (code != 1) {
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.velriren.mms.IMmsServiceListener");
            return true;
        }
        data.enforceInterface("com.velriren.mms.IMmsServiceListener");
        // Reads type first, then the presence flag. A flag of 0 yields null info, mirroring the
        // Proxy's write order.
        onNotify(data.readInt(), data.readInt() != 0 ? (MmsCommonInfo) MmsCommonInfo.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        return true;
    }

    /**
     * Can be set only once. A second call throws even if the new value is null. A null first call
     * returns false and leaves the field unset.
     */
    public static boolean setDefaultImpl(IMmsServiceListener impl) {
        if (IMmsServiceListener$Stub$Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
        } else if (impl == null) {
            return false;
        } else {
            IMmsServiceListener$Stub$Proxy.sDefaultImpl = impl;
            return true;
        }
    }

    public static IMmsServiceListener getDefaultImpl() {
        return IMmsServiceListener$Stub$Proxy.sDefaultImpl;
    }
}
