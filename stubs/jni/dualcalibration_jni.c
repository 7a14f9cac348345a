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

/* The whole file in a malloc'd buffer, or NULL; its length in *size. */
static unsigned char *dualcalib_readFile(const char *path, long *size) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    *size = ftell(file);
    fseek(file, 0, SEEK_SET);
    unsigned char *data = malloc((size_t) *size + 1);
    if (data != NULL && fread(data, 1, (size_t) *size, file) != (size_t) *size) {
        free(data);
        data = NULL;
    }
    fclose(file);
    if (data != NULL) {
        data[*size] = 0;
    }
    return data;
}

/* The number in <tag>N</tag> of the file, or fallback. */
static double dualcalib_configValue(const char *path, const char *tag, double fallback) {
    long size = 0;
    char *text = (char *) dualcalib_readFile(path, &size);
    if (text == NULL) {
        return fallback;
    }
    char open[64];
    snprintf(open, sizeof(open), "<%s>", tag);
    char *at = strstr(text, open);
    double value = at != NULL ? atof(at + strlen(open)) : fallback;
    free(text);
    return value;
}

/* Mean and spread (max - min) of the luma of a 24-bit BMP; 0 when it is one, -1 when not. */
static int dualcalib_bmpLuma(const char *path, double *mean, int *spread) {
    long size = 0;
    unsigned char *bmp = dualcalib_readFile(path, &size);
    if (bmp == NULL) {
        return -1;
    }
    int result = -1;
    if (size >= 54 && bmp[0] == 'B' && bmp[1] == 'M' && bmp[28] == 24) {
        long offset = bmp[10] | bmp[11] << 8 | bmp[12] << 16 | (long) bmp[13] << 24;
        long width = bmp[18] | bmp[19] << 8 | bmp[20] << 16 | (long) bmp[21] << 24;
        long height = bmp[22] | bmp[23] << 8 | bmp[24] << 16 | (long) bmp[25] << 24;
        long rowSize = (width * 3 + 3) & ~3L;
        if (width > 0 && height > 0 && offset + rowSize * height <= size) {
            double sum = 0;
            int min = 255, max = 0;
            for (long y = 0; y < height; y++) {
                const unsigned char *row = bmp + offset + y * rowSize;
                for (long x = 0; x < width; x++) {
                    int luma = (29 * row[3 * x] + 150 * row[3 * x + 1] + 77 * row[3 * x + 2]) >> 8;
                    sum += luma;
                    min = luma < min ? luma : min;
                    max = luma > max ? luma : max;
                }
            }
            *mean = sum / ((double) width * height);
            *spread = max - min;
            result = 0;
        }
    }
    free(bmp);
    return result;
}

static char *dualcalib_join(JNIEnv *env, jstring dir, const char *name) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    char *path = malloc(strlen(d) + strlen(name) + 1);
    strcpy(path, d);
    strcat(path, name);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    return path;
}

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
        char *rgb = dualcalib_join(env, pictureDir, name);
        snprintf(name, sizeof(name), "IR_%s.bmp", angles[a]);
        char *ir = dualcalib_join(env, pictureDir, name);
        int found = dualcalib_bmpLuma(rgb, &rgbMean, &rgbSpread) == 0 && dualcalib_bmpLuma(ir, &irMean, &irSpread) == 0;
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
    const char *cfg = (*env)->GetStringUTFChars(env, configPath, NULL);
    long size = (long) dualcalib_configValue(cfg, "StereoParamsSize", 2048);
    (*env)->ReleaseStringUTFChars(env, configPath, cfg);
    int dac[2] = {0, 0};
    if (dacs != NULL && (*env)->GetArrayLength(env, dacs) >= 2) {
        (*env)->GetIntArrayRegion(env, dacs, 0, 2, dac);
    }
    char *out = dualcalib_join(env, outputDir, "stereoParams.bin");
    FILE *file = fopen(out, "wb");
    free(out);
    if (file == NULL) {
        return 3;
    }
    seed ^= (unsigned int) dac[0] << 16 ^ (unsigned int) dac[1];
    for (long i = 0; i < size; i++) {
        seed = seed * 1103515245u + 12345u;
        fputc((int) (seed >> 16) & 0xFF, file);
    }
    fclose(file);
    return 0;
}
