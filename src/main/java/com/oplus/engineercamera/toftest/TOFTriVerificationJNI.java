/*
 * Declares one native alignment precision test, backed by the tofverification_jni library loaded
 * on class initialization.
 */
package com.oplus.engineercamera.toftest;

public class TOFTriVerificationJNI {
    public native static int AlignPrecisionTest(AlignPreInput input, AlignPreReport reportInfo);

    static {
        System.loadLibrary("tofverification_jni");
    }
}
