/*
 * Holds the settings and outcome of one cellular run as plain fields with getters and setters, and
 * turns them into a Parcel and back so the result can travel inside an Intent. The values carry no
 * names in the Parcel, so writeToParcel and the Parcel constructor must keep the same field order.
 * Android rebuilds the object through the static CREATOR. Several fields have two setters or two
 * getters under different names, and both names reach the same field.
 */
package report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cellular anti-interference run: the transmit setting, the measured power, the camera and
 * sensor mode, the HAL exception and the verdict. Travels as extra one_cellular_report_result.
 */
public class CellularReportResult implements Parcelable {
    /**
     * -1 marks a camera id or sensor mode that was never set. The other ints start at 0 and the
     * strings start empty, so a result made by the no-argument constructor parcels no null string
     * until a setter passes one.
     */
    private int cameraId = -1;
    private String cameraName = "";
    private int sensorMode = -1;
    private int tech;
    private int band;
    private int antenna;
    private int channelType;
    private String configurePower = "";
    private int startRb;
    private int numRb;
    private int dutyCycle;
    private int bindWidth;
    private int measurePower;
    private String halExceptionTime = "";
    private int halExceptionCode;
    private String testResult = "";
    private String testTime = "";

    public CellularReportResult() {
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them: seventeen in all, twelve
     * ints and five strings. Adding, dropping or swapping a field on one side only shifts every
     * later value. A string that was written as null comes back as null, not as the empty default.
     */
    protected CellularReportResult(Parcel in) {
        cameraId = in.readInt();
        cameraName = in.readString();
        sensorMode = in.readInt();
        tech = in.readInt();
        band = in.readInt();
        antenna = in.readInt();
        channelType = in.readInt();
        configurePower = in.readString();
        startRb = in.readInt();
        numRb = in.readInt();
        dutyCycle = in.readInt();
        bindWidth = in.readInt();
        measurePower = in.readInt();
        halExceptionTime = in.readString();
        halExceptionCode = in.readInt();
        testResult = in.readString();
        testTime = in.readString();
    }

    /**
     * The order of these writes is the wire format, and it must match the Parcel constructor line
     * for line.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeString(cameraName);
        dest.writeInt(sensorMode);
        dest.writeInt(tech);
        dest.writeInt(band);
        dest.writeInt(antenna);
        dest.writeInt(channelType);
        dest.writeString(configurePower);
        dest.writeInt(startRb);
        dest.writeInt(numRb);
        dest.writeInt(dutyCycle);
        dest.writeInt(bindWidth);
        dest.writeInt(measurePower);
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
     * Android finds this static field by name when it reads the extra back; newArray only makes an
     * empty array of the requested size.
     */
    public static final Creator<CellularReportResult> CREATOR = new Creator<CellularReportResult>() {
        @Override
        public CellularReportResult createFromParcel(Parcel in) {
            return new CellularReportResult(in);
        }

        @Override
        public CellularReportResult[] newArray(int size) {
            return new CellularReportResult[size];
        }
    };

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
     * The camera's type name, shown as its name.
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

    public int getTech() {
        return tech;
    }

    public void setTech(int tech) {
        this.tech = tech;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public int getAntenna() {
        return antenna;
    }

    public void setAntenna(int antenna) {
        this.antenna = antenna;
    }

    public int getChannelType() {
        return channelType;
    }

    /**
     * Stores into channelType, which getChannelType returns.
     */
    public void setChannel(int channelType) {
        this.channelType = channelType;
    }

    public String getConfigurePower() {
        return configurePower;
    }

    /**
     * Returns the same field as getConfigurePower.
     */
    public String getConfigurePowerValue() {
        return configurePower;
    }

    /**
     * Sets the configured power that getConfigurePower returns; it is kept as text, not as a
     * number.
     */
    public void setDefaultPower(String configurePower) {
        this.configurePower = configurePower;
    }

    public int getStartRb() {
        return startRb;
    }

    public void setStartRb(int startRb) {
        this.startRb = startRb;
    }

    public int getNumRb() {
        return numRb;
    }

    public void setNumRb(int numRb) {
        this.numRb = numRb;
    }

    public int getDutyCycle() {
        return dutyCycle;
    }

    public void setDutyCycle(int dutyCycle) {
        this.dutyCycle = dutyCycle;
    }

    public int getBindWidth() {
        return bindWidth;
    }

    /**
     * Stores into bindWidth, which getBindWidth reads back.
     */
    public void setBandWidth(int bindWidth) {
        this.bindWidth = bindWidth;
    }

    /**
     * The measured transmit power, or an RfTxResult code at or below SET_RF_TX_FAIL.
     */
    public int getMeasurePower() {
        return measurePower;
    }

    /**
     * Same field as getMeasurePower, so it can hold the same failure codes.
     */
    public int getMeasurePowerValue() {
        return measurePower;
    }

    /**
     * Stores either the measured power or a failure code into measurePower.
     */
    public void setPower(int measurePower) {
        this.measurePower = measurePower;
    }

    public String getHalExceptionTime() {
        return halExceptionTime;
    }

    public void setHalExceptionTime(String halExceptionTime) {
        this.halExceptionTime = halExceptionTime;
    }

    /**
     * Writes the same field as setHalExceptionTime.
     */
    public void setErrorTime(String halExceptionTime) {
        this.halExceptionTime = halExceptionTime;
    }

    public int getHalExceptionCode() {
        return halExceptionCode;
    }

    public void setHalExceptionCode(int halExceptionCode) {
        this.halExceptionCode = halExceptionCode;
    }

    /**
     * Writes the same field as setHalExceptionCode.
     */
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
