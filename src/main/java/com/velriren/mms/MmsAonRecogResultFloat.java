/*
 * Moves a list of float-based recognition records through an Android Parcel. writeToParcel writes
 * the list size, then per record two bytes (bboxType, age), eight single floats and ten ldmark
 * floats. The Parcel constructor, reached through CREATOR, reads the count and the fields back in
 * that same order into AonRecogResultFloat objects. The two sides must keep the field order
 * identical, including the byte/float mix.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class MmsAonRecogResultFloat implements Parcelable {

    private static final String TAG = "MmsAonRecogResultFloat";
    /**
     * The constructor accepts only counts from 1 to 99; writeToParcel writes any size.
     */
    public static final int MAX_SIZE = 100;
    /**
     * Raw list expected to hold AonRecogResultFloat objects. writeToParcel casts each element, so
     * any other type throws ClassCastException.
     */
    public ArrayList mDataList = new ArrayList();

    public MmsAonRecogResultFloat() {
    }

    /**
     * Each record takes 2 bytes and 18 floats. For example, a count of 3 reads 6 byte fields and
     * 54 float fields.
     */
    protected MmsAonRecogResultFloat(Parcel parcel) {
        int resultSize = parcel.readInt();
        // Counts outside 1..99 only log and leave mDataList empty.
        if ((resultSize > 0) && (resultSize < MAX_SIZE)) {
            for (int i = 1; i <= resultSize; i++) {
                AonRecogResultFloat aonRecogResultFloat = new AonRecogResultFloat();
                aonRecogResultFloat.bboxType = parcel.readByte();
                aonRecogResultFloat.score = parcel.readFloat();
                aonRecogResultFloat.angle = parcel.readFloat();
                aonRecogResultFloat.angle_confidence = parcel.readFloat();
                aonRecogResultFloat.age = parcel.readByte();
                aonRecogResultFloat.age_confidence = parcel.readFloat();
                aonRecogResultFloat.bbox_x1 = parcel.readFloat();
                aonRecogResultFloat.bbox_y1 = parcel.readFloat();
                aonRecogResultFloat.bbox_x2 = parcel.readFloat();
                aonRecogResultFloat.bbox_y2 = parcel.readFloat();
                // Fills exactly ten ldmark entries, so the record's ldmark array must already
                // exist with at least ten slots.
                for (int j=0; j < 10; j++) {
                    aonRecogResultFloat.ldmark[j] = parcel.readFloat();
                }
                mDataList.add(aonRecogResultFloat);
            }
        } else {
            Log.e(TAG, "MmsAonRecogResultFloat: resultSize error!");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list writes nothing, not even the count.
        if (mDataList == null) {
            Log.e(TAG, "writeToParcel: mResultSize error!");
            return;
        }

        dest.writeInt(mDataList.size());

        for (int i = 0; i < mDataList.size(); i++) {
            AonRecogResultFloat aonRecogResultFloat = (AonRecogResultFloat) mDataList.get(i);
            dest.writeByte(aonRecogResultFloat.bboxType);
            dest.writeFloat(aonRecogResultFloat.score);
            dest.writeFloat(aonRecogResultFloat.angle);
            dest.writeFloat(aonRecogResultFloat.angle_confidence);
            dest.writeByte(aonRecogResultFloat.age);
            dest.writeFloat(aonRecogResultFloat.age_confidence);
            dest.writeFloat(aonRecogResultFloat.bbox_x1);
            dest.writeFloat(aonRecogResultFloat.bbox_y1);
            dest.writeFloat(aonRecogResultFloat.bbox_x2);
            dest.writeFloat(aonRecogResultFloat.bbox_y2);
            // Writes ten ldmark values, matching the ten the reader expects; a shorter array
            // throws here.
            for (int j=0; j < 10; j++) {
                dest.writeFloat(aonRecogResultFloat.ldmark[j]);
            }
        }
    }

    @Override
    public String toString () {
        return mDataList.toString();
    }

    /**
     * Raw Creator that hands the Parcel to the protected constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MmsAonRecogResultFloat createFromParcel(Parcel parcel) {
            return new MmsAonRecogResultFloat(parcel);
        }

        @Override
        public MmsAonRecogResultFloat[] newArray(int i) {
            return new MmsAonRecogResultFloat[i];
        }
    };
}
