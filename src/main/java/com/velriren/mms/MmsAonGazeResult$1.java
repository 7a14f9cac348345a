/*
 * Creator that rebuilds an MmsAonGazeResult through its Parcel constructor and allocates typed
 * arrays of it.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

class MmsAonGazeResult$1 implements Parcelable.Creator {
    MmsAonGazeResult$1() {
    }

    public MmsAonGazeResult createFromParcel(Parcel in) {
        return new MmsAonGazeResult(in);
    }

    public MmsAonGazeResult[] newArray(int size) {
        return new MmsAonGazeResult[size];
    }
}
