/*
 * Pairs each thermal call outcome with a fixed code and message, which getCode and getMsg return.
 */
package com.velriren.mms;

/**
 * Status codes of the thermal calls: 0 for success, -2001 to -2004 for failures.
 */
public enum ThermalManagerStatus {
    SUCCESS(0, "Success"),
    MANAGER_IS_NULL(-2001, "Thermal manager is null"),
    COMMON_PARAM_ERROR(-2002, "Parameter format error"),
    MANAGER_WORK_ERROR(-2003, "Thermal manager work error"),
    UNKNOWN_ERROR(-2004, "Unknown error");

    /**
     * Both are set once in the constructor, so a constant's code and message never change.
     */
    private final int code;
    private final String message;

    ThermalManagerStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }
}
