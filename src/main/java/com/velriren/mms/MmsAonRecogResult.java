/*
 * Moves a list of byte-valued recognition records through an Android Parcel. writeToParcel writes
 * the list size, then thirteen bytes per AonRecogResult in a fixed field order. The Parcel
 * constructor, reached through CREATOR, reads the count and those bytes back in the same order.
 * Reader and writer must list the fields identically, or every later field shifts.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class MmsAonRecogResult implements Parcelable {

    private static final String TAG = "MmsAonRecogResult";
    /**
     * The Parcel constructor accepts only counts from 1 to 99, so a count equal to MAX_SIZE is
     * rejected too. writeToParcel applies no such cap.
     */
    public static final int MAX_SIZE = 100;
    /**
     * Raw list expected to hold AonRecogResult objects. writeToParcel casts every element to that
     * type, so any other element throws ClassCastException while parcelling.
     */
    public ArrayList mDataList = new ArrayList();

    public MmsAonRecogResult() {
    }

    /**
     * Reads an int count, then thirteen bytes per record in writeToParcel's order. For example, a
     * count of 2 consumes 26 byte fields and adds two records.
     */
    protected MmsAonRecogResult(Parcel parcel) {
        int resultSize = parcel.readInt();
        // A count of 0, a negative count, or one of 100 or more only logs an error and leaves
        // mDataList empty.
        if ((resultSize > 0) && (resultSize < MAX_SIZE)) {
            for (int i = 1; i <= resultSize; i++) {
                AonRecogResult aonRecogResult = new AonRecogResult();
                aonRecogResult.bboxType = parcel.readByte();
                aonRecogResult.centerX = parcel.readByte();
                aonRecogResult.centerY = parcel.readByte();
                aonRecogResult.bboxConfidence = parcel.readByte();
                aonRecogResult.angle = parcel.readByte();
                aonRecogResult.angleConfidence = parcel.readByte();
                aonRecogResult.age = parcel.readByte();
                aonRecogResult.ageConfidence = parcel.readByte();
                aonRecogResult.bboxWidth = parcel.readByte();
                aonRecogResult.bboxHeight = parcel.readByte();
                aonRecogResult.offsetX = parcel.readByte();
                aonRecogResult.offsetY = parcel.readByte();
                aonRecogResult.angleCorrect = parcel.readByte();
                mDataList.add(aonRecogResult);
            }
        } else {
            Log.e(TAG, "MmsAonRecogResult: resultSize error!");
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
            AonRecogResult aonRecogResult = (AonRecogResult) mDataList.get(i);
            dest.writeByte(aonRecogResult.bboxType);
            dest.writeByte(aonRecogResult.centerX);
            dest.writeByte(aonRecogResult.centerY);
            dest.writeByte(aonRecogResult.bboxConfidence);
            dest.writeByte(aonRecogResult.angle);
            dest.writeByte(aonRecogResult.angleConfidence);
            dest.writeByte(aonRecogResult.age);
            dest.writeByte(aonRecogResult.ageConfidence);
            dest.writeByte(aonRecogResult.bboxWidth);
            dest.writeByte(aonRecogResult.bboxHeight);
            dest.writeByte(aonRecogResult.offsetX);
            dest.writeByte(aonRecogResult.offsetY);
            dest.writeByte(aonRecogResult.angleCorrect);
        }
    }

    @Override
    public String toString () {
        return mDataList.toString();
    }

    /**
     * Raw Creator that hands the Parcel to the protected constructor, which is how readParcelable
     * rebuilds this class.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MmsAonRecogResult createFromParcel(Parcel parcel) {
            return new MmsAonRecogResult(parcel);
        }

        @Override
        public MmsAonRecogResult[] newArray(int i) {
            return new MmsAonRecogResult[i];
        }
    };
}
