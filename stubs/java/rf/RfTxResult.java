// Stand-in for the RF tool kit of the phone's modem (engineer network library).
package rf;

/**
 * Error codes of setting the RF transmitter and measuring its power. They lie below any power a
 * measurement gives (dBm), SET_RF_TX_FAIL highest, so a value above SET_RF_TX_FAIL is a power.
 */
public enum RfTxResult {
    SET_RF_TX_FAIL(-1000), TX_MEASURE_FAIL(-1001), TX_MEASURE_RETURN_NULL(-1002),
    TX_MEASURE_RETURN_SIZE_ERROR(-1003);

    public final int code;

    RfTxResult(int code) {
        this.code = code;
    }

    public static String describe(int code) {
        for (RfTxResult result : values()) {
            if (result.code == code) {
                return result.name();
            }
        }
        return String.valueOf(code);
    }

    public static String format(int code) {
        return describe(code);
    }
}
