// Stand-in for the RF tool kit of the phone's modem: a band of a technology, used as a map key.
package rf;

import java.util.Objects;

public class BandKey {
    private final AntennaFormatter tech;
    private final int band;

    public BandKey(AntennaFormatter tech, int band) {
        this.tech = tech;
        this.band = band;
    }

    public AntennaFormatter getTech() {
        return tech;
    }

    public int getBand() {
        return band;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BandKey && ((BandKey) other).tech == tech && ((BandKey) other).band == band;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tech, band);
    }
}
