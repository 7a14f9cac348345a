/*
 * Loads the aeaverageg_jni native library at class initialization and declares one static native
 * method returning int.
 */
package com.oplus.engineercamera.utils.autofocus.ae;

public class AeAverageGJNI {
    /**
     * 在加载jni库
     */
    static {
        System.loadLibrary("aeaverageg_jni");
    }

    public static native int getAverageG(String path, byte[] mRawData, AeResult aeResult, int inputWidth, int inputHeight, int mRawBit, AeSpec aeSpec, int targetAEMin, int targetAEMax);
}
