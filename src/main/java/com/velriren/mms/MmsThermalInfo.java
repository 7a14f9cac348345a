/*
 * A thermal reading parcelled as an int level, four floats (overall temperature and three sensor
 * temperatures) and an int reply type. The Parcel constructor reads exactly the order
 * writeToParcel writes, so adding a field means changing both at the same position.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

public class MmsThermalInfo implements Parcelable {
    public static final int ON_Thermal_WARNING            = 1;
    public static final int GET_Thermal_CONTROL_LEVEL_STRATEGY = 2;
    public static final int GET_TEMPERATURE_LEVEL_STRATEGY     = 3;
    public static final int RESERVED                      = 4;

    /**
     * All fields start at -1 so that unset values are distinguishable from real readings.
     */
    public int mThermalLevel    = -1;
    public float mTemperature     = -1.0f;
    public float mSensorTemp0     = -1.0f;
    public float mSensorTemp1     = -1.0f;
    public float mSensorTemp2     = -1.0f;

    /**
     * Integer reply tag, parcelled last.
     */
    public int mReplyType       = -1;

    public MmsThermalInfo() {
    }

    /**
     * Reads int, float, float, float, float, int, in the same order as writeToParcel.
     */
    protected MmsThermalInfo(Parcel in) {
        mThermalLevel = in.readInt();
        mTemperature = in.readFloat();
        mSensorTemp0 = in.readFloat();
        mSensorTemp1 = in.readFloat();
        mSensorTemp2 = in.readFloat();
        mReplyType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mThermalLevel);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mSensorTemp0);
        dest.writeFloat(mSensorTemp1);
        dest.writeFloat(mSensorTemp2);
        dest.writeInt(mReplyType);
    }

    @Override
    public String toString() {
        // A default object prints "ThermalLevel_-1 Temperature_-1.0 SensorTemp0_-1.0
        // SensorTemp1_-1.0 SensorTemp2_-1.0 ReplyType_-1".
        return "ThermalLevel_" + mThermalLevel + " Temperature_" + mTemperature + " SensorTemp0_" + mSensorTemp0 + " SensorTemp1_" + mSensorTemp1 + " SensorTemp2_" + mSensorTemp2 + " ReplyType_" + mReplyType;
    }

    /**
     * Raw Creator that hands the Parcel to the protected constructor; MmsCommonInfo reads
     * ORMS_INFO payloads through it.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MmsThermalInfo createFromParcel(Parcel in) {
            return new MmsThermalInfo(in);
        }

        @Override
        public MmsThermalInfo[] newArray(int size) {
            return new MmsThermalInfo[size];
        }
    };
}
