package com.velriren.mms;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * An interface which extends IInterface.
 */
public interface IMmsService extends IInterface
{
  public boolean init() throws RemoteException;
  public boolean registerCallback(String name, IMmsServiceListener listener, int subService) throws RemoteException;
  public boolean unregisterCallback(String name) throws RemoteException;
  /**
   * DebugManager maps a setInfo result of 0 to success. getInfo can return null when the reply
   * carries no object.
   */
  public int setInfo(int infoType, MmsCommonInfo info) throws RemoteException;
  public MmsCommonInfo getInfo(int infoType) throws RemoteException;
}
