/*
 * Java entry points for native image work: raw Bayer data to YUV or BMP, cropped raw data to YUV,
 * and rotation or flipping of YUV420 planar buffers. All of it runs in the native library that is
 * loaded when the class is first initialized.
 */
package com.oplus.engineercamera.utils;

public class ImageProcessingUtilJNI {

    public static native byte[] raw2yuv(byte[] rawInput, int width, int height, int rawStart, int bitDepth,
                                        String bayerPattern, int blackLevel, String yuvFormat, int snImageRotation,
                                        int mirror);

    public static native byte[] raw2bmp(byte[] rawInput, int width, int height, int rawStart, int bitDepth,
                                        String bayerPattern, String outputPath);

    public static native byte[] cropRaw2Yuv(byte[] rawInput, int width, int height, int rawStart, int bitDepth,
                                            String bayerPattern, int blackLevel, String yuvFormat, int cropLeft,
                                            int cropTop);

    public static native int YUV420pRotateY(byte[] yuv, byte[] yOut, int width, int height, int roteDegree);

    public static native int YUV420pRotate(byte[] uyu_i420, byte[] rotate_i420, int width, int height, int roteDegree);

    public static native int YUV420pFlipY(byte[] uyu_i420, byte[] flip_i420, int width, int height, int flipDegree);

    static {
        // A load failure here is an UnsatisfiedLinkError that escapes class initialization, so
        // later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("image_processing_util_jni");
    }
}
