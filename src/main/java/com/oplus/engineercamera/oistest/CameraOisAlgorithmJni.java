/*
 * Declares static native OIS image-analysis routines backed by the ois_algorithm_jni library,
 * which is loaded once when the class initializes.
 */
package com.oplus.engineercamera.oistest;

public class CameraOisAlgorithmJni {
    // native method declaration
    public static native int[] detectCenterPoint(byte[] src, int width, int height);

    public static native int[] calculateBlurPix(int[] src, int width, int height, int maxX);

    public static native int getOptimalGainValue(int isoValue, int[] tgtValue, int midX, int midY);

    static {
        System.loadLibrary("ois_algorithm_jni");
    }
}
