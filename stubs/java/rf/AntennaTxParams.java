// Stand-in for the RF tool kit of the phone's modem: what a transmission test asks the modem to send.
package rf;

import android.os.Parcel;
import android.os.Parcelable;

public class AntennaTxParams implements Parcelable {
    int tech = -1;
    int band = -1;
    int antenna = -1;
    int channel = -1;
    int carrier = -1;
    boolean enabled = true;
    int power;
    int channelType = -1;
    int configurePower;
    int startRb = -1;
    int numRb = -1;
    int dutyCycle = -1;
    int bandWidth = -1;
    boolean tested;

    public AntennaTxParams() {
    }

    public AntennaTxParams(int tech, int band, int antenna, int carrier, int startRb, int numRb, int dutyCycle,
            int bandWidth, int power, boolean tested) {
        this.tech = tech;
        this.band = band;
        this.antenna = antenna;
        this.channelType = carrier;
        this.startRb = startRb;
        this.numRb = numRb;
        this.dutyCycle = dutyCycle;
        this.bandWidth = bandWidth;
        this.power = power;
        this.tested = tested;
    }

    protected AntennaTxParams(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt(), in.readInt() != 0);
        channel = in.readInt();
        configurePower = in.readInt();
    }

    public static final Creator<AntennaTxParams> CREATOR = new Creator<AntennaTxParams>() {
        @Override
        public AntennaTxParams createFromParcel(Parcel in) {
            return new AntennaTxParams(in);
        }

        @Override
        public AntennaTxParams[] newArray(int size) {
            return new AntennaTxParams[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (int value : new int[] {tech, band, antenna, channelType, startRb, numRb, dutyCycle, bandWidth, power,
                tested ? 1 : 0, channel, configurePower}) {
            dest.writeInt(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getTech() {
        return tech;
    }

    public int getBand() {
        return band;
    }

    public int getChannel() {
        return channel;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setTested(boolean tested) {
        this.tested = tested;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setConfigurePower(int configurePower) {
        this.configurePower = configurePower;
        this.power = configurePower;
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

    public void setBindWidth(int bandWidth) {
        this.bandWidth = bandWidth;
    }

    public int getBandWidth() {
        return bandWidth;
    }

    public int getBandwidth() {
        return bandWidth;
    }

    /** The carrier (channel type) of the setting. */
    public int getCarrier() {
        return channelType;
    }

    public int getTxLevel() {
        return startRb;
    }

    public int getRbOffset() {
        return numRb;
    }

    public int getRbCount() {
        return dutyCycle;
    }

    public void setTech(int tech) {
        this.tech = tech;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public void setAntenna(int antenna) {
        this.antenna = antenna;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAntenna() {
        return antenna;
    }
}
