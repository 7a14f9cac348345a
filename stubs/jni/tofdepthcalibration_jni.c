/*
 * Stand-in for the phone's TOF depth calibration library (tofdepthcalibration_jni), used by
 * com.oplus.engineercamera.toftest.TOFDepthCalibrationJNI. It reads TOFCalibrationAlgorithm.xml
 * in xmlPath (the four chart distances, ToleranceMm, FramesPerDistance) and the depth frames
 * (16-bit, millimetres) the HAL dumped in rawdataPath/60HZ and rawdataPath/100HZ, takes the mean
 * depth of each frame and counts it for the chart distance it lies within ToleranceMm of. Each
 * frequency with frames must have FramesPerDistance frames at every distance, and one frequency
 * at least must have frames; then it writes the offset (mean depth - distance) of every distance
 * and frequency to calibrationPath/sunny_calibration.mp and gives 0. It gives 1 when frames are
 * missing and -1 when the configuration can't be read.
 */
#include "dual_pictures.h"

#define TOFDEPTHCAL_DISTANCES 4

static int tofdepthcal_tag(const char *xml, const char *name) {
    char open[64];
    snprintf(open, sizeof open, "<%s>", name);
    const char *at = strstr(xml, open);
    return at == NULL ? -1 : atoi(at + strlen(open));
}

/* Counts and sums the frames of one frequency folder per distance; returns the frame count. */
static int tofdepthcal_folder(const char *dir, const int *distances, int tolerance,
        int *counts, double *sums) {
    DIR *folder = opendir(dir);
    int frames = 0;
    if (folder == NULL) {
        return 0;
    }
    unsigned char *raw;
    long size = 0;
    while ((raw = dualpictures_nextRaw(folder, dir, &size)) != NULL) {
        double sum = 0;
        long n = 0;
        for (long i = 0; i + 1 < size; i += 2) {
            int v = raw[i] | raw[i + 1] << 8;
            if (v > 0 && v <= 30000) {
                sum += v;
                n++;
            }
        }
        free(raw);
        frames++;
        for (int d = 0; n > 0 && d < TOFDEPTHCAL_DISTANCES; d++) {
            if (abs((int) (sum / n) - distances[d]) <= tolerance) {
                counts[d]++;
                sums[d] += sum / n;
            }
        }
    }
    closedir(folder);
    return frames;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_toftest_TOFDepthCalibrationJNI_TOFDepthCalibrationTest(
        JNIEnv *env, jclass clazz, jstring jCalibration, jstring jRaw, jstring jXml, jstring jResult) {
    const char *calibration = (*env)->GetStringUTFChars(env, jCalibration, NULL);
    const char *rawPath = (*env)->GetStringUTFChars(env, jRaw, NULL);
    const char *xmlPath = (*env)->GetStringUTFChars(env, jXml, NULL);
    char path[1024];
    long size = 0;
    snprintf(path, sizeof path, "%s/TOFCalibrationAlgorithm.xml", xmlPath);
    char *xml = (char *) dualpictures_readFile(path, &size);
    int result = -1;
    if (xml != NULL) {
        static const char *names[TOFDEPTHCAL_DISTANCES] = {
            "Distance400", "Distance740", "Distance1060", "Distance1400"};
        static const char *frequencies[2] = {"60HZ", "100HZ"};
        int distances[TOFDEPTHCAL_DISTANCES];
        for (int d = 0; d < TOFDEPTHCAL_DISTANCES; d++) {
            distances[d] = tofdepthcal_tag(xml, names[d]);
        }
        int tolerance = tofdepthcal_tag(xml, "ToleranceMm");
        int needed = tofdepthcal_tag(xml, "FramesPerDistance");
        int counts[2][TOFDEPTHCAL_DISTANCES] = {{0}};
        double sums[2][TOFDEPTHCAL_DISTANCES] = {{0}};
        int withFrames = 0, complete = 1;
        for (int f = 0; f < 2; f++) {
            snprintf(path, sizeof path, "%s/%s", rawPath, frequencies[f]);
            if (tofdepthcal_folder(path, distances, tolerance, counts[f], sums[f]) > 0) {
                withFrames++;
                for (int d = 0; d < TOFDEPTHCAL_DISTANCES; d++) {
                    complete = complete && counts[f][d] >= needed;
                }
            }
        }
        result = withFrames > 0 && complete ? 0 : 1;
        if (result == 0) {
            snprintf(path, sizeof path, "%s/sunny_calibration.mp", calibration);
            FILE *out = fopen(path, "w");
            for (int f = 0; out != NULL && f < 2; f++) {
                for (int d = 0; d < TOFDEPTHCAL_DISTANCES; d++) {
                    if (counts[f][d] > 0) {
                        fprintf(out, "%s %d %.2f\n", frequencies[f], distances[d],
                                sums[f][d] / counts[f][d] - distances[d]);
                    }
                }
            }
            if (out != NULL) {
                fclose(out);
            } else {
                result = -1;
            }
        }
        free(xml);
    }
    (*env)->ReleaseStringUTFChars(env, jCalibration, calibration);
    (*env)->ReleaseStringUTFChars(env, jRaw, rawPath);
    (*env)->ReleaseStringUTFChars(env, jXml, xmlPath);
    return result;
}
