/*
 * Stand-in for the ArcSoft slant vertical calibration library (arcsoftslantverticalcalibrate_jni),
 * used by com.oplus.engineercamera.arcsofttest.CameraArcSoftCalibrationJNI when the slant vertical
 * algorithm is configured; CameraArcSoftCalibrationSingleTest calls it with the NV21 pictures of up
 * to three cameras (format, width, height, data each; a null picture is left out).
 *
 * The pictures present form the pairs in order: the first two the ultra wide pair, the second and
 * third the wide tele pair. Each picture's chart is measured as the dual library does
 * (arcsoft_chart.h). nativeCalibProcess: per pair, res gets yaw, pitch, roll and the x, y shift
 * (indexes 0-4 for the first pair, 5-9 for the second), and its stereo params are written to the
 * pair's bin file (uwName, wtName). nativeVerifProcess: with each pair's bin file (3 when one is
 * missing), res gets its average error, maximum error and error range (0-2, then 3-5).
 * Fewer than two pictures, or one that is short or shows no chart, make the call return 2.
 */
#include "arcsoft_chart.h"

/* Measures the pictures present; their number, or -1 when one shows no chart. */
static int arcsoftslant_measure(JNIEnv *env, jint w[3], jint h[3], jbyteArray data[3], arcsoftdual_Chart charts[3]) {
    int count = 0;
    for (int i = 0; i < 3; i++) {
        if (data[i] == NULL) {
            continue;
        }
        if (w[i] < 3 || h[i] < 3 || (*env)->GetArrayLength(env, data[i]) < (jsize) (w[i] * h[i])) {
            return -1;
        }
        jbyte *y = (*env)->GetByteArrayElements(env, data[i], NULL);
        int ret = arcsoftdual_measureLuma((const unsigned char *) y, w[i], h[i], &charts[count]);
        (*env)->ReleaseByteArrayElements(env, data[i], y, JNI_ABORT);
        if (ret != 0) {
            return -1;
        }
        count++;
    }
    return count;
}

static FILE *arcsoftslant_open(JNIEnv *env, jstring name, const char *mode) {
    if (name == NULL) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *file = fopen(path, mode);
    (*env)->ReleaseStringUTFChars(env, name, path);
    return file;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_initChartParams(JNIEnv *env,
        jobject self, jint rows, jint cols, jint blockSize) {
    arcsoftdual_chartRows = rows;
    arcsoftdual_chartCols = cols;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_nativeCalibProcess(JNIEnv *env,
        jobject self, jint f1, jint w1, jint h1, jbyteArray d1, jint f2, jint w2, jint h2, jbyteArray d2,
        jint f3, jint w3, jint h3, jbyteArray d3, jstring uwName, jstring wtName, jdoubleArray res) {
    jint w[3] = {w1, w2, w3}, h[3] = {h1, h2, h3};
    jbyteArray data[3] = {d1, d2, d3};
    jstring names[2] = {uwName, wtName};
    arcsoftdual_Chart charts[3];
    int count = arcsoftslant_measure(env, w, h, data, charts);
    if (count < 2) {
        return 2;
    }
    double values[10] = {0};
    for (int p = 0; p + 1 < count; p++) {
        double pose[26];
        arcsoftdual_pose(&charts[p], &charts[p + 1], pose);
        memcpy(values + 5 * p, pose + 1, 5 * sizeof(double));
        jbyte params[2048];
        arcsoftdual_params(pose, 26, params, sizeof(params));
        FILE *bin = arcsoftslant_open(env, names[p], "wb");
        if (bin == NULL || fwrite(params, 1, sizeof(params), bin) != sizeof(params)) {
            if (bin != NULL) {
                fclose(bin);
            }
            return 2;
        }
        fclose(bin);
    }
    if (res != NULL) {
        jsize n = (*env)->GetArrayLength(env, res);
        (*env)->SetDoubleArrayRegion(env, res, 0, n < 5 * (count - 1) ? n : 5 * (count - 1), values);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_nativeVerifProcess(JNIEnv *env,
        jobject self, jint f1, jint w1, jint h1, jbyteArray d1, jint f2, jint w2, jint h2, jbyteArray d2,
        jint f3, jint w3, jint h3, jbyteArray d3, jstring uwName, jstring wtName, jdoubleArray res) {
    jint w[3] = {w1, w2, w3}, h[3] = {h1, h2, h3};
    jbyteArray data[3] = {d1, d2, d3};
    jstring names[2] = {uwName, wtName};
    arcsoftdual_Chart charts[3];
    int count = arcsoftslant_measure(env, w, h, data, charts);
    if (count < 2) {
        return 2;
    }
    double values[6] = {0};
    for (int p = 0; p + 1 < count; p++) {
        FILE *bin = arcsoftslant_open(env, names[p], "rb");
        if (bin == NULL) {
            return 3;
        }
        fclose(bin);
        arcsoftdual_errors(&charts[p], &charts[p + 1], values + 3 * p);
    }
    if (res != NULL) {
        jsize n = (*env)->GetArrayLength(env, res);
        (*env)->SetDoubleArrayRegion(env, res, 0, n < 3 * (count - 1) ? n : 3 * (count - 1), values);
    }
    return 0;
}
