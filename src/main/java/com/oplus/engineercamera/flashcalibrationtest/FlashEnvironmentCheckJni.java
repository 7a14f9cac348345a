/*
 * Loads the native library when the class initialises and exposes the dark and bright checks.
 * PreviewImageListener passes each check a raw frame and treats a return of 1 as a pass.
 */
package com.oplus.engineercamera.flashcalibrationtest;

public class FlashEnvironmentCheckJni {
    static {
        System.loadLibrary("flash_environment_check_jni");
    }

    public static native int darkEnvironmentCheck(byte[] rawData, String rawName, int rawWidth, int rawHeight,
            int rawBitDepth, int colorFilterArrangement, String paramFilePath);

    public static native int brightEnvironmentCheck(byte[] rawData, String rawName, int rawWidth, int rawHeight,
            int rawBitDepth, int colorFilterArrangement, String paramFilePath);

}
