/*
 * Stand-in for the phone's Polaris TOF calibration library (tofcalibrationoplus_jni), used by
 * com.oplus.engineercamera.toftest.TOFCalibrationOplusJNI. tofCalibration is called (serial
 * number, folder, folder, configuration XML, report CSV, stereo params bin). It reads the
 * configuration (Mode, Frequencies as a comma list, FramesPerFrequency) and, for each frequency,
 * the raw frames the HAL dumped in <folder>/rawdata_cec/<frequency>_VGA; a frame counts when it
 * is not empty and not one flat value. It writes one report line per frequency (frames counted,
 * mean 16-bit value). When every frequency has FramesPerFrequency frames it writes
 * <folder>/tof_cal_oplus_<mode in lower case>.bin (8192 bytes: the serial number and the mean of
 * each frequency, then zeros) and gives 0; otherwise 1 + the index of the first frequency short
 * of frames; -1 when the configuration can't be read or the bin can't be written.
 */
#include <ctype.h>
#include "dual_pictures.h"

#define TOFCALOPLUS_BIN_LENGTH 8192

/* The text of <name>...</name> copied into out (empty when absent). */
static void tofcaloplus_tag(const char *xml, const char *name, char *out, size_t length) {
    char open[64];
    snprintf(open, sizeof open, "<%s>", name);
    const char *at = strstr(xml, open);
    out[0] = 0;
    if (at != NULL) {
        at += strlen(open);
        const char *end = strchr(at, '<');
        size_t n = end == NULL ? strlen(at) : (size_t) (end - at);
        n = n < length - 1 ? n : length - 1;
        memcpy(out, at, n);
        out[n] = 0;
    }
}

/* Counts the frames of one folder that hold an image, adding their mean values to *sum. */
static int tofcaloplus_folder(const char *dir, double *sum) {
    DIR *folder = opendir(dir);
    int frames = 0;
    if (folder == NULL) {
        return 0;
    }
    unsigned char *raw;
    long size = 0;
    while ((raw = dualpictures_nextRaw(folder, dir, &size)) != NULL) {
        double total = 0;
        int varied = 0;
        long n = 0;
        for (long i = 0; i + 1 < size; i += 2, n++) {
            int v = raw[i] | raw[i + 1] << 8;
            total += v;
            varied = varied || v != (raw[0] | raw[1] << 8);
        }
        free(raw);
        if (n > 0 && varied) {
            frames++;
            *sum += total / n;
        }
    }
    closedir(folder);
    return frames;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_toftest_TOFCalibrationOplusJNI_tofCalibration(
        JNIEnv *env, jclass clazz, jstring jSerial, jstring jDir, jstring jDir2, jstring jConfig,
        jstring jReport, jstring jStereoParams) {
    const char *serial = (*env)->GetStringUTFChars(env, jSerial, NULL);
    const char *dir = (*env)->GetStringUTFChars(env, jDir, NULL);
    const char *config = (*env)->GetStringUTFChars(env, jConfig, NULL);
    const char *reportPath = (*env)->GetStringUTFChars(env, jReport, NULL);
    long size = 0;
    char *xml = (char *) dualpictures_readFile(config, &size);
    int result = -1;
    if (xml != NULL) {
        char mode[32], list[256], needed[16], path[1024];
        tofcaloplus_tag(xml, "Mode", mode, sizeof mode);
        tofcaloplus_tag(xml, "Frequencies", list, sizeof list);
        tofcaloplus_tag(xml, "FramesPerFrequency", needed, sizeof needed);
        char bin[TOFCALOPLUS_BIN_LENGTH] = {0};
        int used = snprintf(bin, sizeof bin, "serial=%s\nmode=%s\n", serial, mode);
        FILE *report = fopen(reportPath, "w");
        if (report != NULL) {
            fprintf(report, "frequency,frames,mean\n");
        }
        result = 0;
        int index = 0;
        for (char *frequency = strtok(list, ","); frequency != NULL; frequency = strtok(NULL, ","), index++) {
            double sum = 0;
            snprintf(path, sizeof path, "%s/rawdata_cec/%s_VGA", dir, frequency);
            int frames = tofcaloplus_folder(path, &sum);
            double mean = frames > 0 ? sum / frames : 0;
            if (report != NULL) {
                fprintf(report, "%s,%d,%.2f\n", frequency, frames, mean);
            }
            if (frames < atoi(needed) && result == 0) {
                result = index + 1;
            }
            if (used < (int) sizeof bin) {
                used += snprintf(bin + used, sizeof bin - used, "%s=%.2f\n", frequency, mean);
            }
        }
        if (report != NULL) {
            fprintf(report, "result,%d\n", result);
            fclose(report);
        }
        if (result == 0) {
            for (char *c = mode; *c; c++) {
                *c = (char) tolower((unsigned char) *c);
            }
            snprintf(path, sizeof path, "%s/tof_cal_oplus_%s.bin", dir, mode);
            FILE *out = fopen(path, "wb");
            if (out == NULL || fwrite(bin, 1, sizeof bin, out) != sizeof bin) {
                result = -1;
            }
            if (out != NULL) {
                fclose(out);
            }
        }
        free(xml);
    }
    (*env)->ReleaseStringUTFChars(env, jSerial, serial);
    (*env)->ReleaseStringUTFChars(env, jDir, dir);
    (*env)->ReleaseStringUTFChars(env, jConfig, config);
    (*env)->ReleaseStringUTFChars(env, jReport, reportPath);
    return result;
}
