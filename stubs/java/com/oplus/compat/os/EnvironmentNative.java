/*
 * Stand-in for the vendor compat class that names the phone's product and version partitions.
 * Here the partitions are folders on this machine, set by the system properties
 * oplus.product.dir and oplus.version.dir; unset, the lookup returns null and the caller falls
 * back to its own default.
 */
package com.oplus.compat.os;

import java.io.File;

public class EnvironmentNative {
    public static File getOplusProductDirectory() {
        String dir = System.getProperty("oplus.product.dir");
        return dir == null ? null : new File(dir);
    }

    public static File getOplusVersionDirectory() {
        String dir = System.getProperty("oplus.version.dir");
        return dir == null ? null : new File(dir);
    }
}
