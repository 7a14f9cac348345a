/*
 * Stand-in for the phone's RGB + tele + TOF calibration library (tofcalibration_jni), used by
 * com.oplus.engineercamera.toftest.TOFTriCalibration. tofDoCalibration passes (0) when the
 * configuration file can be read and each named frame in the folder holds an image: an RGB or
 * tele frame (16-bit raw) shows the chart, its 10-bit values spreading 256 or more (the 64 luma
 * levels of the dual stand-ins), and a TOF frame is not empty and not one flat value; otherwise
 * it returns 1 + the index of the first missing or blank frame (-1 for a missing configuration).
 * On a pass it writes the calibration, stereoParams.bin (2048 bytes: the DACs, the intrinsics
 * given and the mean level of each frame, then zeros), to the folder of savePath.
 */
#include "dual_pictures.h"

/* The mean byte of a file (0 when it can't be read). */
static double tofcal_mean(const char *path) {
    FILE *file = fopen(path, "rb");
    double sum = 0;
    long n = 0;
    if (file == NULL) {
        return 0;
    }
    for (int c = fgetc(file); c != EOF; c = fgetc(file), n++) {
        sum += c;
    }
    fclose(file);
    return n > 0 ? sum / n : 0;
}

/* 1 when the file exists, is not empty and its bytes are not all the same. */
static int tofcal_frame_ok(const char *path) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return 0;
    }
    int first = fgetc(file);
    int varied = 0;
    for (int c = first; c != EOF && !varied; c = fgetc(file)) {
        varied = c != first;
    }
    fclose(file);
    return first != EOF && varied;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_toftest_TOFTriCalibration_tofDoCalibration(
        JNIEnv *env, jclass clazz, jstring jConfig, jstring jDir, jobjectArray names, jint count,
        jintArray dacs, jint dacCount, jobject intrinsics, jint serial, jstring depthPath,
        jstring savePath, jstring scatterPath) {
    const char *config = (*env)->GetStringUTFChars(env, jConfig, NULL);
    FILE *cfg = fopen(config, "r");
    (*env)->ReleaseStringUTFChars(env, jConfig, config);
    if (cfg == NULL) {
        return -1;
    }
    fclose(cfg);
    const char *dir = (*env)->GetStringUTFChars(env, jDir, NULL);
    jint verdict = 0;
    jsize length = (*env)->GetArrayLength(env, names);
    for (jint i = 0; i < count && i < length && verdict == 0; i++) {
        jstring jName = (jstring) (*env)->GetObjectArrayElement(env, names, i);
        const char *name = (*env)->GetStringUTFChars(env, jName, NULL);
        char path[1024];
        snprintf(path, sizeof path, "%s/%s", dir, name);
        if (strncmp(name, "TOF", 3) == 0 ? !tofcal_frame_ok(path) : dualpictures_rawSpread(path) < 256) {
            verdict = i + 1;
        }
        (*env)->ReleaseStringUTFChars(env, jName, name);
    }
    if (verdict == 0) {
        char bin[2048] = {0};
        jint *dac = (*env)->GetIntArrayElements(env, dacs, NULL);
        int used = 0;
        for (jint i = 0; i < dacCount && i < (*env)->GetArrayLength(env, dacs); i++) {
            used += snprintf(bin + used, sizeof bin - used, "dac%d=%d\n", (int) i, (int) dac[i]);
        }
        (*env)->ReleaseIntArrayElements(env, dacs, dac, JNI_ABORT);
        jclass intrinClass = (*env)->GetObjectClass(env, intrinsics);
        static const char *fields[] = {"fx", "fy", "cx", "cy", "k1", "k2", "k3", "k4", "p1", "p2"};
        for (int i = 0; i < 10 && used < (int) sizeof bin; i++) {
            jfloat value = (*env)->GetFloatField(env, intrinsics,
                    (*env)->GetFieldID(env, intrinClass, fields[i], "F"));
            used += snprintf(bin + used, sizeof bin - used, "%s=%f\n", fields[i], value);
        }
        for (jint i = 0; i < count && i < length && used < (int) sizeof bin; i++) {
            jstring jName = (jstring) (*env)->GetObjectArrayElement(env, names, i);
            const char *name = (*env)->GetStringUTFChars(env, jName, NULL);
            char path[1024];
            snprintf(path, sizeof path, "%s/%s", dir, name);
            used += snprintf(bin + used, sizeof bin - used, "%s=%.2f\n", name, tofcal_mean(path));
            (*env)->ReleaseStringUTFChars(env, jName, name);
        }
        const char *save = (*env)->GetStringUTFChars(env, savePath, NULL);
        char path[1024];
        snprintf(path, sizeof path, "%s/stereoParams.bin", save);
        (*env)->ReleaseStringUTFChars(env, savePath, save);
        FILE *out = fopen(path, "wb");
        if (out == NULL || fwrite(bin, 1, sizeof bin, out) != sizeof bin) {
            verdict = -1;
        }
        if (out != NULL) {
            fclose(out);
        }
    }
    (*env)->ReleaseStringUTFChars(env, jDir, dir);
    return verdict;
}
