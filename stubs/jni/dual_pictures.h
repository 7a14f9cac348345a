/*
 * Helpers shared by the dual calibration stand-ins (dualcalibration_jni, aftersaledualcalibration_jni,
 * tofverification_jni, triple_verification_jni; the TOF depth, RGB + tele + TOF and Polaris calibrations read their frames with it): files, the numbers of a calibration config and the luma of the BMPs that
 * raw2bmp writes. File-local (static) in each library that includes it.
 */
#ifndef DUAL_PICTURES_H
#define DUAL_PICTURES_H

#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The whole file in a malloc'd buffer, or NULL; its length in *size. */
static unsigned char *dualpictures_readFile(const char *path, long *size) {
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

/* The next .raw file of an open folder in a malloc'd buffer (its length in *size), or NULL after the last. */
static unsigned char *dualpictures_nextRaw(DIR *folder, const char *dir, long *size) {
    struct dirent *entry;
    while ((entry = readdir(folder)) != NULL) {
        size_t length = strlen(entry->d_name);
        if (length < 5 || strcmp(entry->d_name + length - 4, ".raw") != 0) {
            continue;
        }
        char path[1024];
        snprintf(path, sizeof path, "%s/%s", dir, entry->d_name);
        unsigned char *raw = dualpictures_readFile(path, size);
        if (raw != NULL) {
            return raw;
        }
    }
    return NULL;
}

/* The spread (max - min) of a raw file's 16-bit samples, or -1 when it is missing or empty. */
static long dualpictures_rawSpread(const char *path) {
    long size = 0;
    unsigned char *raw = path != NULL ? dualpictures_readFile(path, &size) : NULL;
    long lo = 65535, hi = -1;
    for (long i = 0; i + 1 < size; i += 2) {
        long v = raw[i] | raw[i + 1] << 8;
        lo = v < lo ? v : lo;
        hi = v > hi ? v : hi;
    }
    free(raw);
    return hi < 0 ? -1 : hi - lo;
}

/* The number in <tag>N</tag> of the file, or fallback. */
static double dualpictures_configValue(const char *path, const char *tag, double fallback) {
    long size = 0;
    char *text = (char *) dualpictures_readFile(path, &size);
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

/* Mean and spread (max - min) of the luma of 24-bit BMP bytes; 0 when they are one, -1 when not. */
static int dualpictures_bmpBytesLuma(const unsigned char *bmp, long size, double *mean, int *spread) {
    if (bmp == NULL || size < 54 || bmp[0] != 'B' || bmp[1] != 'M' || bmp[28] != 24) {
        return -1;
    }
    long offset = bmp[10] | bmp[11] << 8 | bmp[12] << 16 | (long) bmp[13] << 24;
    long width = bmp[18] | bmp[19] << 8 | bmp[20] << 16 | (long) bmp[21] << 24;
    long height = bmp[22] | bmp[23] << 8 | bmp[24] << 16 | (long) bmp[25] << 24;
    long rowSize = (width * 3 + 3) & ~3L;
    if (width <= 0 || height <= 0 || offset + rowSize * height > size) {
        return -1;
    }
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
    return 0;
}

/* The same for a BMP file. */
static int dualpictures_bmpLuma(const char *path, double *mean, int *spread) {
    long size = 0;
    unsigned char *bmp = dualpictures_readFile(path, &size);
    int result = dualpictures_bmpBytesLuma(bmp, size, mean, spread);
    free(bmp);
    return result;
}

static char *dualpictures_join(JNIEnv *env, jstring dir, const char *name) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    char *path = malloc(strlen(d) + strlen(name) + 1);
    strcpy(path, d);
    strcat(path, name);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    return path;
}

/*
 * Writes dir + "stereoParams.bin": <StereoParamsSize> bytes of the config (2048 when absent),
 * a sequence seeded by what the pictures measured and the two DAC values. 0 when written, 3 when
 * the file cannot be opened.
 */
static int dualpictures_writeStereoParams(JNIEnv *env, jstring configPath, jintArray dacs, jstring dir,
        unsigned int seed) {
    const char *cfg = (*env)->GetStringUTFChars(env, configPath, NULL);
    long size = (long) dualpictures_configValue(cfg, "StereoParamsSize", 2048);
    (*env)->ReleaseStringUTFChars(env, configPath, cfg);
    int dac[2] = {0, 0};
    if (dacs != NULL && (*env)->GetArrayLength(env, dacs) >= 2) {
        (*env)->GetIntArrayRegion(env, dacs, 0, 2, dac);
    }
    char *out = dualpictures_join(env, dir, "stereoParams.bin");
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

#endif
