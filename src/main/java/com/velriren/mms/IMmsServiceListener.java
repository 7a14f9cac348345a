/*
 * Defines a Binder callback through which one notification, an int type plus an optional
 * MmsCommonInfo, crosses processes. Stub is the receiving side. asInterface hands back the local
 * object when the binder is in the same process and otherwise wraps it in Proxy, whose onNotify
 * writes a parcel that Stub.onTransact reads back in the same order. Proxy falls back to a
 * process-wide default implementation when the remote call is not handled, and Default does
 * nothing.
 */
package com.velriren.mms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMmsServiceListener extends IInterface {
    void onNotify(int i, MmsCommonInfo mmsCommonInfo) throws RemoteException;

    public abstract static class Stub extends Binder implements IMmsServiceListener {
        private static final String DESCRIPTOR = "com.velriren.mms.IMmsServiceListener";
        static final int TRANSACTION_onNotify = 1;

        public Stub() {
            attachInterface(this, "com.velriren.mms.IMmsServiceListener");
        }

        /**
         * A null binder yields null. A binder whose local interface matches the descriptor is
         * returned directly, so in-process calls skip parceling. Anything else is wrapped in a new
         * Proxy.
         */
        public static IMmsServiceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.velriren.mms.IMmsServiceListener");
            if (iin == null || !(iin instanceof IMmsServiceListener)) {
                return new Proxy(obj);
            }
            return (IMmsServiceListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Transaction 1 is onNotify. Code 1598968902 is answered by writing the descriptor string,
         * and every other code goes to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.velriren.mms.IMmsServiceListener");
                return true;
            }
            data.enforceInterface("com.velriren.mms.IMmsServiceListener");
            // Reads the int type, then a presence flag: nonzero means an MmsCommonInfo follows and
            // is rebuilt by its CREATOR, and zero passes null. This must mirror the write order in
            // Proxy.onNotify.
            onNotify(data.readInt(), data.readInt() != 0 ? (MmsCommonInfo) MmsCommonInfo.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            return true;
        }

        /**
         * Only one default may ever be installed. Once a default exists, any further call throws,
         * even with a null argument; a null argument on the first call just returns false.
         */
        public static boolean setDefaultImpl(IMmsServiceListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IMmsServiceListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        static class Proxy implements IMmsServiceListener {
            public static IMmsServiceListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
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
                    _data.writeInterfaceToken("com.velriren.mms.IMmsServiceListener");
                    _data.writeInt(type);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // When transact returns false and a default is installed, the call is replayed
                    // on that default locally. Otherwise any exception recorded in the reply is
                    // rethrown here.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onNotify(type, info);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public static class Default implements IMmsServiceListener {
        public IBinder asBinder() {
            return null;
        }

        public void onNotify(int type, MmsCommonInfo info) {
        }
    }
}
