/*
 * Declares native entry points for dual-camera calibration, backed by the dualcalibration_jni
 * library that the static block loads when the class is initialized.
 */
package com.oplus.engineercamera.dualtest;

public class CameraDualCalibrationJNI {
    public static native int DoCalibrationWithRetCode(String mainImage, String subImage, String configFile, String outputFile, float[] floatValues, int floatFlag, int[] intValues, int intFlag, String message);

    public static native int DoDualCalibration(CalibParaInput input, CalibReport report);

    static {
        System.loadLibrary("dualcalibration_jni");
    }
}
