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
 *
 * The TOF verification (TOFVerificationTest) gives input.nTofImgCnt TOF frames TOF_<i>.raw in the
 * folder input.szTofCamFile and raw RGB / TELE frames (16-bit little-endian): 1 when a picture is
 * missing, 2 when one shows no chart (its 10-bit values spread less than 256), 3 when the stereo
 * params are missing or empty, and for the RGB-TOF types (nAlignTestType 2 at 400 mm, 4 at
 * 1200 mm) 5 when a TOF frame is missing or empty, 6 when the mean depth (mm) of the frames
 * differs from the distance by more than <MaxDepthErr> of the config (20 when absent); else 0.
 * The report gets that difference as its depth errors.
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

/* The TOF verification's check (see the top); the pictures are raw frames. */
static jint alignprecision_tofVerification(JNIEnv *env, jobject input, jobject report, int frames,
        const char *rgb, const char *tele, const unsigned char *stereo, long stereoSize, const char *config) {
    jclass cls = (*env)->GetObjectClass(env, input);
    int type = (*env)->GetIntField(env, input, (*env)->GetFieldID(env, cls, "nAlignTestType", "I"));
    long rgbSpread = dualpictures_rawSpread(rgb), teleSpread = dualpictures_rawSpread(tele);
    if (rgbSpread < 0 || teleSpread < 0) {
        return 1;
    }
    if (rgbSpread < 256 || teleSpread < 256) {
        return 2;
    }
    if (stereo == NULL || stereoSize == 0) {
        return 3;
    }
    if (type != 2 && type != 4) {
        return 0;
    }
    char *folder = alignprecision_string(env, input, "szTofCamFile");
    double sum = 0, count = 0;
    int missing = folder == NULL;
    for (int i = 0; i < frames && !missing; i++) {
        char path[1024];
        snprintf(path, sizeof(path), "%sTOF_%d.raw", folder, i);
        long size = 0;
        unsigned char *raw = dualpictures_readFile(path, &size);
        missing = raw == NULL || size < 2;
        for (long k = 0; k + 1 < size; k += 2) {
            sum += raw[k] | raw[k + 1] << 8;
            count++;
        }
        free(raw);
    }
    free(folder);
    if (missing) {
        return 5;
    }
    double error = alignprecision_abs(sum / count - (type == 2 ? 400 : 1200));
    if (report != NULL) {
        alignprecision_setDouble(env, report, "dDepthAccAve", error);
        alignprecision_setDouble(env, report, "dDepthAccMax", error);
    }
    return error > (config != NULL ? dualpictures_configValue(config, "MaxDepthErr", 20) : 20) ? 6 : 0;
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
    jint frames = (*env)->GetIntField(env, input, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, input),
            "nTofImgCnt", "I"));
    if (frames > 0) {
        result = alignprecision_tofVerification(env, input, report, frames, first, second, stereoData,
                stereoSize, config);
    } else if (first == NULL || second == NULL || dualpictures_bmpLuma(first, &firstMean, &firstSpread) != 0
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
