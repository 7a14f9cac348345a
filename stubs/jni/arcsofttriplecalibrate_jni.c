/*
 * Stand-in for the ArcSoft triple camera calibration library (arcsofttriplecalibrate_jni), used by
 * com.oplus.engineercamera.arcsofttest.CameraArcSoftCalibrationJNI when the dual calibration and
 * verification are not both configured (and the slant vertical algorithm is not).
 *
 * Each call takes one pair of the three rear cameras: calibrationProcess12 the ultra wide and wide
 * pair, calibrationProcess23 the wide and tele pair, and computes it as the dual library does (see
 * arcsoftdualcamcalibrate_jni.c and arcsoft_chart.h): the pair's pose against the chart in res (26
 * values: [1] yaw, [2] pitch, [3] roll, [4], [5] the shift, [25] the vertical error) and the stereo
 * params in bin; verificationProcess12/23 give, with the stored stereo params (3 when there are
 * none), the average error, the maximum error and the error range. A picture that is missing,
 * short or shows no chart makes the call return 2.
 */
#include "arcsoft_chart.h"

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_initChartParams(JNIEnv *env,
        jobject self, jint rows, jint cols, jint blockSize) {
    arcsoftdual_chartRows = rows;
    arcsoftdual_chartCols = cols;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_calibrationProcess23(JNIEnv *env,
        jobject self, jstring mainFile, jintArray mainSize, jstring subFile, jintArray subSize,
        jbyteArray bin, jdoubleArray res) {
    return arcsoftdual_calibratePair(env, mainFile, mainSize, subFile, subSize, bin, res);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_calibrationProcess12(JNIEnv *env,
        jobject self, jstring mainFile, jintArray mainSize, jstring subFile, jintArray subSize,
        jbyteArray bin, jdoubleArray res) {
    return arcsoftdual_calibratePair(env, mainFile, mainSize, subFile, subSize, bin, res);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_verificationProcess23(JNIEnv *env,
        jobject self, jstring mainFile, jintArray mainSize, jstring subFile, jintArray subSize,
        jbyteArray storedBin, jdoubleArray res) {
    return arcsoftdual_verifyPair(env, mainFile, mainSize, subFile, subSize, storedBin, res);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_verificationProcess12(JNIEnv *env,
        jobject self, jstring mainFile, jintArray mainSize, jstring subFile, jintArray subSize,
        jbyteArray storedBin, jdoubleArray res) {
    return arcsoftdual_verifyPair(env, mainFile, mainSize, subFile, subSize, storedBin, res);
}
