/*
 * Stand-in for the after-sale dual camera calibration library (aftersaledualcalibration_jni), used
 * by com.oplus.engineercamera.aftersaledualtest.CameraAfterSaleDualCalibrationJNI.
 *
 * getChartRatio(cfg) reads <ChartSize> and <ImageWidth> from the calibration config and returns
 * their ratio (the chart's side over the preview width); 0 when the file or a tag is missing.
 *
 * DoCalibrationWithRetCode(cfg, inputparam, dataDir, stereoBin, storeDir, ...) calibrates the pair
 * RGB_0.bmp / IR_0.bmp of dataDir (24-bit BMPs, as raw2bmp writes them): 1 when one is missing or
 * not a BMP, 2 when one shows no chart (its luma spreads less than 64 levels), else 0 after
 * writing storeDir + "stereoParams.bin", <StereoParamsSize> bytes of the config (2048 when
 * absent) derived from the two pictures' mean luma and the DAC values. For the after-sale
 * triple calibration (main_0.bmp in dataDir) see tripleaftersale_calibrate.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "dual_pictures.h"

JNIEXPORT jfloat JNICALL
Java_com_oplus_engineercamera_aftersaledualtest_CameraAfterSaleDualCalibrationJNI_getChartRatio(JNIEnv *env,
        jclass cls, jstring configPath) {
    if (configPath == NULL) {
        return 0;
    }
    const char *path = (*env)->GetStringUTFChars(env, configPath, NULL);
    double chart = dualpictures_configValue(path, "ChartSize", 0);
    double width = dualpictures_configValue(path, "ImageWidth", 0);
    (*env)->ReleaseStringUTFChars(env, configPath, path);
    return width > 0 ? (jfloat) (chart / width) : 0;
}

/*
 * The after-sale triple pair: main_0.bmp with wide_0.bmp (or, without it, tele_0.bmp) of dataDir,
 * checked as the dual pair is; the stereo params are then named after stereoBin
 * (mwStereoParams.bin / mtStereoParams.bin) in storeDir.
 */
static int tripleaftersale_calibrate(JNIEnv *env, jstring configPath, jstring dataDir, jstring stereoBin,
        jstring storeDir, jintArray dacs) {
    char *mainBmp = dualpictures_join(env, dataDir, "main_0.bmp");
    char *second = dualpictures_join(env, dataDir, "wide_0.bmp");
    FILE *probe = fopen(second, "rb");
    if (probe != NULL) {
        fclose(probe);
    } else {
        free(second);
        second = dualpictures_join(env, dataDir, "tele_0.bmp");
    }
    double mainMean = 0, secondMean = 0;
    int mainSpread = 0, secondSpread = 0;
    int result = 0;
    if (dualpictures_bmpLuma(mainBmp, &mainMean, &mainSpread) != 0
            || dualpictures_bmpLuma(second, &secondMean, &secondSpread) != 0) {
        result = 1;
    } else if (mainSpread < 64 || secondSpread < 64) {
        result = 2;
    }
    free(mainBmp);
    free(second);
    if (result != 0 || stereoBin == NULL) {
        return result != 0 ? result : 1;
    }
    result = dualpictures_writeStereoParams(env, configPath, dacs, storeDir,
            (unsigned int) (mainMean * 1000) ^ (unsigned int) (secondMean * 1000) << 8);
    if (result == 0) {
        const char *bin = (*env)->GetStringUTFChars(env, stereoBin, NULL);
        const char *name = strrchr(bin, '/') != NULL ? strrchr(bin, '/') + 1 : bin;
        char *from = dualpictures_join(env, storeDir, "stereoParams.bin");
        char *to = dualpictures_join(env, storeDir, name);
        if (rename(from, to) != 0) {
            result = 3;
        }
        free(from);
        free(to);
        (*env)->ReleaseStringUTFChars(env, stereoBin, bin);
    }
    return result;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_aftersaledualtest_CameraAfterSaleDualCalibrationJNI_DoCalibrationWithRetCode(
        JNIEnv *env, jclass cls, jstring configPath, jstring inputparamPath, jstring dataDir,
        jstring stereoBin, jstring storeDir, jfloatArray values, jint valueCount, jintArray dacs,
        jint dacCount, jstring extra) {
    if (configPath == NULL || dataDir == NULL || storeDir == NULL) {
        return 1;
    }
    /* The after-sale triple calibration hands main_0.bmp with wide_0.bmp or tele_0.bmp. */
    char *tripleMain = dualpictures_join(env, dataDir, "main_0.bmp");
    FILE *probe = fopen(tripleMain, "rb");
    free(tripleMain);
    if (probe != NULL) {
        fclose(probe);
        return tripleaftersale_calibrate(env, configPath, dataDir, stereoBin, storeDir, dacs);
    }
    char *rgb = dualpictures_join(env, dataDir, "RGB_0.bmp");
    char *ir = dualpictures_join(env, dataDir, "IR_0.bmp");
    double rgbMean = 0, irMean = 0;
    int rgbSpread = 0, irSpread = 0;
    int result = 0;
    if (dualpictures_bmpLuma(rgb, &rgbMean, &rgbSpread) != 0 || dualpictures_bmpLuma(ir, &irMean, &irSpread) != 0) {
        result = 1;
    } else if (rgbSpread < 64 || irSpread < 64) {
        result = 2;
    }
    free(rgb);
    free(ir);
    if (result != 0) {
        return result;
    }
    return dualpictures_writeStereoParams(env, configPath, dacs, storeDir,
            (unsigned int) (rgbMean * 1000) ^ (unsigned int) (irMean * 1000) << 8);
}
