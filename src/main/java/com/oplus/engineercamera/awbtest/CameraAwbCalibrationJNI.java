/*
 * Static entry points into the awbcalibration_jni native library, loaded at class initialization,
 * each taking a CalibSpec and returning an int.
 */
package com.oplus.engineercamera.awbtest;

public class CameraAwbCalibrationJNI {

    public static native int SmartAECode(CalibSpec calibSpec);

    public static native int DoAwbCalibrationWithRetCode(CalibSpec calibSpec);

    static {
        System.loadLibrary ( "awbcalibration_jni" );
    }
}
