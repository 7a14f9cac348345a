// Stand-in for the RF tool kit of the phone's modem (engineer network library).
package rf;

/**
 * The radio technologies of the RF tool kit, by their modem value.
 */
public enum AntennaFormatter {
    GSM(0), WCDMA(1), LTE(2), NR(3), TDSCDMA(4), CDMA(5);

    public final int value;

    AntennaFormatter(int value) {
        this.value = value;
    }

    /**
     * The name of the technology with this value, or the number itself when none has it.
     */
    public static String format(int value) {
        for (AntennaFormatter tech : values()) {
            if (tech.value == value) {
                return tech.name();
            }
        }
        return String.valueOf(value);
    }
}
