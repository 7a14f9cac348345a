package com.velriren.mms;

import android.os.IBinder;

/**
 * Default implementation for com.velriren.mms.IMmsService.
 */
public class IMmsService$Default implements IMmsService
{
  /**
   * Does nothing: every call returns false, null or 0. The 0 from setInfo equals the code
   * DebugManager maps to SUCCESS.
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
    return 0;
  }
  @Override public MmsCommonInfo getInfo(int infoType) {
    return null;
  }
  
}
