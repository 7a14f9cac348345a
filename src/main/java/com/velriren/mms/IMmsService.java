/*
 * Defines the Binder interface to the mms service and its two sides. Stub receives transactions
 * and dispatches them to a local implementation. Proxy turns each call into a Parcel transaction
 * on a remote IBinder. Both sides must agree on the transaction codes, the interface token and the
 * order in which arguments are written and read. When a remote transact returns false, Proxy falls
 * back to a process-wide implementation installed through setDefaultImpl; Default, which returns
 * false, 0 or null everywhere, can fill that role.
 */
package com.velriren.mms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * An interface which extends IInterface.
 */
public interface IMmsService extends IInterface
{
  /**
   * Each of the five methods has a matching TRANSACTION_ code in Stub. Boolean results cross the
   * boundary as the int 1 or 0.
   */
  public boolean init() throws RemoteException;
  public boolean registerCallback(String name, IMmsServiceListener listener, int subService) throws RemoteException;
  public boolean unregisterCallback(String name) throws RemoteException;
  public int setInfo(int infoType, MmsCommonInfo info) throws RemoteException;
  public MmsCommonInfo getInfo(int infoType) throws RemoteException;

  /**
   * Local-side IPC implementation stub class.
   */
  public abstract static class Stub extends Binder implements IMmsService
  {
    private static final String DESCRIPTOR = "com.velriren.mms.IMmsService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process returns
      // it directly instead of a proxy.
      attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.velriren.mms.IMmsService interface,
     * generating a proxy if needed.
     */
    public static IMmsService asInterface(IBinder obj)
    {
      // A null binder yields null rather than a proxy wrapping nothing.
      if ((obj==null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process the stub itself is returned and calls run without marshalling.
      // Otherwise a Proxy wraps the remote binder.
      if (((iin!=null)&&(iin instanceof IMmsService))) {
        return (IMmsService)iin;
      }
      return new Proxy(obj);
    }
    @Override public IBinder asBinder()
    {
      return this;
    }
    public static IMmsService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
    public static boolean setDefaultImpl(IMmsService impl) {
      // The fallback can be set only once. Any call after that throws, even with null. A first
      // call with null returns false and leaves the fallback unset.
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      } else if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Dispatches by transaction code; returning true tells the Binder framework that the code was
     * handled.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the framework's descriptor query with the interface token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_init:
        {
          // Each case checks the caller's interface token, then reads arguments in the exact order
          // Proxy wrote them. It writes a no-exception header before the result.
          data.enforceInterface(descriptor);
          boolean _result = this.init();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          IMmsServiceListener _arg1;
          // The listener arrives as a binder and is wrapped back into an IMmsServiceListener,
          // which is a proxy when the listener lives in another process.
          _arg1 = IMmsServiceListener.Stub.asInterface(data.readStrongBinder());
          int _arg2;
          _arg2 = data.readInt();
          boolean _result = this.registerCallback(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _result = this.unregisterCallback(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_setInfo:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          MmsCommonInfo _arg1;
          // A leading int flags presence: 0 means the info is null; any other value means a
          // parcelled MmsCommonInfo follows.
          if ((0!=data.readInt())) {
            _arg1 = (MmsCommonInfo) MmsCommonInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          int _result = this.setInfo(_arg0, _arg1);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getInfo:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          MmsCommonInfo _result = this.getInfo(_arg0);
          reply.writeNoException();
          // Writes the same 1/0 presence flag that Proxy.getInfo reads before the body.
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          // Codes other than the five below and INTERFACE_TRANSACTION go to Binder's default
          // handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Each code is FIRST_CALL_TRANSACTION plus the method's position, e.g. setInfo is +3. Stub and
     * Proxy share these constants, and a peer that numbers them differently would dispatch to the
     * wrong method.
     */
    static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_setInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);

    /**
     * Proxy that forwards IMmsService calls to a remote binder.
     */
    static class Proxy implements IMmsService
    {
      /**
       * The remote binder that every call is sent through; asBinder returns it.
       */
      private IBinder mRemote;
      Proxy(IBinder remote)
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
        // Both parcels come from the pool and are recycled in finally. This also covers the
        // fallback return and any exception.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          // The token must match DESCRIPTOR, or enforceInterface on the stub side rejects the
          // call.
          _data.writeInterfaceToken("com.velriren.mms.IMmsService");
          boolean _status = mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
          // A false return from transact means the call was not handled. The installed default
          // implementation then answers; with none installed, the reply is read as usual.
          if ((!_status&&(Stub.getDefaultImpl()!=null))) {
            return Stub.getDefaultImpl().init();
          }
          // Rethrows an exception the service reported, before the result int is read.
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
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
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          if ((!_status&&(Stub.getDefaultImpl()!=null))) {
            return Stub.getDefaultImpl().registerCallback(name, listener, subService);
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
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if ((!_status&&(Stub.getDefaultImpl()!=null))) {
            return Stub.getDefaultImpl().unregisterCallback(name);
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
          // Writes the presence flag that the stub's setInfo case reads: 1 followed by the parcel
          // body, or 0 for null.
          if ((info!=null)) {
            _data.writeInt(1);
            info.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setInfo, _data, _reply, 0);
          if ((!_status&&(Stub.getDefaultImpl()!=null))) {
            return Stub.getDefaultImpl().setInfo(infoType, info);
          }
          _reply.readException();
          // The service's int code is returned unchanged; DebugManager's checkAonFuncResult turns
          // it into a status.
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
          boolean _status = mRemote.transact(Stub.TRANSACTION_getInfo, _data, _reply, 0);
          if ((!_status&&(Stub.getDefaultImpl()!=null))) {
            return Stub.getDefaultImpl().getInfo(infoType);
          }
          _reply.readException();
          // Mirrors the stub's getInfo case: flag 0 gives null, and otherwise MmsCommonInfo is
          // rebuilt from the reply.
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
       * Written only through Stub.setDefaultImpl and shared by every proxy.
       */
      public static IMmsService sDefaultImpl;
    }
  }

  /**
   * Default implementation for com.velriren.mms.IMmsService.
   */
  public static class Default implements IMmsService
  {
    /**
     * Returns null, so this object exposes no binder of its own.
     */
    @Override public IBinder asBinder() {
      return null;
    }
    @Override public boolean init() {
      return false;
    }
    @Override public boolean registerCallback(String name, IMmsServiceListener listener, int subService) {
      return false;
    }
    @Override public boolean unregisterCallback(String name) {
      return false;
    }
    @Override public int setInfo(int infoType, MmsCommonInfo info) {
      // A return of 0 would map to SUCCESS in DebugManager's checkAonFuncResult.
      return 0;
    }
    @Override public MmsCommonInfo getInfo(int infoType) {
      return null;
    }

  }
}
