/*
 * Loads the native rectifyAlgo_Jni library when the class is first used and exposes its init,
 * process and unInit calls as instance methods.
 */
package com.oplus.engineercamera.rectify;

public class RectifyAlgoJNI {
    static {
        try {
            System.loadLibrary("rectifyAlgo_Jni");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public native int init(byte[] bytes);

    public native int process(byte[] bytes, int width, int height, int i, int i2, int i3, int[] iArr);

    public native int unInit();
}
