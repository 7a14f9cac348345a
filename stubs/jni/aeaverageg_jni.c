/*
 * Stand-in for the software AE library (aeaverageg_jni), used by
 * com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI.getAverageG(dump path, YUV420p frame,
 * AeResult, width, height, Bayer order, AeSpec, 64, 3): the mean green of the frame's centre
 * (roi_x_ratio x roi_y_ratio of it, from the Y, U and V of each pixel, BT.601) goes to
 * Average_G. When it lies within [dst_min, dst_max] the AE is finished (isFinish) and the last
 * exposure is kept; otherwise the next exposure is the last one (the last ExposureTime entry, in
 * ns; 10 ms when there is none) scaled by the middle of the range over the mean, within 100 us
 * and 1 s. Either way the exposure, its change (DeltaTime) and its ratio to the last one are
 * appended to the lists as decimal strings. Returns the mean, or -1 for a frame too short for
 * width x height.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static long long aeAverageGLast(JNIEnv *env, jobject list, jmethodID size, jmethodID get) {
    jint n = (*env)->CallIntMethod(env, list, size);
    long long last = 10000000LL;
    if (n > 0) {
        jstring entry = (jstring) (*env)->CallObjectMethod(env, list, get, n - 1);
        if (entry != NULL) {
            const char *text = (*env)->GetStringUTFChars(env, entry, NULL);
            long long value = atoll(text);
            last = value > 0 ? value : last;
            (*env)->ReleaseStringUTFChars(env, entry, text);
        }
    }
    return last;
}

static void aeAverageGAppend(JNIEnv *env, jobject list, jmethodID add, const char *text) {
    jstring value = (*env)->NewStringUTF(env, text);
    (*env)->CallBooleanMethod(env, list, add, value);
    (*env)->DeleteLocalRef(env, value);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_autofocus_ae_AeAverageGJNI_getAverageG(JNIEnv *env, jclass cls,
        jstring path, jbyteArray frame, jobject result, jint width, jint height, jint bayer, jobject spec,
        jint targetMin, jint targetMax) {
    long ySize = (long) width * height, cSize = (long) (width / 2) * (height / 2);
    if (frame == NULL || result == NULL || spec == NULL || width < 2 || height < 2
            || (*env)->GetArrayLength(env, frame) < ySize + 2 * cSize) {
        return -1;
    }
    jclass specClass = (*env)->GetObjectClass(env, spec);
    float roiX = (*env)->GetFloatField(env, spec, (*env)->GetFieldID(env, specClass, "roi_x_ratio", "F"));
    float roiY = (*env)->GetFloatField(env, spec, (*env)->GetFieldID(env, specClass, "roi_y_ratio", "F"));
    int dstMin = (*env)->GetIntField(env, spec, (*env)->GetFieldID(env, specClass, "dst_min", "I"));
    int dstMax = (*env)->GetIntField(env, spec, (*env)->GetFieldID(env, specClass, "dst_max", "I"));
    int roiWidth = (int) (width * roiX), roiHeight = (int) (height * roiY);
    roiWidth = roiWidth < 2 ? 2 : roiWidth > width ? width : roiWidth;
    roiHeight = roiHeight < 2 ? 2 : roiHeight > height ? height : roiHeight;
    int left = (width - roiWidth) / 2, top = (height - roiHeight) / 2;
    jbyte *yuv = (*env)->GetByteArrayElements(env, frame, NULL);
    const unsigned char *pixels = (const unsigned char *) yuv;
    double sum = 0;
    for (int y = top; y < top + roiHeight; y++) {
        for (int x = left; x < left + roiWidth; x++) {
            long c = (long) (y / 2) * (width / 2) + x / 2;
            double g = pixels[(long) y * width + x] - 0.344 * (pixels[ySize + c] - 128)
                    - 0.714 * (pixels[ySize + cSize + c] - 128);
            sum += g < 0 ? 0 : g > 255 ? 255 : g;
        }
    }
    (*env)->ReleaseByteArrayElements(env, frame, yuv, JNI_ABORT);
    int mean = (int) (sum / ((double) roiWidth * roiHeight) + 0.5);

    jclass resultClass = (*env)->GetObjectClass(env, result);
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    jobject exposures = (*env)->GetObjectField(env, result,
            (*env)->GetFieldID(env, resultClass, "ExposureTime", "Ljava/util/List;"));
    jobject deltas = (*env)->GetObjectField(env, result,
            (*env)->GetFieldID(env, resultClass, "DeltaTime", "Ljava/util/List;"));
    jobject ratios = (*env)->GetObjectField(env, result,
            (*env)->GetFieldID(env, resultClass, "ExposureRatio", "Ljava/util/List;"));
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, resultClass, "Average_G", "I"), mean);
    long long last = exposures == NULL ? 10000000LL : aeAverageGLast(env, exposures, size, get);
    int finished = mean >= dstMin && mean <= dstMax;
    long long next = last;
    if (!finished) {
        double scaled = (double) last * ((dstMin + dstMax) / 2.0) / (mean > 0 ? mean : 1);
        next = scaled < 100000 ? 100000 : scaled > 1000000000.0 ? 1000000000LL : (long long) scaled;
    }
    char text[64];
    if (exposures != NULL) {
        snprintf(text, sizeof(text), "%lld", next);
        aeAverageGAppend(env, exposures, add, text);
    }
    if (deltas != NULL) {
        snprintf(text, sizeof(text), "%lld", next - last);
        aeAverageGAppend(env, deltas, add, text);
    }
    if (ratios != NULL) {
        snprintf(text, sizeof(text), "%f", (double) next / last);
        aeAverageGAppend(env, ratios, add, text);
    }
    (*env)->SetBooleanField(env, result, (*env)->GetFieldID(env, resultClass, "isFinish", "Z"),
            finished ? JNI_TRUE : JNI_FALSE);
    return mean;
}
