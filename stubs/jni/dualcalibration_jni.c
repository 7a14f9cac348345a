/*
 * Stand-in for the dual camera calibration library (dualcalibration_jni), used by
 * com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI.
 *
 * DoCalibrationWithRetCode(cfg, inputparam, outputDir, pictureDir, ...) calibrates the pairs
 * RGB_<angle>.bmp / IR_<angle>.bmp (angles -20, 0, 20) of pictureDir, 24-bit BMPs as raw2bmp
 * writes them: 1 when no pair is there, 2 when a picture shows no chart (its luma spreads less
 * than 64 levels), else 0 after writing outputDir + "stereoParams.bin", <StereoParamsSize> bytes of
 * the config (2048 when absent) derived from the pictures' mean luma and the DAC values.
 *
 * DoDualCalibration(input, report) does the same with the BMP bytes of the input (mMainPic0 /
 * mAuxPic0 and the +-20 pairs, those present), mAlgoConfig, mVcmCode and mCalibBinSavePath.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "dual_pictures.h"

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_dualtest_CameraDualCalibrationJNI_DoCalibrationWithRetCode(JNIEnv *env,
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
