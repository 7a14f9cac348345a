package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A test case's outcome from the MMS service (MmsCommonInfo type 32, subType 1): msgType 2 is a
 * result, 3 a timeout, 4 a stop, 5 a power state; testResult above 0 is a failure.
 */
public class TestResult implements Parcelable {
    public int msgType;
    public int testcaseId;
    public int testResult;

    public TestResult() {
    }

    protected TestResult(Parcel in) {
        msgType = in.readInt();
        testcaseId = in.readInt();
        testResult = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgType);
        dest.writeInt(testcaseId);
        dest.writeInt(testResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestResult> CREATOR = new Creator<TestResult>() {
        @Override
        public TestResult createFromParcel(Parcel in) {
            return new TestResult(in);
        }

        @Override
        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };

    @Override
    public String toString() {
        return "TestResult{msgType=" + msgType + ", testcaseId=" + testcaseId + ", testResult=" + testResult + '}';
    }
}
