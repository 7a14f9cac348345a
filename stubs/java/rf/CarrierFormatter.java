// Stand-in for the RF tool kit of the phone's modem (engineer network library).
package rf;

/**
 * The carrier (channel type) of a transmit setting: M is the middle channel of the band.
 */
public enum CarrierFormatter {
    L(0), M(1), H(2);

    public final int value;

    CarrierFormatter(int value) {
        this.value = value;
    }

    public static String format(int value) {
        for (CarrierFormatter carrier : values()) {
            if (carrier.value == value) {
                return carrier.name();
            }
        }
        return String.valueOf(value);
    }
}
