package com.oplus.engineercamera.autoaging;

/**
 * Enumerates aging states, from ready and running through reboot, pass, abort and fail.
 */
public enum AgingStatus {
    READY,
    AGING,
    SKIP,
    REBOOT_PENDING,
    PASS,
    MANUAL_ABORT,
    FAIL,
    UNEXPECTED_REBOOT
}
