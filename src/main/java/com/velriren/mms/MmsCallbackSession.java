/*
 * Integer codes naming callback session kinds: common, AON, thermal, test and debug.
 */
package com.velriren.mms;

public class MmsCallbackSession {
    public static final int COMMON  = 0;
    public static final int AON     = 1;
    public static final int THERMAL = 2;
    public static final int TEST    = 3;
    public static final int DEBUG   = 4;
}
