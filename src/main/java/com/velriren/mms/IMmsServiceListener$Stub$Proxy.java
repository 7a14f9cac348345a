package com.velriren.mms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy. It writes a call into a Parcel and sends it to the remote listener binder.
 */
class IMmsServiceListener$Stub$Proxy implements IMmsServiceListener {
    /**
     * Fallback used only when transact returns false. It is set once through the Stub's
     * setDefaultImpl.
     */
    public static IMmsServiceListener sDefaultImpl;
    private IBinder mRemote;

    IMmsServiceListener$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.velriren.mms.IMmsServiceListener";
    }

    public void onNotify(int type, MmsCommonInfo info) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The write order here (token, type, presence flag, info) must match the reads in the
            // Stub's onTransact. Otherwise the receiver reads the fields out of order.
            _data.writeInterfaceToken("com.velriren.mms.IMmsServiceListener");
            _data.writeInt(type);
            if (info != null) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The reply exception is read whenever transact succeeds or no default is set. The
            // default implementation is called only when transact fails and a default exists.
            if (this.mRemote.transact(1, _data, _reply, 0) || IMmsServiceListener$Stub.getDefaultImpl() == null) {
                _reply.readException();
                return;
            }
            IMmsServiceListener$Stub.getDefaultImpl().onNotify(type, info);
        } finally {
            // Both parcels are recycled on every path, including when readException or the default
            // call throws.
            _reply.recycle();
            _data.recycle();
        }
    }
}
