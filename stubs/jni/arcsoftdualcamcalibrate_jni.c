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

typedef struct {
    double cx, cy, angle;
    int width, height;
} arcsoftdual_Chart;

static int arcsoftdual_chartRows = 19, arcsoftdual_chartCols = 14;

/* Measures the chart in the luma of a width x height YUV file; 0 when done, 2 when not. */
static int arcsoftdual_measure(JNIEnv *env, jstring file, jintArray size, arcsoftdual_Chart *chart) {
    if (file == NULL || size == NULL || (*env)->GetArrayLength(env, size) < 2) {
        return 2;
    }
    jint wh[2];
    (*env)->GetIntArrayRegion(env, size, 0, 2, wh);
    long w = wh[0], h = wh[1];
    if (w < 3 || h < 3) {
        return 2;
    }
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *in = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (in == NULL) {
        return 2;
    }
    unsigned char *y = malloc((size_t) (w * h));
    size_t got = y != NULL ? fread(y, 1, (size_t) (w * h), in) : 0;
    fclose(in);
    if (got != (size_t) (w * h)) {
        free(y);
        return 2;
    }
    int min = 255, max = 0;
    double sum = 0;
    for (long i = 0; i < w * h; i++) {
        min = y[i] < min ? y[i] : min;
        max = y[i] > max ? y[i] : max;
        sum += y[i];
    }
    if (max - min < 64) {
        free(y);
        return 2;
    }
    /* Edges are followed on a grid of about 160 columns, so that pixel steps along them count little. */
    long k = w / 160 > 1 ? w / 160 : 1;
    double mean = sum / (w * h), weight = 0, mx = 0, my = 0, s4 = 0, c4 = 0;
    for (long r = k; r < h - k; r += k) {
        for (long c = k; c < w - k; c += k) {
            int v = y[r * w + c];
            if (v < mean) {
                weight += mean - v;
                mx += (mean - v) * c;
                my += (mean - v) * r;
            }
            double gx = y[r * w + c + k] - y[r * w + c - k];
            double gy = y[(r + k) * w + c] - y[(r - k) * w + c];
            double m2 = gx * gx + gy * gy;
            if (m2 > 0) {
                double a = atan2(gy, gx);
                s4 += m2 * sin(4 * a);
                c4 += m2 * cos(4 * a);
            }
        }
    }
    free(y);
    chart->cx = weight > 0 ? mx / weight / w - 0.5 : 0;
    chart->cy = weight > 0 ? my / weight / h - 0.5 : 0;
    chart->angle = atan2(s4, c4) / 4 * 180 / M_PI;
    chart->width = (int) w;
    chart->height = (int) h;
    return 0;
}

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
    arcsoftdual_Chart m, s;
    if (arcsoftdual_measure(env, mainFile, mainSize, &m) != 0 || arcsoftdual_measure(env, subFile, subSize, &s) != 0) {
        return 2;
    }
    double halfPixel = 0.5 * 70.0 / m.width;
    double values[26] = {0};
    values[1] = 70.0 * (m.cx + s.cx) / 2 + halfPixel;
    values[2] = 52.0 * (m.cy + s.cy) / 2 + halfPixel;
    values[3] = (m.angle + s.angle) / 2 + halfPixel;
    values[4] = (m.cx - s.cx) * m.width;
    values[5] = (m.cy - s.cy) * m.height;
    values[25] = fabs(values[5]) + 0.5;
    if (res != NULL) {
        jsize n = (*env)->GetArrayLength(env, res);
        (*env)->SetDoubleArrayRegion(env, res, 0, n < 26 ? n : 26, values);
    }
    if (bin != NULL) {
        jsize n = (*env)->GetArrayLength(env, bin);
        jbyte *out = calloc((size_t) n, 1);
        memcpy(out, values, (size_t) n < sizeof(values) ? (size_t) n : sizeof(values));
        for (jsize i = sizeof(values); i < n; i++) {
            out[i] = (jbyte) (i * (arcsoftdual_chartRows + arcsoftdual_chartCols));
        }
        (*env)->SetByteArrayRegion(env, bin, 0, n, out);
        free(out);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_arcsofttest_CameraArcSoftCalibrationJNI_verificationProcessDual(JNIEnv *env,
        jobject self, jstring mainFile, jintArray mainSize, jstring subFile, jintArray subSize,
        jbyteArray storedBin, jdoubleArray res, jboolean pdOpen) {
    if (storedBin == NULL || (*env)->GetArrayLength(env, storedBin) == 0) {
        return 3;
    }
    arcsoftdual_Chart m, s;
    if (arcsoftdual_measure(env, mainFile, mainSize, &m) != 0 || arcsoftdual_measure(env, subFile, subSize, &s) != 0) {
        return 2;
    }
    double average = fabs(m.cx - s.cx) * m.width + fabs(m.cy - s.cy) * m.height + 0.5;
    double values[3] = {average, average + 0.5, 1.0};
    if (res != NULL) {
        jsize n = (*env)->GetArrayLength(env, res);
        (*env)->SetDoubleArrayRegion(env, res, 0, n < 3 ? n : 3, values);
    }
    return 0;
}
