package com.velriren.mms;

import android.os.IBinder;

/**
 * No-op listener. asBinder returns null, so it has no remote side to call.
 */
public class IMmsServiceListener$Default implements IMmsServiceListener {
    public IBinder asBinder() {
        return null;
    }

    public void onNotify(int type, MmsCommonInfo info) {
    }
}
