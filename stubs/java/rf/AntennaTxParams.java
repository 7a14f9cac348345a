// Stand-in for the RF tool kit of the phone's modem: what a transmission test asks the modem to send.
package rf;

public class AntennaTxParams {
    int tech = -1;
    int band = -1;
    int antenna = -1;
    int channel = -1;
    int carrier = -1;
    boolean enabled;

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
