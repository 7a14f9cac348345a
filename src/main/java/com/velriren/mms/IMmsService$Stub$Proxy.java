package com.velriren.mms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy that forwards IMmsService calls to a remote binder.
 */
class IMmsService$Stub$Proxy implements IMmsService
{
  /**
   * Client side of IMmsService. Each call writes the interface token, then the arguments in the
   * order the stub reads them, then unpacks the reply.
   */
  private IBinder mRemote;
  IMmsService$Stub$Proxy(IBinder remote)
  {
    mRemote = remote;
  }
  @Override public IBinder asBinder()
  {
    return mRemote;
  }
  public String getInterfaceDescriptor()
  {
    return "com.velriren.mms.IMmsService";
  }
  @Override public boolean init() throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
      _data.writeInterfaceToken("com.velriren.mms.IMmsService");
      // transact returns false when the call was not delivered. Only then, and only if a default
      // implementation was registered, is the call redirected to it; otherwise the reply is read
      // as usual.
      boolean _status = mRemote.transact(IMmsService$Stub.TRANSACTION_init, _data, _reply, 0);
      if ((!_status&&(IMmsService$Stub.getDefaultImpl()!=null))) {
        return IMmsService$Stub.getDefaultImpl().init();
      }
      // readException rethrows an exception reported by the service, so it must come before the
      // result is read.
      _reply.readException();
      _result = (0!=_reply.readInt());
    }
    finally {
      // Both parcels are recycled in finally, including on the early return to the default
      // implementation. Neither may be used afterwards.
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  @Override public boolean registerCallback(String name, IMmsServiceListener listener, int subService) throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
      _data.writeInterfaceToken("com.velriren.mms.IMmsService");
      _data.writeString(name);
      // A null listener is sent as a null binder.
      _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
      _data.writeInt(subService);
      boolean _status = mRemote.transact(IMmsService$Stub.TRANSACTION_registerCallback, _data, _reply, 0);
      if ((!_status&&(IMmsService$Stub.getDefaultImpl()!=null))) {
        return IMmsService$Stub.getDefaultImpl().registerCallback(name, listener, subService);
      }
      _reply.readException();
      _result = (0!=_reply.readInt());
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  @Override public boolean unregisterCallback(String name) throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    boolean _result;
    try {
      _data.writeInterfaceToken("com.velriren.mms.IMmsService");
      _data.writeString(name);
      boolean _status = mRemote.transact(IMmsService$Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
      if ((!_status&&(IMmsService$Stub.getDefaultImpl()!=null))) {
        return IMmsService$Stub.getDefaultImpl().unregisterCallback(name);
      }
      _reply.readException();
      _result = (0!=_reply.readInt());
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  @Override public int setInfo(int infoType, MmsCommonInfo info) throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    int _result;
    try {
      _data.writeInterfaceToken("com.velriren.mms.IMmsService");
      _data.writeInt(infoType);
      // The 1 or 0 flag tells the stub whether a MmsCommonInfo follows. The stub reads the flag
      // before deciding to unparcel.
      if ((info!=null)) {
        _data.writeInt(1);
        info.writeToParcel(_data, 0);
      }
      else {
        _data.writeInt(0);
      }
      boolean _status = mRemote.transact(IMmsService$Stub.TRANSACTION_setInfo, _data, _reply, 0);
      if ((!_status&&(IMmsService$Stub.getDefaultImpl()!=null))) {
        return IMmsService$Stub.getDefaultImpl().setInfo(infoType, info);
      }
      _reply.readException();
      _result = _reply.readInt();
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  @Override public MmsCommonInfo getInfo(int infoType) throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    MmsCommonInfo _result;
    try {
      _data.writeInterfaceToken("com.velriren.mms.IMmsService");
      _data.writeInt(infoType);
      boolean _status = mRemote.transact(IMmsService$Stub.TRANSACTION_getInfo, _data, _reply, 0);
      if ((!_status&&(IMmsService$Stub.getDefaultImpl()!=null))) {
        return IMmsService$Stub.getDefaultImpl().getInfo(infoType);
      }
      _reply.readException();
      // Mirrors the stub's reply: a 1 precedes the parcelled result, and 0 means null.
      if ((0!=_reply.readInt())) {
        _result = (MmsCommonInfo) MmsCommonInfo.CREATOR.createFromParcel(_reply);
      }
      else {
        _result = null;
      }
    }
    finally {
      _reply.recycle();
      _data.recycle();
    }
    return _result;
  }
  /**
   * Written only through IMmsService$Stub.setDefaultImpl and shared by every proxy.
   */
  public static IMmsService sDefaultImpl;
}
