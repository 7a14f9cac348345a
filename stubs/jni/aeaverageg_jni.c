/*
 * Stand-in for the AE measurement library (aeaverageg_jni), used by
 * com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI.getAverageG(path, yuv, result, width,
 * height, bayer, spec, 64, mode). It measures the mean luma of the frame's centre (spec.roi_x_ratio
 * / roi_y_ratio are the margins left out on each side) as the green level and stores it in
 * result.Average_G. Within [spec.dst_min, spec.dst_max] it sets result.isFinish and repeats the
 * current exposure; otherwise it scales the exposure (the last entry of result.ExposureTime, ns)
 * by the ratio that brings the level to the middle of the range (at most 8 times either way) and
 * appends the new exposure, its change (DeltaTime) and the ratio (ExposureRatio), as decimal
 * strings. Returns 0, or -1 when the frame or the lists are missing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void aeAppend(JNIEnv *env, jobject list, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, list);
    jmethodID add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
    (*env)->CallBooleanMethod(env, list, add, (*env)->NewStringUTF(env, text));
}

static jobject aeList(JNIEnv *env, jobject result, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, result);
    return (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, cls, name, "Ljava/util/List;"));
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_autofocus_ae_AeAverageGJNI_getAverageG(JNIEnv *env, jclass cls,
        jstring path, jbyteArray yuv, jobject result, jint width, jint height, jint bayer,
        jobject spec, jint targetMin, jint mode) {
    if (yuv == NULL || result == NULL || spec == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, yuv) < (jsize) width * height) {
        return -1;
    }
    jclass specClass = (*env)->GetObjectClass(env, spec);
    int dstMin = (*env)->GetIntField(env, spec, (*env)->GetFieldID(env, specClass, "dst_min", "I"));
    int dstMax = (*env)->GetIntField(env, spec, (*env)->GetFieldID(env, specClass, "dst_max", "I"));
    float rx = (*env)->GetFloatField(env, spec, (*env)->GetFieldID(env, specClass, "roi_x_ratio", "F"));
    float ry = (*env)->GetFloatField(env, spec, (*env)->GetFieldID(env, specClass, "roi_y_ratio", "F"));
    int x0 = (int) (width * rx), x1 = width - x0, y0 = (int) (height * ry), y1 = height - y0;
    if (x1 <= x0 || y1 <= y0) {
        x0 = 0, x1 = width, y0 = 0, y1 = height;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, yuv, NULL);
    double sum = 0;
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
            sum += (unsigned char) bytes[(long) y * width + x];
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, bytes, JNI_ABORT);
    double mean = sum / ((double) (x1 - x0) * (y1 - y0));

    jclass resultClass = (*env)->GetObjectClass(env, result);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, resultClass, "Average_G", "I"), (jint) mean);
    jobject times = aeList(env, result, "ExposureTime");
    jclass listClass = (*env)->GetObjectClass(env, times);
    jint size = (*env)->CallIntMethod(env, times, (*env)->GetMethodID(env, listClass, "size", "()I"));
    if (size == 0) {
        return -1;
    }
    jstring last = (jstring) (*env)->CallObjectMethod(env, times,
            (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;"), size - 1);
    const char *lastText = (*env)->GetStringUTFChars(env, last, NULL);
    long long exposure = atoll(lastText);
    (*env)->ReleaseStringUTFChars(env, last, lastText);

    int finish = mean >= dstMin && mean <= dstMax;
    double ratio = 1;
    if (!finish) {
        ratio = ((dstMin + dstMax) / 2.0) / (mean < 1 ? 1 : mean);
        ratio = ratio > 8 ? 8 : ratio < 0.125 ? 0.125 : ratio;
    }
    long long next = (long long) (exposure * ratio);
    char text[64];
    snprintf(text, sizeof(text), "%lld", next);
    aeAppend(env, times, text);
    snprintf(text, sizeof(text), "%lld", next - exposure);
    aeAppend(env, aeList(env, result, "DeltaTime"), text);
    snprintf(text, sizeof(text), "%f", ratio);
    aeAppend(env, aeList(env, result, "ExposureRatio"), text);
    (*env)->SetBooleanField(env, result, (*env)->GetFieldID(env, resultClass, "isFinish", "Z"),
            finish ? JNI_TRUE : JNI_FALSE);
    return 0;
}
