/*
 * A tagged envelope carrying one Parcelable payload between processes. writeToParcel writes type,
 * name, subType, dataSize, then the payload via writeParcelable. The Parcel constructor reads the
 * four header fields in the same order, and the pair (type, subType) picks the class whose loader
 * resolves the payload. Combinations it does not recognise, and EMODE_INFO, return before the
 * payload is read and leave data null. typeToString turns a type into a flag name.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.util.Log;

public class MmsCommonInfo implements Parcelable {

    private static final String TAG = "MmsCommonInfo";

    /**
     * AON_INFO is zero, not a bit, while the others are single bits from 0x1 to 0x20; typeToString
     * tests AON_INFO by equality for that reason.
     */
    public static final int AON_INFO         = 0x0;
    public static final int ORMS_INFO        = 1 << 0;
    public static final int TRITON_INFO      = 1 << 1;
    public static final int CAMERA_HAL_INFO  = 1 << 2;
    public static final int DEBUG_INFO       = 1 << 3;
    public static final int EMODE_INFO       = 1 << 4;
    public static final int TEST_INFO        = 1 << 5;

    /**
     * Marks the main segment of a type; the Parcel constructor maps it to MmsAonInfo, RttInfo or
     * TestInfo, depending on type.
     */
    public static final int DEFAULT_SEGMENT_TYPE = -1;
    public int type = AON_INFO;
    public int dataSize;
    public String name = new String();
    public Parcelable data;
    public int subType = DEFAULT_SEGMENT_TYPE;

    public MmsCommonInfo() {
    }

    /**
     * The switch matches type exactly, so a type with two flag bits set, e.g. 0x3, falls to
     * default and leaves data null.
     */
    MmsCommonInfo(Parcel parcel) {
        Class cl = null;
        type = parcel.readInt();
        name = parcel.readString();
        subType = parcel.readInt();
        dataSize = parcel.readInt();

        // the subtype selects the class loader for the payload
        switch(type) {
            case AON_INFO:
                if (subType == DEFAULT_SEGMENT_TYPE) {
                    cl = MmsAonInfo.class;
                } else if (subType == 3) {
                    cl = MmsAonGazeResult.class;
                } else if (subType == 1) {
                    cl = MmsAonRecogResult.class;
                } else if (subType == 7) {
                    cl = MmsAonRecogResultFloat.class;
                }else if (subType == 2) {
                    // subType 2 under AON_INFO carries a SharedMemory, which is itself Parcelable
                    // and so travels through the same readParcelable call.
                    cl = SharedMemory.class;
                } else if (subType == 6
                        || subType == 4
                        || subType == 5) {
                    cl = MmsAonInfo.class;
                } else {
                    Log.e(TAG, "subType error!");
                    return;
                }
                break;
            case ORMS_INFO:
                cl = MmsThermalInfo.class;
                break;
            case TRITON_INFO:
            // TRITON, CAMERA_HAL and DEBUG types share one subType mapping: -1 to RttInfo, 1 to
            // DebugInfo, 2 to DebugResult.
            case CAMERA_HAL_INFO:
            case DEBUG_INFO:
                if (subType == DEFAULT_SEGMENT_TYPE) {
                    cl = RttInfo.class;
                } else if (subType == 1) {
                    cl = DebugInfo.class;
                } else if (subType == 2) {
                    cl = DebugResult.class;
                } else {
                    Log.e(TAG, "sub error!");
                    return;
                }
                break;
            case EMODE_INFO:
                // EMODE_INFO reads no payload, so data stays null.
                return;
            case MmsCommonInfo.TEST_INFO:
                if (DEFAULT_SEGMENT_TYPE == subType) {
                    cl = TestInfo.class;
                } else if (1 == subType) {
                    cl = TestResult.class;
                } else {
                    Log.e(TAG, "subType error!");
                    return;
                }
                break;
            default:
                Log.e(TAG, "MmsCommonInfo: Type inappropriate!");
                return;
        }

        // writeParcelable stores the payload's class name. The loader from cl only locates that
        // class; it does not force the payload to be of type cl.
        data = parcel.readParcelable(cl.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeInt(subType);
        dest.writeInt(dataSize);
        // Flags 0 are passed, not the caller's flags. A null data is written as a null marker that
        // readParcelable returns as null.
        dest.writeParcelable(data, 0);
    }

    @Override
    public String toString() {
        // subType is left out of this text.
        return "{" + ".type = " + type + ", " +
                ".name = " + name + ", " +
                ".dataSize = " + dataSize + ", " +
                ".data = " + data  +
                "}";
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MmsCommonInfo createFromParcel(Parcel parcel) {
            return new MmsCommonInfo(parcel);
        }

        @Override
        public MmsCommonInfo[] newArray(int i) {
            return new MmsCommonInfo[i];
        }
    };

    /**
     * Bits are tested from lowest to highest, so a mixed type reports its lowest set flag. For
     * example, 0x6 gives "TRITON_INFO", and 0x40, matching no flag, gives "40".
     */
    private static String typeToString(int type) {
        if (type == AON_INFO) {
            return "AON_INFO";
        } else if ((type & ORMS_INFO) != 0) {
            return "ORMS_INFO";
        } else if ((type & TRITON_INFO) != 0) {
            return "TRITON_INFO";
        } else if ((type & CAMERA_HAL_INFO) != 0) {
            return "CAMERA_HAL_INFO";
        } else if ((type & DEBUG_INFO) != 0) {
            return "DEBUG_INFO";
        } else if ((type & EMODE_INFO) != 0) {
            return "EMODE_INFO";
        } else if ((type & TEST_INFO) != 0) {
            return "TEST_INFO";
        } else {
            return Integer.toHexString(type);
        }
    }
 }
