// Stand-in for the RF tool kit of the phone's modem (engineer network library): radio technologies.
package rf;

public enum AntennaFormatter {
    GSM(0), WCDMA(1), LTE(2), NR(3);

    public final int value;

    AntennaFormatter(int value) {
        this.value = value;
    }
}
