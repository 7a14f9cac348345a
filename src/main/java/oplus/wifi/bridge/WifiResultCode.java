/*
 * Status codes returned by WifiServiceBridge: 0 means success, and each negative value stands for
 * one kind of failure.
 */
package oplus.wifi.bridge;

public enum WifiResultCode{
    SUCCESS(0),
    CMD_NOT_SUPPORTED(-1),
    EMPTY_PARAMETER(-2),
    INVAILD_PARAMETER(-3),
    FILE_NOT_EXIST(-4),
    UNKNOWN(-5);
    private final int value;

    WifiResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
