/*
 * Carries one AON command or event payload across Binder. Outgoing commands set commandType from
 * the CONFIG_SENSOR to SET_LOG_LEVEL constants. The AON_* event values and ONE_STAGE_RECOGNIZE*
 * equal the subType values MmsAonManager.notify switches on. Several constants share values, for
 * example CONFIG_SENSOR and DETECT_MODEL are both 0, so a number only has meaning together with
 * the field it is compared against.
 */
package com.velriren.mms;

import android.os.Parcel;
import android.os.Parcelable;

public class MmsAonInfo implements Parcelable {
    public static final int AON_GAZE_RECOGNIZED = 3;
    public static final int AON_HUMAN_EXISTENCE = 4;
    public static final int AON_IMAGE_AVAILABLE = 2;
    public static final int AON_MOTION_DETECTED = 5;
    public static final int AON_STATE_CHANGED = 6;
    public static final int CONFIG_SENSOR = 0;
    public static final Parcelable.Creator CREATOR = new MmsAonInfo$1();
    public static final int DETECT_MODEL = 0;
    public static final int GAZE_MODEL = 1;
    public static final int HIBERNATE = 3;
    public static final int LOAD_MODEL = 4;
    public static final int ONE_STAGE_RECOGNIZE = 1;
    public static final int ONE_STAGE_RECOGNIZE_FLOAT = 7;
    public static final int SET_LOG_LEVEL = 5;
    public static final int START_AON_RECOGNITION = 1;
    public static final int STOP_AON_RECOGNITION = 2;
    public int aonRecognitionType;
    public int bitWidth;
    public int commandType;
    public byte he;
    public int fps;
    public int iHeight;
    public int iWidth;
    public int logLevel;
    public byte md;
    public int model;
    public byte state;
    public double threshold;

    public int describeContents() {
        return 0;
    }

    /**
     * Defaults are commandType -1, which matches no command constant, recognition type 1 and
     * threshold 3.0.
     */
    public MmsAonInfo() {
        this.commandType = -1;
        this.aonRecognitionType = 1;
        this.threshold = 3.0d;
    }

    /**
     * The default assignments are overwritten by the reads below. The read order, eight ints
     * interleaved with one double and three bytes, must stay identical to writeToParcel.
     */
    protected MmsAonInfo(Parcel in) {
        this.commandType = -1;
        this.aonRecognitionType = 1;
        this.threshold = 3.0d;
        this.commandType = in.readInt();
        this.fps = in.readInt();
        this.iWidth = in.readInt();
        this.iHeight = in.readInt();
        this.bitWidth = in.readInt();
        this.aonRecognitionType = in.readInt();
        this.threshold = in.readDouble();
        this.model = in.readInt();
        this.state = in.readByte();
        this.he = in.readByte();
        this.md = in.readByte();
        this.logLevel = in.readInt();
    }

    /**
     * This field order is the wire format, so any added field must be written here and read in the
     * constructor at the same position.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.commandType);
        dest.writeInt(this.fps);
        dest.writeInt(this.iWidth);
        dest.writeInt(this.iHeight);
        dest.writeInt(this.bitWidth);
        dest.writeInt(this.aonRecognitionType);
        dest.writeDouble(this.threshold);
        dest.writeInt(this.model);
        dest.writeByte(this.state);
        dest.writeByte(this.he);
        dest.writeByte(this.md);
        dest.writeInt(this.logLevel);
    }

    /**
     * Leaves out bitWidth and labels model as LOAD_MODEL.
     */
    public String toString() {
        return "{" + "commandType:" + this.commandType + " Fps:" + this.fps + " Res:" + this.iWidth + "," + this.iHeight + " RecType:" + this.aonRecognitionType + " Threshold:" + this.threshold + " LOAD_MODEL:" + this.model + "}" + " state:" + this.state + "}" + " he:" + this.he + "}" + " md:" + this.md + "}" + " logLevel:" + this.logLevel + "}";
    }
}
