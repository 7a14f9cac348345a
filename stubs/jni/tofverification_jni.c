/*
 * Stand-in for the alignment precision test of the TOF / dual camera verification library
 * (tofverification_jni), used by com.oplus.engineercamera.toftest.TOFTriVerificationJNI.
 *
 * AlignPrecisionTest(input, report) checks the pictures input.szRgb1CamFile and
 * input.szTeleCamFile (24-bit BMPs, as raw2bmp writes them) against the stereo params
 * input.szCamStereoParamsBinFile: 1 when a picture is missing or not a BMP, 2 when one shows no
 * chart (its luma spreads less than 64 levels), 3 when the stereo params are missing or empty,
 * 4 when the pictures' vertical offset (the rows between their luma centroids, on the first
 * picture's scale) exceeds <MaxVdirectErr> of input.szConfigFile (2 when absent), else 0. The
 * report gets the offset as its vertical errors and the luma difference as its depth errors.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "dual_pictures.h"

static double alignprecision_abs(double value) {
    return value < 0 ? -value : value;
}

/* The luma-weighted mean row of a 24-bit BMP, from the top, as a fraction of its height. */
static double alignprecision_rowCentroid(const char *path) {
    long size = 0;
    unsigned char *bmp = dualpictures_readFile(path, &size);
    if (bmp == NULL) {
        return 0;
    }
    long offset = bmp[10] | bmp[11] << 8 | bmp[12] << 16 | (long) bmp[13] << 24;
    long width = bmp[18] | bmp[19] << 8 | bmp[20] << 16 | (long) bmp[21] << 24;
    long height = bmp[22] | bmp[23] << 8 | bmp[24] << 16 | (long) bmp[25] << 24;
    long rowSize = (width * 3 + 3) & ~3L;
    double weight = 0, moment = 0;
    for (long y = 0; y < height && offset + (y + 1) * rowSize <= size; y++) {
        const unsigned char *row = bmp + offset + (height - 1 - y) * rowSize;
        for (long x = 0; x < width; x++) {
            double luma = (29 * row[3 * x] + 150 * row[3 * x + 1] + 77 * row[3 * x + 2]) >> 8;
            weight += luma;
            moment += luma * (y + 0.5);
        }
    }
    free(bmp);
    return weight > 0 && height > 0 ? moment / weight / height : 0;
}

/* The String field of obj, as a malloc'd C string, or NULL. */
static char *alignprecision_string(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring value = (jstring) (*env)->GetObjectField(env, obj,
            (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static void alignprecision_setDouble(JNIEnv *env, jobject obj, const char *name, double value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetDoubleField(env, obj, (*env)->GetFieldID(env, cls, name, "D"), value);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_toftest_TOFTriVerificationJNI_AlignPrecisionTest(JNIEnv *env, jclass cls,
        jobject input, jobject report) {
    if (input == NULL) {
        return 1;
    }
    char *first = alignprecision_string(env, input, "szRgb1CamFile");
    char *second = alignprecision_string(env, input, "szTeleCamFile");
    char *stereo = alignprecision_string(env, input, "szCamStereoParamsBinFile");
    char *config = alignprecision_string(env, input, "szConfigFile");
    double firstMean = 0, secondMean = 0;
    int firstSpread = 0, secondSpread = 0;
    long stereoSize = 0;
    unsigned char *stereoData = stereo != NULL ? dualpictures_readFile(stereo, &stereoSize) : NULL;
    int result = 0;
    if (first == NULL || second == NULL || dualpictures_bmpLuma(first, &firstMean, &firstSpread) != 0
            || dualpictures_bmpLuma(second, &secondMean, &secondSpread) != 0) {
        result = 1;
    } else if (firstSpread < 64 || secondSpread < 64) {
        result = 2;
    } else if (stereoData == NULL || stereoSize == 0) {
        result = 3;
    } else {
        long size = 0;
        unsigned char *bmp = dualpictures_readFile(first, &size);
        long height = bmp != NULL && size >= 26 ? (bmp[22] | bmp[23] << 8 | bmp[24] << 16 | (long) bmp[25] << 24) : 0;
        free(bmp);
        double offset = alignprecision_abs(alignprecision_rowCentroid(first) - alignprecision_rowCentroid(second)) * height;
        double limit = config != NULL ? dualpictures_configValue(config, "MaxVdirectErr", 2) : 2;
        if (report != NULL) {
            alignprecision_setDouble(env, report, "dVdirectErrAve", offset);
            alignprecision_setDouble(env, report, "dVdirectErrMax", offset);
            alignprecision_setDouble(env, report, "dDepthAccAve", alignprecision_abs(firstMean - secondMean));
            alignprecision_setDouble(env, report, "dDepthAccMax", alignprecision_abs(firstMean - secondMean));
        }
        result = offset > limit ? 4 : 0;
    }
    free(stereoData);
    free(first);
    free(second);
    free(stereo);
    free(config);
    return result;
}
