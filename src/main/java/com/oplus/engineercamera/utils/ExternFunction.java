/*
 * Static helpers for device facts. The product line test flag bytes come straight from
 * AppEnvironment, the serial number is read once and cached, and initialize sets the MTK platform
 * flag from configuration. isMTKPlatform returns false until initialize has run.
 */
package com.oplus.engineercamera.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import environment.AppEnvironment;

import app.log.Logger;

import app.config.CameraConfig;

public class ExternFunction {

    private static final String TAG = "ExternFunction";
    public static final byte NOT_TEST_NV_FLAG = 0x00;
    public static final byte TEST_PASS_NV_FLAG = 0x01;
    public static final byte TEST_FAIL_NV_FLAG = 0x02;
    public static final int ENG_RESULT_LENGTH = 256;
    public static boolean sCurrentBoardPlatformMtk;
    public static String sSerialNo;

    /**
     * get product line test flag.
     * @return byte array of product line test flag.
     */
    public static byte[] getProductLineTestFlag() {
        return AppEnvironment.readProductLineTestFlag();
    }

    /**
     * get serial no.
     * @return serial no.
     */
    @SuppressLint("MissingPermission")
    public static String getSerialNo() {
        // Cached after the first read. Build.getSerial needs privileged phone-state permission and
        // throws SecurityException without it; the lint suppression does not change that.
        if (sSerialNo == null) {
            sSerialNo = Build.getSerial();
        }
        return sSerialNo;
    }

    /**
     * initialize.
     */
    public static void initialize() {
        sCurrentBoardPlatformMtk = CameraConfig.getBoolean(
                "com.oplus.engineercamera.configure.platform.mtk.support");
        Logger.info(TAG, "initialize, sCurrentBoardPlatformMtk: "
                + sCurrentBoardPlatformMtk);
    }

    public static boolean isMTKPlatform() {
        return sCurrentBoardPlatformMtk;
    }
}
