/*
 * Carries a debug result from the service, a result type plus a list of values. It is rebuilt from
 * a Parcel through CREATOR and written back in the same layout.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DebugResult implements Parcelable {
    public static final int DEBUG_RESULT_SECURE = 1;
    public static final int DEBUG_RESULT_EXCEPTION = 2;
    public int resultType;

    public ArrayList data;

    public DebugResult() {
    }

    /**
     * Must mirror writeToParcel: resultType is read as the first int, then the list is read with
     * Byte's class loader for its elements.
     */
    protected DebugResult(Parcel in) {
        resultType = in.readInt();
        data = in.readArrayList(Byte.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public DebugResult createFromParcel(Parcel in) {
            return new DebugResult(in);
        }

        @Override
        public DebugResult[] newArray(int size) {
            return new DebugResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultType);
        dest.writeList(data);
    }
}
