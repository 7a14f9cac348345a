/*
 * Carries a debug request, an integer type plus a list of values, across a Binder boundary. It is
 * written to and rebuilt from a Parcel as a Parcelable.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DebugInfo implements Parcelable {

    public static final int SUB_TYPE_DEBUG_INFO = 1;
    public static final int SUB_TYPE_DEBUG_RESULT = 2;
    public static final int DEBUG_TYPE_SECURE = 1;


    public int debugType;

    public ArrayList data;

    public DebugInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes: the int first, then the list. Changing
     * one order without the other misreads the parcel.
     */
    protected DebugInfo(Parcel in) {
        debugType = in.readInt();
        data = in.readArrayList(Byte.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DebugInfo createFromParcel(Parcel in) {
            return new DebugInfo(in);
        }

        @Override
        public DebugInfo[] newArray(int size) {
            return new DebugInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(debugType);
        dest.writeList(data);
    }
}
