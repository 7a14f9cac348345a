/*
 * Loads the native resolution-check library on first use. Its verify call takes a frame, its size,
 * a raw flag, the fv thresholds, the five black-area limits and a second int array.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

public class CameraMicroscopeTestJni {
    static {
        System.loadLibrary("microscope_resolution_jni");
    }

    public static native int verify(byte[] src, int width, int height, boolean isRaw,
                                    int[] thresholds, int maskSize, int minBlackAreaNum, int minBlackBlockNum, int minBlackBlockSize, int maxBlackBlockSize,
                                    int[] fvs);
}
