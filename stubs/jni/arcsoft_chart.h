/*
 * Helpers shared by the ArcSoft calibration stand-ins (arcsoftdualcamcalibrate_jni,
 * arcsofttriplecalibrate_jni, arcsoftslantverticalcalibrate_jni): the chart measured on a picture's
 * luma, a pair's pose against it, its stereo params and its verification error. File-local
 * (static) in each library that includes it.
 */
#ifndef ARCSOFT_CHART_H
#define ARCSOFT_CHART_H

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

static int arcsoftdual_measureLuma(const unsigned char *y, long w, long h, arcsoftdual_Chart *chart);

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
    int ret = arcsoftdual_measureLuma(y, w, h, chart);
    free(y);
    return ret;
}

/* Measures the chart in the luma (first w x h bytes) of a picture; 0 when done, 2 when it shows none. */
static int arcsoftdual_measureLuma(const unsigned char *y, long w, long h, arcsoftdual_Chart *chart) {
    int min = 255, max = 0;
    double sum = 0;
    for (long i = 0; i < w * h; i++) {
        min = y[i] < min ? y[i] : min;
        max = y[i] > max ? y[i] : max;
        sum += y[i];
    }
    if (max - min < 64) {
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
    chart->cx = weight > 0 ? mx / weight / w - 0.5 : 0;
    chart->cy = weight > 0 ? my / weight / h - 0.5 : 0;
    chart->angle = atan2(s4, c4) / 4 * 180 / M_PI;
    chart->width = (int) w;
    chart->height = (int) h;
    return 0;
}

/* The pair's pose against the chart (26 values, see calibrationProcessDual). */
static void arcsoftdual_pose(const arcsoftdual_Chart *m, const arcsoftdual_Chart *s, double values[26]) {
    double halfPixel = 0.5 * 70.0 / m->width;
    memset(values, 0, 26 * sizeof(double));
    values[1] = 70.0 * (m->cx + s->cx) / 2 + halfPixel;
    values[2] = 52.0 * (m->cy + s->cy) / 2 + halfPixel;
    values[3] = (m->angle + s->angle) / 2 + halfPixel;
    values[4] = (m->cx - s->cx) * m->width;
    values[5] = (m->cy - s->cy) * m->height;
    values[25] = fabs(values[5]) + 0.5;
}

/* The stereo params of a pose: its values, then bytes that follow the chart's rows and columns. */
static void arcsoftdual_params(const double *values, size_t count, jbyte *out, size_t n) {
    memset(out, 0, n);
    memcpy(out, values, n < count * sizeof(double) ? n : count * sizeof(double));
    for (size_t i = count * sizeof(double); i < n; i++) {
        out[i] = (jbyte) (i * (arcsoftdual_chartRows + arcsoftdual_chartCols));
    }
}

/*
 * The verification errors of a pair: the average (the centroid shift between the pictures plus half
 * a pixel), the maximum (half a pixel more) and the error range.
 */
static void arcsoftdual_errors(const arcsoftdual_Chart *m, const arcsoftdual_Chart *s, double errors[3]) {
    errors[0] = fabs(m->cx - s->cx) * m->width + fabs(m->cy - s->cy) * m->height + 0.5;
    errors[1] = errors[0] + 0.5;
    errors[2] = 1.0;
}

/* Calibrates a pair from its two pictures: the pose into res and the stereo params into bin; 2 when a
 * picture shows no chart. */
static jint arcsoftdual_calibratePair(JNIEnv *env, jstring mainFile, jintArray mainSize, jstring subFile,
        jintArray subSize, jbyteArray bin, jdoubleArray res) {
    arcsoftdual_Chart m, s;
    if (arcsoftdual_measure(env, mainFile, mainSize, &m) != 0 || arcsoftdual_measure(env, subFile, subSize, &s) != 0) {
        return 2;
    }
    double values[26];
    arcsoftdual_pose(&m, &s, values);
    if (res != NULL) {
        jsize n = (*env)->GetArrayLength(env, res);
        (*env)->SetDoubleArrayRegion(env, res, 0, n < 26 ? n : 26, values);
    }
    if (bin != NULL) {
        jsize n = (*env)->GetArrayLength(env, bin);
        jbyte *out = calloc((size_t) n, 1);
        arcsoftdual_params(values, 26, out, (size_t) n);
        (*env)->SetByteArrayRegion(env, bin, 0, n, out);
        free(out);
    }
    return 0;
}

/* Verifies a pair from its two pictures with its stored stereo params: the errors into res; 3 when there
 * are no stored params, 2 when a picture shows no chart. */
static jint arcsoftdual_verifyPair(JNIEnv *env, jstring mainFile, jintArray mainSize, jstring subFile,
        jintArray subSize, jbyteArray storedBin, jdoubleArray res) {
    if (storedBin == NULL || (*env)->GetArrayLength(env, storedBin) == 0) {
        return 3;
    }
    arcsoftdual_Chart m, s;
    if (arcsoftdual_measure(env, mainFile, mainSize, &m) != 0 || arcsoftdual_measure(env, subFile, subSize, &s) != 0) {
        return 2;
    }
    double values[3];
    arcsoftdual_errors(&m, &s, values);
    if (res != NULL) {
        jsize n = (*env)->GetArrayLength(env, res);
        (*env)->SetDoubleArrayRegion(env, res, 0, n < 3 ? n : 3, values);
    }
    return 0;
}

#endif
