/*
 * Stand-in for the dual-camera calibration library (dualcalibration_jni), used by
 * com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI. DoCalibrationWithRetCode serves two
 * kinds of callers, told apart by the pictures they leave:
 *
 * The triple calibration passes (config xml, input params xml, main image dir, sub image dir, ois[],
 * ois count, dac[], dac count, output dir): the three angle pictures main_{0,1,2}.bmp of the main
 * dir and wide_{0,1,2}.bmp (or tele_{0,1,2}.bmp) of the sub dir must be readable 24-bit BMPs
 * with a mean green of at least 16 that show a chart (as the dual pairs below). It then writes the stereo params bin of 4096 bytes
 * (CameraUtil.getMwStereoParamsLength / getMtStereoParamsLength) into the output dir, under the
 * name the input params file gives in <StereoParamsFile>, else mwStereoParams.bin for the wide
 * pictures and mtStereoParams.bin for the tele ones: the magic
 * "STPR", then per angle the main and sub mean green, then the DACs and OIS values it was given,
 * little-endian 32-bit, zeros after. Returns 0 then; 1 when a configuration file is missing, 2 for
 * a missing picture, 3 for a too dark one, 4 when the bin cannot be written, 5 for a picture
 * without a chart.
 *
 * The dual calibration screens pass (cfg, inputparam, outputDir, pictureDir, ...): it calibrates the pairs
 * RGB_<angle>.bmp / IR_<angle>.bmp (angles -20, 0, 20) of pictureDir, 24-bit BMPs as raw2bmp
 * writes them: 1 when no pair is there, 2 when a picture shows no chart (its luma spreads less
 * than 64 levels), else 0 after writing outputDir + "stereoParams.bin", <StereoParamsSize> bytes of
 * the config (2048 when absent) derived from the pictures' mean luma and the DAC values.
  *
 * DoDualCalibration(input, report) does the same with the BMP bytes of the input (mMainPic0 /
 * mAuxPic0 and the +-20 pairs, those present), mAlgoConfig, mVcmCode and mCalibBinSavePath.
 */
#include <jni.h>
#include "standin_bmp.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "dual_pictures.h"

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
            int mean = standInBmpMeanGreen(path), spread = 0;
            double luma = 0;
            if (mean < 16) {
                return mean < 0 ? 2 : 3;
            }
            if (dualpictures_bmpLuma(path, &luma, &spread) != 0 || spread < 64) {
                return 5;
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

static jint dualCalibTripleEntry(JNIEnv *env,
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

static jint dualCalibPairEntry(JNIEnv *env,
        jclass cls, jstring configPath, jstring inputparamPath, jstring outputDir, jstring pictureDir,
        jfloatArray values, jint valueCount, jintArray dacs, jint dacCount, jstring logDir) {
    if (configPath == NULL || outputDir == NULL || pictureDir == NULL) {
        return 1;
    }
    static const char *angles[] = {"-20", "0", "20"};
    unsigned int seed = 0;
    int pairs = 0;
    for (int a = 0; a < 3; a++) {
        char name[32];
        double rgbMean = 0, irMean = 0;
        int rgbSpread = 0, irSpread = 0;
        snprintf(name, sizeof(name), "RGB_%s.bmp", angles[a]);
        char *rgb = dualpictures_join(env, pictureDir, name);
        snprintf(name, sizeof(name), "IR_%s.bmp", angles[a]);
        char *ir = dualpictures_join(env, pictureDir, name);
        int found = dualpictures_bmpLuma(rgb, &rgbMean, &rgbSpread) == 0 && dualpictures_bmpLuma(ir, &irMean, &irSpread) == 0;
        free(rgb);
        free(ir);
        if (!found) {
            continue;
        }
        if (rgbSpread < 64 || irSpread < 64) {
            return 2;
        }
        pairs++;
        seed = seed * 31 + (unsigned int) (rgbMean * 1000) + ((unsigned int) (irMean * 1000) << 8);
    }
    if (pairs == 0) {
        return 1;
    }
    return dualpictures_writeStereoParams(env, configPath, dacs, outputDir, seed);
}

static jobject dualcalib_field(JNIEnv *env, jobject obj, const char *name, const char *type) {
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, type));
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_dualtest_CameraDualCalibrationJNI_DoDualCalibration(JNIEnv *env, jclass cls,
        jobject input, jobject report) {
    if (input == NULL) {
        return 1;
    }
    static const char *pairs[][2] = {{"mMainPicNegative20", "mAuxPicNegative20"}, {"mMainPic0", "mAuxPic0"},
        {"mMainPicPositive20", "mAuxPicPositive20"}};
    unsigned int seed = 0;
    int found = 0;
    for (int p = 0; p < 3; p++) {
        double mean[2] = {0, 0};
        int spread[2] = {0, 0}, present = 1;
        for (int k = 0; k < 2; k++) {
            jbyteArray bmp = (jbyteArray) dualcalib_field(env, input, pairs[p][k], "[B");
            if (bmp == NULL) {
                present = 0;
                continue;
            }
            jsize size = (*env)->GetArrayLength(env, bmp);
            jbyte *bytes = (*env)->GetByteArrayElements(env, bmp, NULL);
            present &= dualpictures_bmpBytesLuma((const unsigned char *) bytes, size, &mean[k], &spread[k]) == 0;
            (*env)->ReleaseByteArrayElements(env, bmp, bytes, JNI_ABORT);
        }
        if (!present) {
            continue;
        }
        if (spread[0] < 64 || spread[1] < 64) {
            return 2;
        }
        found++;
        seed = seed * 31 + (unsigned int) (mean[0] * 1000) + ((unsigned int) (mean[1] * 1000) << 8);
    }
    jstring config = (jstring) dualcalib_field(env, input, "mAlgoConfig", "Ljava/lang/String;");
    jstring dir = (jstring) dualcalib_field(env, input, "mCalibBinSavePath", "Ljava/lang/String;");
    if (found == 0 || config == NULL || dir == NULL) {
        return 1;
    }
    return dualpictures_writeStereoParams(env, config, (jintArray) dualcalib_field(env, input, "mVcmCode", "[I"), dir, seed);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_dualtest_CameraDualCalibrationJNI_DoCalibrationWithRetCode(JNIEnv *env,
        jclass cls, jstring a, jstring b, jstring c, jstring d, jfloatArray values, jint valueCount,
        jintArray dacs, jint dacCount, jstring e) {
    /* The triple calibration's main dir holds main_0.bmp; the dual screens' picture dir RGB_*.bmp. */
    int triple = 0;
    if (c != NULL) {
        char *mainPicture = dualpictures_join(env, c, "main_0.bmp");
        triple = dualCalibExists(mainPicture);
        free(mainPicture);
    }
    return triple ? dualCalibTripleEntry(env, cls, a, b, c, d, values, valueCount, dacs, dacCount, e)
            : dualCalibPairEntry(env, cls, a, b, c, d, values, valueCount, dacs, dacCount, e);
}
