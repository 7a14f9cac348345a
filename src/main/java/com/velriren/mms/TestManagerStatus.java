/*
 * Status codes returned by TestManager: 0 for success and -1001 to -1004 for failures, each paired
 * with a readable message for logs.
 */
package com.velriren.mms;

public enum TestManagerStatus {
    SUCCESS(0, "Success"),
    MANAGER_IS_NULL(-1001, "Manager is null"),
    COMMON_PARAM_ERROR(-1002, "Parameter format error"),
    MANAGER_WORK_ERROR(-1003, "Manager work error"),
    UNKNOWN_ERROR(-1004, "Unknown error");
    private int mCode;
    private String mMessage;
    TestManagerStatus(int code, String message) {
        this.mCode    = code;
        this.mMessage = message;
    }
    public int getCode() {
        return mCode;
    }
    public String getMsg() {
        return mMessage;
    }
}
