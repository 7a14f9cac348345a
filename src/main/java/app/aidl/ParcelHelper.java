package app.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A nullable Parcelable in a parcel: an int marker (0 null, 1 present) and then its fields.
 */
class ParcelHelper {
    static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, flags);
        }
    }

    static Object readParcelable(Parcel parcel, Parcelable.Creator<?> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
