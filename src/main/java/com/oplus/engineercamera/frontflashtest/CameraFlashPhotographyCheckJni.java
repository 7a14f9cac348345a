/*
 * Declares the native flash-photo check and loads its JNI library when the class is first
 * initialized.
 */
package com.oplus.engineercamera.frontflashtest;

public class CameraFlashPhotographyCheckJni {

    public static native int FlashPhotographyCheck(String str, int i, byte[] bArr, int i2, int i3);

    static {
        System.loadLibrary("flashphotographycheck_jni");
    }
}
