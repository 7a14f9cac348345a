/*
 * Loads the afalgo_jni native library at class initialization and declares one static native
 * method taking RoiSpec, ModuleDac and AfResult objects.
 */
package com.oplus.engineercamera.utils.autofocus.af;

public class AfAlgoJNI {
    /**
     * 在加载jni库
     */
    static {
        System.loadLibrary("afalgo_jni");
    }

    public static native int getOptimalFocusDac(String path, byte[] mRawData, int Width, int Height, RoiSpec roi, ModuleDac dacSpec,
                                                AfResult afResult, int mRawBit);
}
