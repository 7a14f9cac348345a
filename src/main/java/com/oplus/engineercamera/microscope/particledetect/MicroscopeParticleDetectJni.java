/*
 * Loads the native particle-detection library when the class is first used and exposes its single
 * detection call.
 */
package com.oplus.engineercamera.microscope.particledetect;

public class MicroscopeParticleDetectJni {
    static {
        System.loadLibrary("microscope_particledetect_jni");
    }

    public static native int doMicroscopeParticleDetect(byte[] src, int width, int height);
}
