package report;

/**
 * One Wi-Fi transmit setting of the anti-interference test: channel and power.
 */
public class ChannelPowerConfig {
    private int channel;
    private int power;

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
}
