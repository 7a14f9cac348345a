/*
 * Declares two native static int methods, tofCalibration and tofVerify. The static block loads the
 * tofcalibrationoplus_jni library when the class initializes, and a failed load throws
 * UnsatisfiedLinkError.
 */
package com.oplus.engineercamera.toftest;

public class TOFCalibrationOplusJNI {

    public native static int tofCalibration(String szFile1CamFile, String szFile2camFile,
                                            String sztof1camFile, String szphoneNumber,String szSaveCaliPath,String szPBnormalPath);

    public native static int tofVerify(String szConfigFile, String szphoneNumber);

    static {
        System.loadLibrary("tofcalibrationoplus_jni");
    }
}
