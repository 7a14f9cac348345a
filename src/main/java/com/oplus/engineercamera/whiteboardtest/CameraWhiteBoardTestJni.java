/*
 * Loads the whiteboard_test_jni native library at class initialization and declares two static
 * native int methods, one file-based and one taking a raw buffer.
 */
package com.oplus.engineercamera.whiteboardtest;

public class CameraWhiteBoardTestJni {
    /**
     * 在加载jni库
     */
    static {
        System.loadLibrary("whiteboard_test_jni");
    }
    public static native int doWhiteBoardTest(String filePath,int width, int height);
    public static native int execWhiteBoardAnalysis(byte[] buffer, String path, int width, int height, int rawBits, int pattern, String configPath);
}
