/*
 * Stand-in for the AE average-G library (aeaverageg_jni), used by
 * com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI.
 *
 * getAverageG(path, yuv, result, width, height, bayer, spec, ...) measures the mean luma of the
 * frame's centre (spec.roi_x_ratio / roi_y_ratio of each side are left out around it) as the
 * average G, stores it in result.Average_G and sets result.isFinish when it lies within
 * spec.dst_min .. spec.dst_max. It appends to result.ExposureTime the next exposure (the last one
 * scaled so that the average G would reach the middle of the range, 1 ms to 1 s) and to
 * result.DeltaTime its change, both as decimal strings of nanoseconds. Returns the average G, or
 * -1 when the frame is shorter than width x height.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jobject aeaverageg_field(JNIEnv *env, jobject obj, const char *name, const char *type) {
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, type));
}

static void aeaverageg_add(JNIEnv *env, jobject list, long long value) {
    char text[32];
    snprintf(text, sizeof(text), "%lld", value);
    jclass cls = (*env)->GetObjectClass(env, list);
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"),
            (*env)->NewStringUTF(env, text));
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_autofocus_ae_AeAverageGJNI_getAverageG(JNIEnv *env, jclass cls,
        jstring path, jbyteArray yuv, jobject result, jint width, jint height, jint bayer, jobject spec,
        jint targetMin, jint targetMax) {
    if (yuv == NULL || result == NULL || spec == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, yuv) < (jsize) width * height) {
        return -1;
    }
    jclass specClass = (*env)->GetObjectClass(env, spec);
    float roiX = (*env)->GetFloatField(env, spec, (*env)->GetFieldID(env, specClass, "roi_x_ratio", "F"));
    float roiY = (*env)->GetFloatField(env, spec, (*env)->GetFieldID(env, specClass, "roi_y_ratio", "F"));
    int dstMin = (*env)->GetIntField(env, spec, (*env)->GetFieldID(env, specClass, "dst_min", "I"));
    int dstMax = (*env)->GetIntField(env, spec, (*env)->GetFieldID(env, specClass, "dst_max", "I"));
    jbyte *y = (*env)->GetByteArrayElements(env, yuv, NULL);
    int x0 = (int) (width * roiX), y0 = (int) (height * roiY);
    double sum = 0;
    long count = 0;
    for (int r = y0; r < height - y0; r++) {
        for (int c = x0; c < width - x0; c++) {
            sum += (unsigned char) y[(long) r * width + c];
            count++;
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, y, JNI_ABORT);
    int average = count > 0 ? (int) (sum / count + 0.5) : 0;
    jclass resultClass = (*env)->GetObjectClass(env, result);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, resultClass, "Average_G", "I"), average);
    (*env)->SetBooleanField(env, result, (*env)->GetFieldID(env, resultClass, "isFinish", "Z"),
            average >= dstMin && average <= dstMax);
    jobject exposures = aeaverageg_field(env, result, "ExposureTime", "Ljava/util/List;");
    jobject deltas = aeaverageg_field(env, result, "DeltaTime", "Ljava/util/List;");
    jclass listClass = (*env)->GetObjectClass(env, exposures);
    jint size = (*env)->CallIntMethod(env, exposures, (*env)->GetMethodID(env, listClass, "size", "()I"));
    long long last = 10000000LL;
    if (size > 0) {
        jstring text = (jstring) (*env)->CallObjectMethod(env, exposures,
                (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;"), size - 1);
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        last = atoll(chars) > 0 ? atoll(chars) : last;
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    long long next = average > 0 ? (long long) ((double) last * (dstMin + dstMax) / 2 / average) : last * 2;
    next = next < 1000000LL ? 1000000LL : next > 1000000000LL ? 1000000000LL : next;
    if (average >= dstMin && average <= dstMax) {
        next = last;
    }
    aeaverageg_add(env, exposures, next);
    aeaverageg_add(env, deltas, next - last);
    return average;
}
