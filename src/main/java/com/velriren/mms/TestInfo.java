/*
 * Describes one test case as public fields and carries it across a Parcel; TestManager sends it
 * inside a type 32 envelope. writeToParcel and the Parcel constructor must stay in step over the
 * same 14 fields, in the same order and with the same types, or every later field would be read
 * from the wrong slot. The no-argument constructor starts testName at "default", cmdType at 3 and
 * notifyResult at -1, with the rest at 0 or null.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

public class TestInfo implements Parcelable {

    public static final int TEST_SUBTYPE_RESULT = 1;

    public int testId = 0;
    public String testName = "default";
    public int testTimes = 0;
    public int cmdType = 3;
    public String cmdStr;
    public int timeout = 0;
    public int expAbort = 0;
    public int expRetry = 0;
    public int stage = 0;
    public int preserved = 0;
    public int simulation = 0;
    public int retryTimes = 0;
    public int testResult = 0;
    public int resultType = 0;
    // not written to or read from the parcel
    public int notifyResult = -1;

    public TestInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TestInfo{" +
        "testId=" + testId +
        ", testName='" + testName + '\'' +
        ", testTimes=" + testTimes +
        ", cmdType=" + cmdType +
        ", cmdStr='" + cmdStr + '\'' +
        ", timeout=" + timeout +
        ", expAbort=" + expAbort +
        ", expRetry=" + expRetry +
        ", stage=" + stage +
        ", preserved=" + preserved +
        ", simulation=" + simulation +
        ", retryTimes=" + retryTimes +
        ", testResult=" + testResult +
        ", resultType=" + resultType +
        '}';
    }
    /**
     * Reads in writeToParcel's order: testId, testName, testTimes, cmdType, cmdStr, then the nine
     * trailing ints ending with resultType.
     */
    public TestInfo(Parcel in) {
        testId = in.readInt();
        testName = in.readString();
        testTimes = in.readInt();
        cmdType = in.readInt();
        cmdStr = in.readString();
        timeout = in.readInt();
        expAbort = in.readInt();
        expRetry = in.readInt();
        stage = in.readInt();
        preserved = in.readInt();
        simulation = in.readInt();
        retryTimes = in.readInt();
        testResult = in.readInt();
        resultType = in.readInt();
    }
    /**
     * Android uses this creator to rebuild TestInfo objects and arrays from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public TestInfo createFromParcel(Parcel in) {
            return new TestInfo(in);
        }

        @Override
        public TestInfo[] newArray(int size) {
            return new TestInfo[size];
        }
    };
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.testId);
        dest.writeString(this.testName);
        dest.writeInt(this.testTimes);
        dest.writeInt(this.cmdType);
        dest.writeString(this.cmdStr);
        dest.writeInt(this.timeout);
        dest.writeInt(this.expAbort);
        dest.writeInt(this.expRetry);
        dest.writeInt(this.stage);
        dest.writeInt(this.preserved);
        dest.writeInt(this.simulation);
        dest.writeInt(this.retryTimes);
        dest.writeInt(this.testResult);
        dest.writeInt(this.resultType);
    }
}
