/*
 * Stand-in for the engineer HAL assist client (EngineerCameraHalAssistClientJNI), used by
 * com.oplus.engineercamera.utils.OplusHalClientJNI: it copies files between the app's folders and
 * the persist partition, which on the test machine is the real folder /mnt/vendor/persist.
 * readFileFromPersist(local, persist) copies persist to local, writeFileToPersist(local, persist)
 * copies local to persist; both return 0 when the whole file was copied, -1 when the source cannot
 * be read or the destination written.
 */
#include <jni.h>
#include <stdio.h>

static int halClient_copyFile(const char *src, const char *dst) {
    FILE *in = fopen(src, "rb");
    if (in == NULL) {
        return -1;
    }
    FILE *out = fopen(dst, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }
    char buffer[8192];
    size_t n;
    int result = 0;
    while ((n = fread(buffer, 1, sizeof(buffer), in)) > 0) {
        if (fwrite(buffer, 1, n, out) != n) {
            result = -1;
            break;
        }
    }
    fclose(in);
    if (fclose(out) != 0) {
        result = -1;
    }
    return result;
}

static int halClient_copyPaths(JNIEnv *env, jstring from, jstring to) {
    if (from == NULL || to == NULL) {
        return -1;
    }
    const char *src = (*env)->GetStringUTFChars(env, from, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, to, NULL);
    int result = halClient_copyFile(src, dst);
    (*env)->ReleaseStringUTFChars(env, from, src);
    (*env)->ReleaseStringUTFChars(env, to, dst);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_OplusHalClientJNI_connect(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_OplusHalClientJNI_readFileFromPersist(JNIEnv *env, jobject self,
        jstring localPath, jstring persistPath) {
    return halClient_copyPaths(env, persistPath, localPath);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_OplusHalClientJNI_writeFileToPersist(JNIEnv *env, jobject self,
        jstring localPath, jstring persistPath) {
    return halClient_copyPaths(env, localPath, persistPath);
}
