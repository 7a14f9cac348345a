/*
 * Stand-in for the phone's sensor dark noise library (camera_dark_noise_jni), used by
 * com.oplus.engineercamera.darknoise.CameraDarkNoiseJNI. Frames are width x height little-endian
 * 16-bit pixels of 10 bits; the black level is taken off each pixel (levels below it count as 0).
 * Each algorithm measures its figure, writes "item,value,limit,result" and one line to the CSV path
 * and returns 1 (pass) when the figure is within its limit, else 0; 0 also for missing or short
 * frames. Figures, on the 10-bit scale:
 *   TN   the mean (over every 4th pixel) of each pixel's standard deviation across the frames, <= 2;
 *   FPN  the standard deviation of the column means of the frames' mean, <= 2;
 *   DPC  the pixels more than 32 away from the mean of their four same-colour neighbours, at most
 *        one in 10000;
 *   DSNU the spread (max - min) of the means of 8 x 8 blocks of the frame, <= 4.
 * The config path is not read: the limits above stand for it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    int count;
    jbyteArray arrays[16];
    jbyte *data[16];
} DarkNoiseFrames;

/* Square root by Newton's steps (no libm in these libraries). */
static double darkNoiseSqrt(double v) {
    if (v <= 0) {
        return 0;
    }
    double r = v > 1 ? v : 1;
    for (int i = 0; i < 60; i++) {
        r = (r + v / r) / 2;
    }
    return r;
}

static int darkNoiseLevel(const jbyte *frame, long i, int blackLevel) {
    int v = (((unsigned char) frame[2 * i]) | (((unsigned char) frame[2 * i + 1]) << 8)) - blackLevel;
    return v < 0 ? 0 : v;
}

static int darkNoiseGet(JNIEnv *env, jobjectArray frames, jbyteArray single, int n, int width, int height,
        DarkNoiseFrames *out) {
    out->count = 0;
    if (width <= 2 || height <= 2) {
        return 0;
    }
    long need = (long) width * height * 2;
    if (single != NULL) {
        n = 1;
    }
    if (n <= 0 || n > 16) {
        return 0;
    }
    for (int k = 0; k < n; k++) {
        jbyteArray array = single != NULL ? single : (jbyteArray) (*env)->GetObjectArrayElement(env, frames, k);
        if (array == NULL || (*env)->GetArrayLength(env, array) < need) {
            return 0;
        }
        out->arrays[k] = array;
        out->data[k] = (*env)->GetByteArrayElements(env, array, NULL);
        out->count = k + 1;
    }
    return 1;
}

static void darkNoiseRelease(JNIEnv *env, DarkNoiseFrames *frames) {
    for (int k = 0; k < frames->count; k++) {
        (*env)->ReleaseByteArrayElements(env, frames->arrays[k], frames->data[k], JNI_ABORT);
    }
}

static int darkNoiseReport(JNIEnv *env, jstring csvPath, const char *item, double value, double limit) {
    int pass = value <= limit;
    if (csvPath != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, csvPath, NULL);
        FILE *file = fopen(path, "w");
        (*env)->ReleaseStringUTFChars(env, csvPath, path);
        if (file != NULL) {
            fprintf(file, "item,value,limit,result\n%s,%.3f,%.3f,%s\n", item, value, limit, pass ? "pass" : "fail");
            fclose(file);
        }
    }
    return pass;
}

/* The mean of the frames at pixel i. */
static double darkNoiseMean(const DarkNoiseFrames *frames, long i, int blackLevel) {
    double sum = 0;
    for (int k = 0; k < frames->count; k++) {
        sum += darkNoiseLevel(frames->data[k], i, blackLevel);
    }
    return sum / frames->count;
}

static int darkNoiseTn(JNIEnv *env, DarkNoiseFrames *f, int width, int height, int blackLevel, jstring csv) {
    double total = 0;
    long samples = 0;
    for (long i = 0; i < (long) width * height; i += 4) {
        double mean = darkNoiseMean(f, i, blackLevel), var = 0;
        for (int k = 0; k < f->count; k++) {
            double d = darkNoiseLevel(f->data[k], i, blackLevel) - mean;
            var += d * d;
        }
        total += darkNoiseSqrt(var / f->count);
        samples++;
    }
    return darkNoiseReport(env, csv, "TN", total / samples, 2.0);
}

static int darkNoiseFpn(JNIEnv *env, DarkNoiseFrames *f, int width, int height, int blackLevel, jstring csv) {
    double sum = 0, sumSq = 0;
    for (int x = 0; x < width; x++) {
        double column = 0;
        for (int y = 0; y < height; y++) {
            column += darkNoiseMean(f, (long) y * width + x, blackLevel);
        }
        column /= height;
        sum += column;
        sumSq += column * column;
    }
    double mean = sum / width;
    double var = sumSq / width - mean * mean;
    return darkNoiseReport(env, csv, "FPN", darkNoiseSqrt(var > 0 ? var : 0), 2.0);
}

static int darkNoiseDpc(JNIEnv *env, DarkNoiseFrames *f, int width, int height, int blackLevel, jstring csv) {
    long defects = 0;
    for (int y = 2; y < height - 2; y++) {
        for (int x = 2; x < width - 2; x++) {
            long i = (long) y * width + x;
            double around = (darkNoiseMean(f, i - 2, blackLevel) + darkNoiseMean(f, i + 2, blackLevel)
                    + darkNoiseMean(f, i - 2L * width, blackLevel) + darkNoiseMean(f, i + 2L * width, blackLevel)) / 4;
            double d = darkNoiseMean(f, i, blackLevel) - around;
            if (d > 32 || d < -32) {
                defects++;
            }
        }
    }
    double limit = (double) width * height / 10000;
    return darkNoiseReport(env, csv, "DPC", (double) defects, limit);
}

static int darkNoiseDsnu(JNIEnv *env, DarkNoiseFrames *f, int width, int height, int blackLevel, jstring csv) {
    double low = 1e9, high = -1e9;
    for (int by = 0; by < 8; by++) {
        for (int bx = 0; bx < 8; bx++) {
            double sum = 0;
            long count = 0;
            for (int y = by * height / 8; y < (by + 1) * height / 8; y += 2) {
                for (int x = bx * width / 8; x < (bx + 1) * width / 8; x += 2) {
                    sum += darkNoiseMean(f, (long) y * width + x, blackLevel);
                    count++;
                }
            }
            double mean = count > 0 ? sum / count : 0;
            low = mean < low ? mean : low;
            high = mean > high ? mean : high;
        }
    }
    return darkNoiseReport(env, csv, "DSNU", high - low, 4.0);
}

#define DARK_NOISE_RUN(call, frames, single, n)                                        \
    DarkNoiseFrames f;                                                                  \
    if (!darkNoiseGet(env, frames, single, n, width, height, &f)) {                     \
        darkNoiseRelease(env, &f);                                                      \
        return 0;                                                                       \
    }                                                                                   \
    int result = call(env, &f, width, height, blackLevel, csvPath);                     \
    darkNoiseRelease(env, &f);                                                          \
    return result;

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_darknoise_CameraDarkNoiseJNI_TN(JNIEnv *env, jclass cls, jobjectArray frames,
        jint n, jint width, jint height, jint pattern, jint blackLevel, jboolean debug, jstring config,
        jstring csvPath) {
    DARK_NOISE_RUN(darkNoiseTn, frames, NULL, n)
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_darknoise_CameraDarkNoiseJNI_FPN(JNIEnv *env, jclass cls, jobjectArray frames,
        jint n, jint width, jint height, jint pattern, jint blackLevel, jstring config, jstring csvPath) {
    DARK_NOISE_RUN(darkNoiseFpn, frames, NULL, n)
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_darknoise_CameraDarkNoiseJNI_FPNsingle(JNIEnv *env, jclass cls, jbyteArray frame,
        jint width, jint height, jint pattern, jint blackLevel, jstring config, jstring csvPath) {
    DARK_NOISE_RUN(darkNoiseFpn, NULL, frame, 1)
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_darknoise_CameraDarkNoiseJNI_DPC(JNIEnv *env, jclass cls, jobjectArray frames,
        jint n, jint width, jint height, jint pattern, jint blackLevel, jboolean debug, jstring config,
        jstring csvPath) {
    DARK_NOISE_RUN(darkNoiseDpc, frames, NULL, n)
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_darknoise_CameraDarkNoiseJNI_DPCsingle(JNIEnv *env, jclass cls, jbyteArray frame,
        jint width, jint height, jint pattern, jint blackLevel, jboolean debug, jstring config, jstring csvPath) {
    DARK_NOISE_RUN(darkNoiseDpc, NULL, frame, 1)
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_darknoise_CameraDarkNoiseJNI_DSNU(JNIEnv *env, jclass cls, jbyteArray frame,
        jint width, jint height, jint pattern, jint blackLevel, jstring config, jstring csvPath) {
    DARK_NOISE_RUN(darkNoiseDsnu, NULL, frame, 1)
}
