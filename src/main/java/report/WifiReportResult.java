/*
 * Holds the channel and power, camera, sensor mode, exception details and verdict of one Wi-Fi
 * run, and parcels them so the result can ride in an Intent. The Parcel constructor reads back
 * nine values in the order writeToParcel writes them, so a new field needs the same position on
 * both sides. CREATOR rebuilds instances when the extra is read.
 */
package report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Wi-Fi anti-interference run: the transmit channel and power, the camera and sensor mode,
 * the HAL exception and the verdict. Travels as extra one_wifi_report_result.
 */
public class WifiReportResult implements Parcelable {
    private int channel;
    private int power;
    /**
     * -1 marks a camera id or sensor mode that was never set. The strings start empty, so a fresh
     * result parcels no null string.
     */
    private int cameraId = -1;
    private String cameraName = "";
    private int sensorMode = -1;
    private String halExceptionTime = "";
    private int halExceptionCode;
    private String testResult = "";
    private String testTime = "";

    public WifiReportResult() {
    }

    /**
     * Reads two ints, then the camera id, name, sensor mode, exception time and code, the verdict
     * and the time: the exact order used by writeToParcel. A string that a setter set to null
     * comes back as null.
     */
    protected WifiReportResult(Parcel in) {
        channel = in.readInt();
        power = in.readInt();
        cameraId = in.readInt();
        cameraName = in.readString();
        sensorMode = in.readInt();
        halExceptionTime = in.readString();
        halExceptionCode = in.readInt();
        testResult = in.readString();
        testTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channel);
        dest.writeInt(power);
        dest.writeInt(cameraId);
        dest.writeString(cameraName);
        dest.writeInt(sensorMode);
        dest.writeString(halExceptionTime);
        dest.writeInt(halExceptionCode);
        dest.writeString(testResult);
        dest.writeString(testTime);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name when it reads the extra; newArray only makes an
     * empty array of the requested size.
     */
    public static final Creator<WifiReportResult> CREATOR = new Creator<WifiReportResult>() {
        @Override
        public WifiReportResult createFromParcel(Parcel in) {
            return new WifiReportResult(in);
        }

        @Override
        public WifiReportResult[] newArray(int size) {
            return new WifiReportResult[size];
        }
    };

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    /**
     * Stores the camera type string in cameraName, which getCameraName returns.
     */
    public void setCameraType(String cameraName) {
        this.cameraName = cameraName;
    }

    public int getSensorMode() {
        return sensorMode;
    }

    public void setSensorMode(int sensorMode) {
        this.sensorMode = sensorMode;
    }

    public String getHalExceptionTime() {
        return halExceptionTime;
    }

    /**
     * The error-time and HAL exception-time names refer to the same field, as do setErrorCode and
     * getHalExceptionCode.
     */
    public void setErrorTime(String halExceptionTime) {
        this.halExceptionTime = halExceptionTime;
    }

    public int getHalExceptionCode() {
        return halExceptionCode;
    }

    public void setErrorCode(int halExceptionCode) {
        this.halExceptionCode = halExceptionCode;
    }

    public String getTestResult() {
        return testResult;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }
}
