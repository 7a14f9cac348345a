/*
 * Loads the tofdepthaccuracyverificate_jni library on class load and exposes its depth accuracy
 * and precision check as one static native call.
 */
package com.oplus.engineercamera.toftest;

public class TOFDepthAccuracyPrecisionTest {
    static
    {
        System.loadLibrary("tofdepthaccuracyverificate_jni");
    }
    public static native int TOFDepthAccuracyPrecisionTest(String xmlPath, String inPIDisPath, String passOrFailTxtChar, int depthValue, String outPIDisPath);

}
