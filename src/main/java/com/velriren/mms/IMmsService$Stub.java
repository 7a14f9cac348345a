package com.velriren.mms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Local-side IPC implementation stub class.
 */
public abstract class IMmsService$Stub extends Binder implements IMmsService
{
  /**
   * Must equal the token the proxy writes, because enforceInterface rejects any transaction whose
   * token differs.
   */
  private static final String DESCRIPTOR = "com.velriren.mms.IMmsService";
  /** Construct the stub at attach it to the interface. */
  public IMmsService$Stub()
  {
    attachInterface(this, DESCRIPTOR);
  }
  /**
   * Cast an IBinder object into an com.velriren.mms.IMmsService interface,
   * generating a proxy if needed.
   */
  public static IMmsService asInterface(IBinder obj)
  {
    if ((obj==null)) {
      return null;
    }
    // A binder living in this process returns its local object, so calls skip parcelling. Any
    // other binder is wrapped in a proxy.
    IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
    if (((iin!=null)&&(iin instanceof IMmsService))) {
      return (IMmsService)iin;
    }
    return new IMmsService$Stub$Proxy(obj);
  }
  @Override public IBinder asBinder()
  {
    return this;
  }
  public static IMmsService getDefaultImpl() {
    return IMmsService$Stub$Proxy.sDefaultImpl;
  }
  /**
   * Can be set only once. A second call after a default is set throws IllegalStateException, and a
   * null impl is ignored and returns false.
   */
  public static boolean setDefaultImpl(IMmsService impl) {
    if (IMmsService$Stub$Proxy.sDefaultImpl != null) {
      throw new IllegalStateException("setDefaultImpl() called twice");
    } else if (impl != null) {
      IMmsService$Stub$Proxy.sDefaultImpl = impl;
      return true;
    }
    return false;
  }
  @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
  {
    String descriptor = DESCRIPTOR;
    switch (code)
    {
      // Answers the framework's descriptor query with DESCRIPTOR.
      case INTERFACE_TRANSACTION:
      {
        reply.writeString(descriptor);
        return true;
      }
      case TRANSACTION_init:
      {
        // Every case checks the token, reads arguments in the proxy's write order, then writes
        // no-exception before the result, matching the order the proxy reads.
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
        _arg1 = IMmsServiceListener$Stub.asInterface(data.readStrongBinder());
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
        if ((_result!=null)) {
          reply.writeInt(1);
          // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a return value.
          _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else {
          reply.writeInt(0);
        }
        return true;
      }
      default:
      {
        // Codes not listed here go to Binder, which returns false for ones it does not handle.
        return super.onTransact(code, data, reply, flags);
      }
    }
  }
  /**
   * Codes are fixed offsets from FIRST_CALL_TRANSACTION and shared by proxy and stub. Changing an
   * offset breaks peers that still use the old value.
   */
  static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);
  static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
  static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
  static final int TRANSACTION_setInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
  static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);
}
