package com.oplus.engineercamera.darknoise;

/**
 * The sensor dark noise algorithms. Each takes 10-bit raw frames (little-endian 16-bit pixels) with
 * their Bayer pattern and black level and the config file of its limits, writes its figures to the
 * CSV file and returns 1 for pass, 0 for fail.
 */
public class CameraDarkNoiseJNI {
    static {
        System.loadLibrary("camera_dark_noise_jni");
    }

    /** Temporal noise over the frames. */
    public static native int TN(byte[][] frames, int frameCount, int width, int height, int pattern, int blackLevel,
            boolean debug, String configPath, String csvPath);

    /** Fixed pattern noise of the frames' mean. */
    public static native int FPN(byte[][] frames, int frameCount, int width, int height, int pattern, int blackLevel,
            String configPath, String csvPath);

    /** Fixed pattern noise of one frame. */
    public static native int FPNsingle(byte[] frame, int width, int height, int pattern, int blackLevel,
            String configPath, String csvPath);

    /** Defect pixels of the frames' mean. */
    public static native int DPC(byte[][] frames, int frameCount, int width, int height, int pattern, int blackLevel,
            boolean debug, String configPath, String csvPath);

    /** Defect pixels of one frame. */
    public static native int DPCsingle(byte[] frame, int width, int height, int pattern, int blackLevel,
            boolean debug, String configPath, String csvPath);

    /** Dark signal non-uniformity of one long-exposure frame. */
    public static native int DSNU(byte[] frame, int width, int height, int pattern, int blackLevel,
            String configPath, String csvPath);
}
