/*
 * Stand-in for the dual camera calibration library (dualcalibration_jni), used by
 * com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI.
 *
 * DoCalibrationWithRetCode(cfg, inputparam, outputDir, pictureDir, ...) calibrates the pairs
 * RGB_<angle>.bmp / IR_<angle>.bmp (angles -20, 0, 20) of pictureDir, 24-bit BMPs as raw2bmp
 * writes them: 1 when no pair is there, 2 when a picture shows no chart (its luma spreads less
 * than 64 levels), else 0 after writing outputDir + "stereoParams.bin", <StereoParamsSize> bytes of
 * the config (2048 when absent) derived from the pictures' mean luma and the DAC values.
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
