/*
 * Creator that rebuilds an MmsAonInfo through its Parcel constructor and allocates typed arrays of
 * it.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

class MmsAonInfo$1 implements Parcelable.Creator {
    MmsAonInfo$1() {
    }

    public MmsAonInfo createFromParcel(Parcel in) {
        return new MmsAonInfo(in);
    }

    public MmsAonInfo[] newArray(int size) {
        return new MmsAonInfo[size];
    }
}
