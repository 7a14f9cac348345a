/*
 * Stand-in for the phone's RGB + tele + TOF calibration library (tofcalibration_jni), used by
 * com.oplus.engineercamera.toftest.TOFTriCalibration. tofDoCalibration passes (0) when the
 * configuration file can be read and each named frame in the folder holds an image (a file that
 * is not empty and not one flat value); otherwise it returns 1 + the index of the first missing
 * or blank frame (-1 for a missing configuration).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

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
        if (!tofcal_frame_ok(path)) {
            verdict = i + 1;
        }
        (*env)->ReleaseStringUTFChars(env, jName, name);
    }
    (*env)->ReleaseStringUTFChars(env, jDir, dir);
    return verdict;
}
