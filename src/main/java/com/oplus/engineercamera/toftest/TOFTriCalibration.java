/*
 * Declares one native calibration call, backed by the tofcalibration_jni library that the static
 * block loads on class initialization. The call takes image paths, frequencies and a TofCamIntrin,
 * and returns an int.
 */
package com.oplus.engineercamera.toftest;

public class TOFTriCalibration {
    public native static int tofDoCalibration(String input_image_path, String output_image_path, String[] imagefile_name, int cam_index,
                                              int[] cam_frequency, int num_of_frequency, TofCamIntrin param, int iSerialNo,
                                              String calibration_depthfile_path, String calibration_noisefile_path, String calibration_scatterfile_path);

    static {
        System.loadLibrary("tofcalibration_jni");
    }
}
