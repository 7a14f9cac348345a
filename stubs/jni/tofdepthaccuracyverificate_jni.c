/*
 * Stand-in for the phone's TOF depth accuracy library (tofdepthaccuracyverificate_jni), used by
 * com.oplus.engineercamera.toftest.TOFDepthAccuracyPrecisionTest. It reads the depth frames
 * (16-bit, millimetres) the test saved in <dir>/TestType_<type>/<i>.raw, takes the mean depth of
 * the centre of each, and passes (0) when the mean of the frames lies within AccuracyPercent of
 * the chart distance of the test type (near: types 1, 2; far: 3, 4; mixed 5: either) and the
 * frame means spread no more than PrecisionMm. It fails (1) otherwise and gives -1 when the
 * configuration or the 15 frames can't be read. The verdict and the numbers go to
 * <dir>/TestType_<type>_result.txt.
 * Called as (serial number, frame folder, configuration XML, test type, result folder).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TOFDEPTH_FRAMES 15

static int tofdepth_tag(const char *xml, const char *name, int fallback) {
    char open[64];
    snprintf(open, sizeof open, "<%s>", name);
    const char *at = strstr(xml, open);
    return at == NULL ? fallback : atoi(at + strlen(open));
}

static char *tofdepth_read(const char *path, long *size) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return NULL;
    }
    fseek(file, 0, SEEK_END);
    *size = ftell(file);
    fseek(file, 0, SEEK_SET);
    char *data = malloc(*size + 1);
    *size = (long) fread(data, 1, *size, file);
    data[*size] = 0;
    fclose(file);
    return data;
}

/* Mean depth of the middle half (both ways) of a frame; -1 when it has no valid depth. */
static double tofdepth_centre(const unsigned char *raw, int width, int height) {
    double sum = 0;
    long n = 0;
    for (int y = height / 4; y < height * 3 / 4; y++) {
        for (int x = width / 4; x < width * 3 / 4; x++) {
            int v = raw[2 * (y * width + x)] | raw[2 * (y * width + x) + 1] << 8;
            if (v > 0 && v <= 30000) {
                sum += v;
                n++;
            }
        }
    }
    return n == 0 ? -1 : sum / n;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_toftest_TOFDepthAccuracyPrecisionTest_TOFDepthAccuracyPrecisionTest(
        JNIEnv *env, jclass clazz, jstring jSerial, jstring jDir, jstring jConfig, jint type, jstring jOut) {
    const char *serial = jSerial == NULL ? "" : (*env)->GetStringUTFChars(env, jSerial, NULL);
    const char *dir = (*env)->GetStringUTFChars(env, jDir, NULL);
    const char *config = (*env)->GetStringUTFChars(env, jConfig, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jOut, NULL);
    int verdict = -1;
    long size = 0;
    char *xml = tofdepth_read(config, &size);
    if (xml != NULL) {
        int width = tofdepth_tag(xml, "Width", 480);
        int height = tofdepth_tag(xml, "Height", 180);
        int near = tofdepth_tag(xml, "NearDistance", 400);
        int far = tofdepth_tag(xml, "FarDistance", 1200);
        int percent = tofdepth_tag(xml, "AccuracyPercent", 2);
        int precision = tofdepth_tag(xml, "PrecisionMm", 10);
        double sum = 0, lo = 1e9, hi = -1;
        int frames = 0;
        for (int i = 0; i < TOFDEPTH_FRAMES; i++) {
            char path[1024];
            snprintf(path, sizeof path, "%s/TestType_%d/%d.raw", dir, type, i);
            long length = 0;
            char *raw = tofdepth_read(path, &length);
            if (raw == NULL) {
                break;
            }
            double mean = length >= 2L * width * height
                    ? tofdepth_centre((unsigned char *) raw, width, height) : -1;
            free(raw);
            if (mean < 0) {
                break;
            }
            sum += mean;
            lo = mean < lo ? mean : lo;
            hi = mean > hi ? mean : hi;
            frames++;
        }
        if (frames == TOFDEPTH_FRAMES) {
            double mean = sum / frames;
            int nearOk = mean >= near * (100.0 - percent) / 100 && mean <= near * (100.0 + percent) / 100;
            int farOk = mean >= far * (100.0 - percent) / 100 && mean <= far * (100.0 + percent) / 100;
            int accurate = type <= 2 ? nearOk : type <= 4 ? farOk : (nearOk || farOk);
            verdict = accurate && hi - lo <= precision ? 0 : 1;
            char path[1024];
            snprintf(path, sizeof path, "%s/TestType_%d_result.txt", out, type);
            FILE *report = fopen(path, "w");
            if (report != NULL) {
                fprintf(report, "serial=%s\nmean=%.1f\nspread=%.1f\nresult=%s\n", serial, mean, hi - lo,
                        verdict == 0 ? "PASS" : "FAIL");
                fclose(report);
            }
        }
        free(xml);
    }
    if (jSerial != NULL) {
        (*env)->ReleaseStringUTFChars(env, jSerial, serial);
    }
    (*env)->ReleaseStringUTFChars(env, jDir, dir);
    (*env)->ReleaseStringUTFChars(env, jConfig, config);
    (*env)->ReleaseStringUTFChars(env, jOut, out);
    return verdict;
}
