/*
 * Stand-in for the engineer HAL assist client library (EngineerCameraHalAssistClientJNI), used by
 * com.oplus.engineercamera.utils.OplusHalClientJNI: connect() reaches the service (here always,
 * 0), and writeFileToPersist(local path, persist path) copies the local file to the persist path,
 * which is a real folder on the test machine. Returns 0 when the whole file was copied, -1 when the
 * local file cannot be read or the persist file cannot be written.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_OplusHalClientJNI_connect(JNIEnv *env, jobject self) {
    return 0;
}

static int halClientCopy(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    if (in == NULL) {
        return -1;
    }
    FILE *out = fopen(to, "wb");
    int result = out == NULL ? -1 : 0;
    char buffer[8192];
    size_t n;
    while (result == 0 && (n = fread(buffer, 1, sizeof(buffer), in)) > 0) {
        if (fwrite(buffer, 1, n, out) != n) {
            result = -1;
        }
    }
    if (result == 0 && ferror(in)) {
        result = -1;
    }
    if (out != NULL && fclose(out) != 0) {
        result = -1;
    }
    fclose(in);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_OplusHalClientJNI_writeFileToPersist(JNIEnv *env, jobject self,
        jstring localPath, jstring persistPath) {
    if (localPath == NULL || persistPath == NULL) {
        return -1;
    }
    const char *local = (*env)->GetStringUTFChars(env, localPath, NULL);
    const char *persist = (*env)->GetStringUTFChars(env, persistPath, NULL);
    int result = halClientCopy(local, persist);
    (*env)->ReleaseStringUTFChars(env, localPath, local);
    (*env)->ReleaseStringUTFChars(env, persistPath, persist);
    return result;
}
