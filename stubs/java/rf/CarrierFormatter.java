// Stand-in for the RF tool kit of the phone's modem: carrier of a transmission (main, secondary).
package rf;

public enum CarrierFormatter {
    M(0), S(1);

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
