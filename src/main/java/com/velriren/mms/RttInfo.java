/*
 * Holds one set of RTT settings as public fields and carries them across a Parcel. The Parcel
 * constructor must read the fields in the same order that writeToParcel writes them: infoId,
 * enable as a byte, logMode, userModeSize, userModeFileNum, ramDumpType, then instruction.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

public class RttInfo implements Parcelable {
    public static final int DEBUG_TYPE_SETPROP = 1001;
    public int infoId = 0;
    public boolean enable = false;
    public int logMode = 0;
    public int userModeSize = 0;
    public int userModeFileNum = 0;
    public int ramDumpType = 0;
    public String instruction;
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        return "RttInfo{" +
        "infoId=" + infoId +
        ", enable=" + enable +
        ", logMode=" + logMode +
        ", userModeSize=" + userModeSize +
        ", userModeFileNum=" + userModeFileNum +
        ", ramDumpType=" + ramDumpType +
        ", instruction='" + instruction + '\'' +
        '}';
    }
    protected RttInfo(Parcel in) {
        infoId = in.readInt();
        // The boolean travels as a byte, 1 or 0; any nonzero byte reads back as true.
        enable = in.readByte() != 0;
        logMode = in.readInt();
        userModeSize = in.readInt();
        userModeFileNum = in.readInt();
        ramDumpType = in.readInt();
        instruction = in.readString();
    }
    /**
     * Android uses this creator to rebuild RttInfo objects and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public RttInfo createFromParcel(Parcel in) {
            return new RttInfo(in);
        }

        @Override
        public RttInfo[] newArray(int size) {
            return new RttInfo[size];
        }
    };
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.infoId);
        dest.writeByte((byte) (this.enable ? 1 : 0));
        dest.writeInt(this.logMode);
        dest.writeInt(this.userModeSize);
        dest.writeInt(this.userModeFileNum);
        dest.writeInt(this.ramDumpType);
        dest.writeString(this.instruction);
    }
    public RttInfo() {}
}
