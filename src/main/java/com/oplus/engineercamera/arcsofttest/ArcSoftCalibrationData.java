/*
 * Mutable holder for the main and sub image paths, their size arrays and the algorithm type.
 */
package com.oplus.engineercamera.arcsofttest;

class ArcSoftCalibrationData {
    String mainPath;
    int[] mainSize;
    String subPath;
    int[] subSize;
    int arcSoftType;

    ArcSoftCalibrationData(CameraArcSoftCalibrationJNI jni) {
    }
}
