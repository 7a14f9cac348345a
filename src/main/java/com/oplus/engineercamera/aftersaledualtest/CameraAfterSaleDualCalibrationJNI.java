/*
 * Loads the native calibration library on first use of the class and declares its two entry
 * points: full calibration with array outputs, and chart ratio lookup.
 */
package com.oplus.engineercamera.aftersaledualtest;

public class CameraAfterSaleDualCalibrationJNI {
    static {
        System.loadLibrary("aftersaledualcalibration_jni");
    }

    public static native int DoCalibrationWithRetCode(String configPath, String inputparamPath, String szRgbDataPath, String szIrDataPath, String szStorePath, float[] fResultValue, int iIndex, int[] diffValue, int iLogLevel, String extraArrayPath);
    public static native float getChartRatio(String configPath);
}
