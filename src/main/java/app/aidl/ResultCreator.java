/*
 * Unparcels DetectResult by calling its protected parcel constructor, which this class can reach
 * because both share a package. newArray only allocates.
 */
package app.aidl;

import android.os.Parcel;
import android.os.Parcelable;

class ResultCreator implements Parcelable.Creator {
    @Override
    public DetectResult createFromParcel(Parcel in) {
        return new DetectResult(in);
    }

    @Override
    public DetectResult[] newArray(int size) {
        return new DetectResult[size];
    }
}
