/*
 * Wraps an AonGazeResult so it can cross a Binder as four bytes: the gaze byte, then three
 * reserved bytes, read and written in that order.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

public class MmsAonGazeResult implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MmsAonGazeResult$1();
    public AonGazeResult mAonGazeResult;

    public int describeContents() {
        return 0;
    }

    public MmsAonGazeResult() {
        this.mAonGazeResult = new AonGazeResult();
    }

    /**
     * Reads exactly three reserved bytes after the gaze byte; writeToParcel must emit the same
     * count.
     */
    protected MmsAonGazeResult(Parcel in) {
        byte gaze = in.readByte();
        byte[] reserved = new byte[3];
        for (int j = 0; j < 3; j++) {
            reserved[j] = in.readByte();
        }
        this.mAonGazeResult = new AonGazeResult(gaze, reserved);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.mAonGazeResult.gaze);
        // Requires reserved to hold at least three entries.
        for (byte b = 0; b < (byte) 3; b++) {
            dest.writeByte(this.mAonGazeResult.reserved[b]);
        }
    }

    public String toString() {
        return this.mAonGazeResult.toString();
    }
}
