/*
 * Stand-in for the phone's flash environment check library (flash_environment_check_jni), used by
 * com.oplus.engineercamera.flashcalibrationtest.FlashEnvironmentCheckJni. Both checks take a raw
 * preview frame (width x height little-endian 16-bit pixels of rawBitDepth bits) and judge its mean
 * level on the 8-bit scale: the dark check (torch off, long exposure) passes when the mean is at
 * most 16, the bright check (torch on) when it is at least 100. Return codes index the app's
 * environment_check_result texts: 1 pass, 2 too bright, 3 too dark, 4 frame too short.
 */
#include <jni.h>

static int flashEnvMeanLevel(JNIEnv *env, jbyteArray rawData, jint width, jint height, jint bitDepth) {
    if (rawData == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, rawData) < (jsize) ((long) width * height * 2)) {
        return -1;
    }
    if (bitDepth < 8 || bitDepth > 16) {
        bitDepth = 10;
    }
    jbyte *raw = (*env)->GetByteArrayElements(env, rawData, NULL);
    const unsigned char *p = (const unsigned char *) raw;
    double sum = 0;
    long n = (long) width * height;
    for (long i = 0; i < n; i++) {
        sum += p[2 * i] | (p[2 * i + 1] << 8);
    }
    (*env)->ReleaseByteArrayElements(env, rawData, raw, JNI_ABORT);
    return (int) (sum / n) >> (bitDepth - 8);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_flashcalibrationtest_FlashEnvironmentCheckJni_darkEnvironmentCheck(JNIEnv *env,
        jclass cls, jbyteArray rawData, jstring rawName, jint width, jint height, jint bitDepth, jint cfa,
        jstring paramFile) {
    int mean = flashEnvMeanLevel(env, rawData, width, height, bitDepth);
    return mean < 0 ? 4 : mean <= 16 ? 1 : 2;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_flashcalibrationtest_FlashEnvironmentCheckJni_brightEnvironmentCheck(JNIEnv *env,
        jclass cls, jbyteArray rawData, jstring rawName, jint width, jint height, jint bitDepth, jint cfa,
        jstring paramFile) {
    int mean = flashEnvMeanLevel(env, rawData, width, height, bitDepth);
    return mean < 0 ? 4 : mean >= 100 ? 1 : 3;
}
