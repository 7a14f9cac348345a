/*
 * Loads tofdepthcalibration_jni on class load and exposes its depth calibration entry point as a
 * static native method that takes four paths.
 */
package com.oplus.engineercamera.toftest;

public class TOFDepthCalibrationJNI {
    static {
        System.loadLibrary("tofdepthcalibration_jni");
    }
    public static native int TOFDepthCalibrationTest(String calibrationPath, String rawdataPath, String xmlPath, String resultPath);
}
