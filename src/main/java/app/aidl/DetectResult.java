/*
 * Carries a fixed number of detection entries across binder as three parallel arrays: name, value
 * and an available flag, all indexed alike. writeToParcel writes the count before the arrays, so
 * readFromParcel can size its arrays before filling them.
 */
package app.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectResult implements Parcelable {
    private int count;
    private String[] names;
    private String[] values;
    private boolean[] flags;

    /**
     * All three arrays get length count. For a count of 3, the valid ids in set are 0, 1 and 2.
     */
    public DetectResult(int count) {
        this.count = count;
        this.names = new String[count];
        this.values = new String[count];
        this.flags = new boolean[count];
    }

    /**
     * ResultCreator calls this constructor when unparceling.
     */
    protected DetectResult(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator CREATOR = new ResultCreator();

    public void set(int id, String name, String value, boolean available) {
        this.names[id] = name;
        this.values[id] = value;
        this.flags[id] = available;
    }

    /**
     * Returns the internal array itself, so a caller's writes change this result.
     */
    public boolean[] getFlags() {
        return flags;
    }

    public boolean isEmpty() {
        // A result built with new DetectResult(0) counts as empty, and so does one whose value or
        // flag array is missing. Names are not checked.
        if (count <= 0 || values == null || flags == null || values.length == 0 || flags.length == 0) {
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeStringArray(this.names);
        dest.writeStringArray(this.values);
        dest.writeBooleanArray(this.flags);
    }

    public void readFromParcel(Parcel in) {
        this.count = in.readInt();
        // Each read fills a pre-sized array, so the written arrays must hold exactly count
        // entries. set keeps this true because it never resizes the arrays.
        this.names = new String[this.count];
        in.readStringArray(this.names);
        this.values = new String[this.count];
        in.readStringArray(this.values);
        this.flags = new boolean[this.count];
        in.readBooleanArray(this.flags);
    }
}
