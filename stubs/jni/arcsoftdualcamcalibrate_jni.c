/*
 * Stand-in for the ArcSoft dual camera calibration library (arcsoftdualcamcalibrate_jni), used by
 * com.oplus.engineercamera.arcsofttest.CameraArcSoftCalibrationJNI when the dual calibration and
 * verification are both configured.
 *
 * Each picture is an NV21 (or any YUV 4:2:0 with the luma first) file of the given width x height;
 * its chart is measured on the luma: the centroid of the dark squares (as a fraction of the
 * picture, from the centre) and the orientation of the squares' edges (degrees, within +-45),
 * followed on a grid of about 160 columns.
 * A picture that is missing, short, or shows no chart (its luma spreads less than 64 levels) makes
 * the call return 2, which callers show as a wrong scene.
 *
 * calibrationProcessDual: the pair's pose against the chart, in res (26 values): [1] yaw and [2]
 * pitch, the mean centroid offset over a 70 x 52 degree field of view, [3] roll, the mean edge
 * orientation, each plus the half-pixel angle of the main picture (corner positions are known to
 * half a pixel); [4], [5] the centroid shift between the pictures in main pixels, [25] the
 * vertical shift plus half a pixel. The stereo params (bin, 2048 bytes) carry these values.
 * verificationProcessDual: with the stored stereo params (3 when there are none), res gets the
 * average error (the centroid shift between the pictures plus half a pixel), the maximum error
 * (half a pixel more) and the error range (their spread).
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "arcsoft_chart.h"

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_initChartParams(JNIEnv *env,
        jobject self, jint rows, jint cols, jint blockSize) {
    arcsoftdual_chartRows = rows;
    arcsoftdual_chartCols = cols;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_calibrationProcessDual(JNIEnv *env,
        jobject self, jstring mainFile, jintArray mainSize, jstring subFile, jintArray subSize,
        jbyteArray bin, jdoubleArray res, jboolean pdOpen) {
    return arcsoftdual_calibratePair(env, mainFile, mainSize, subFile, subSize, bin, res);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_verificationProcessDual(JNIEnv *env,
        jobject self, jstring mainFile, jintArray mainSize, jstring subFile, jintArray subSize,
        jbyteArray storedBin, jdoubleArray res, jboolean pdOpen) {
    return arcsoftdual_verifyPair(env, mainFile, mainSize, subFile, subSize, storedBin, res);
}
