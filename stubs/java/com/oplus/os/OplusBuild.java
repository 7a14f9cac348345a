/*
 * Stand-in for the phone's vendor framework class that tells the OS version. Here the version is
 * the number in the system property oplus.os.version; unset, it is 0.
 */
package com.oplus.os;

public class OplusBuild {
    public static int getOplusOSVERSION() {
        return Integer.getInteger("oplus.os.version", 0);
    }
}
