/*
 * Stand-in for the dual-camera calibration library (dualcalibration_jni), used by
 * com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI. DoCalibrationWithRetCode(config
 * xml, input params xml, main image dir, sub image dir, ois[], ois count, dac[], dac count, output
 * dir), as the triple calibration calls it: the three angle pictures main_{0,1,2}.bmp of the main
 * dir and wide_{0,1,2}.bmp (or tele_{0,1,2}.bmp) of the sub dir must be readable 24-bit BMPs
 * with a mean green of at least 16. It then writes the stereo params bin of 4096 bytes
 * (CameraUtil.getMwStereoParamsLength / getMtStereoParamsLength) into the output dir, under the
 * name the input params file gives in <StereoParamsFile>, else mwStereoParams.bin for the wide
 * pictures and mtStereoParams.bin for the tele ones: the magic
 * "STPR", then per angle the main and sub mean green, then the DACs and OIS values it was given,
 * little-endian 32-bit, zeros after. Returns 0 then; 1 when a configuration file is missing, 2 for
 * a missing picture, 3 for a too dark one, 4 when the bin cannot be written.
 */
#include <jni.h>
#include "standin_bmp.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DUAL_CALIB_BIN_SIZE 4096

static int dualCalibExists(const char *path) {
    FILE *file = path == NULL ? NULL : fopen(path, "rb");
    if (file != NULL) {
        fclose(file);
    }
    return file != NULL;
}

static void dualCalibPut32(unsigned char *p, long v) {
    for (int i = 0; i < 4; i++) {
        p[i] = (unsigned char) (v >> (8 * i));
    }
}

/* The bin name of <StereoParamsFile> in the input params file, when it gives one. */
static void dualCalibOutputName(const char *input, char *name, size_t size) {
    char text[8192];
    FILE *file = fopen(input, "rb");
    size_t n = file == NULL ? 0 : fread(text, 1, sizeof(text) - 1, file);
    if (file != NULL) {
        fclose(file);
    }
    text[n] = 0;
    char *start = strstr(text, "<StereoParamsFile>");
    char *end = start == NULL ? NULL : strstr(start, "</StereoParamsFile>");
    start = start == NULL ? NULL : start + strlen("<StereoParamsFile>");
    if (end != NULL && end > start && (size_t) (end - start) < size && memchr(start, '/', end - start) == NULL) {
        memcpy(name, start, end - start);
        name[end - start] = 0;
    }
}

static int dualCalibTriple(const char *config, const char *input, const char *mainDir, const char *subDir,
        const float *ois, int oisCount, const int *dac, int dacCount, const char *outDir) {
    char path[4096];
    if (!dualCalibExists(config) || !dualCalibExists(input) || mainDir == NULL || subDir == NULL || outDir == NULL) {
        return 1;
    }
    snprintf(path, sizeof(path), "%swide_0.bmp", subDir);
    const char *sub = dualCalibExists(path) ? "wide" : "tele";
    unsigned char bin[DUAL_CALIB_BIN_SIZE];
    memset(bin, 0, sizeof(bin));
    memcpy(bin, "STPR", 4);
    int at = 4;
    for (int angle = 0; angle < 3; angle++) {
        for (int side = 0; side < 2; side++) {
            snprintf(path, sizeof(path), "%s%s_%d.bmp", side == 0 ? mainDir : subDir, side == 0 ? "main" : sub, angle);
            int mean = standInBmpMeanGreen(path);
            if (mean < 16) {
                return mean < 0 ? 2 : 3;
            }
            dualCalibPut32(bin + at, mean);
            at += 4;
        }
    }
    for (int i = 0; i < dacCount && dac != NULL; i++, at += 4) {
        dualCalibPut32(bin + at, dac[i]);
    }
    for (int i = 0; i < oisCount && ois != NULL; i++, at += 4) {
        dualCalibPut32(bin + at, (long) ois[i]);
    }
    char name[256];
    snprintf(name, sizeof(name), "%sStereoParams.bin", sub[0] == 'w' ? "mw" : "mt");
    dualCalibOutputName(input, name, sizeof(name));
    snprintf(path, sizeof(path), "%s%s", outDir, name);
    FILE *file = fopen(path, "wb");
    if (file == NULL) {
        return 4;
    }
    size_t written = fwrite(bin, 1, sizeof(bin), file);
    fclose(file);
    return written == sizeof(bin) ? 0 : 4;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_dualtest_CameraDualCalibrationJNI_DoCalibrationWithRetCode(JNIEnv *env,
        jclass cls, jstring configFile, jstring inputFile, jstring mainDir, jstring subDir,
        jfloatArray ois, jint oisCount, jintArray dac, jint dacCount, jstring outDir) {
    jstring strings[5] = {configFile, inputFile, mainDir, subDir, outDir};
    const char *chars[5];
    for (int i = 0; i < 5; i++) {
        chars[i] = strings[i] == NULL ? NULL : (*env)->GetStringUTFChars(env, strings[i], NULL);
    }
    jfloat *oisValues = ois == NULL ? NULL : (*env)->GetFloatArrayElements(env, ois, NULL);
    jint *dacValues = dac == NULL ? NULL : (*env)->GetIntArrayElements(env, dac, NULL);
    if (ois != NULL && oisCount > (*env)->GetArrayLength(env, ois)) {
        oisCount = (*env)->GetArrayLength(env, ois);
    }
    if (dac != NULL && dacCount > (*env)->GetArrayLength(env, dac)) {
        dacCount = (*env)->GetArrayLength(env, dac);
    }
    int result = dualCalibTriple(chars[0], chars[1], chars[2], chars[3], oisValues, oisCount,
            (const int *) dacValues, dacCount, chars[4]);
    if (oisValues != NULL) (*env)->ReleaseFloatArrayElements(env, ois, oisValues, JNI_ABORT);
    if (dacValues != NULL) (*env)->ReleaseIntArrayElements(env, dac, dacValues, JNI_ABORT);
    for (int i = 0; i < 5; i++) {
        if (chars[i] != NULL) (*env)->ReleaseStringUTFChars(env, strings[i], chars[i]);
    }
    return result;
}
