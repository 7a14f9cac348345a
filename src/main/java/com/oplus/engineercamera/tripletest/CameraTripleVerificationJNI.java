/*
 * Exposes AlignPrecisionTest from the native library triple_verification_jni, which the static
 * initializer loads first.
 */
package com.oplus.engineercamera.tripletest;

public class CameraTripleVerificationJNI {

    static {
        System.loadLibrary("triple_verification_jni");
    }

    public static native int AlignPrecisionTest(AlignPreInput input, AlignPreReport report);
}
