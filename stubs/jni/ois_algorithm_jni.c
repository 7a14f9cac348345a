/*
 * Stand-in for the phone's OIS algorithm library (ois_algorithm_jni), used by
 * com.oplus.engineercamera.oistest.CameraOisAlgorithmJni. detectCenterPoint finds the dark
 * target on the bright chart of an NV21 frame (the centroid of the pixels darker than the middle
 * of the frame's luma range; 0,0 when the frame has no contrast), calculateBlurPix gives the
 * spread (max - min) of x and of y over the centres of a pass, and getOptimalGainValue picks the
 * gain of the sweep step with the least blur.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jintArray JNICALL
Java_com_oplus_engineercamera_oistest_CameraOisAlgorithmJni_detectCenterPoint(
        JNIEnv *env, jclass clazz, jbyteArray src, jint width, jint height) {
    jint centre[2] = {0, 0};
    jsize length = src == NULL ? 0 : (*env)->GetArrayLength(env, src);
    if (width > 0 && height > 0 && length >= (jsize) width * height) {
        jbyte *y = (*env)->GetByteArrayElements(env, src, NULL);
        int lo = 255, hi = 0;
        for (long i = 0; i < (long) width * height; i++) {
            int v = (unsigned char) y[i];
            lo = v < lo ? v : lo;
            hi = v > hi ? v : hi;
        }
        if (hi - lo >= 16) {
            int threshold = (lo + hi) / 2;
            double sx = 0, sy = 0, n = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    if ((unsigned char) y[(long) row * width + col] < threshold) {
                        sx += col;
                        sy += row;
                        n++;
                    }
                }
            }
            centre[0] = (jint) (sx / n + 0.5);
            centre[1] = (jint) (sy / n + 0.5);
        }
        (*env)->ReleaseByteArrayElements(env, src, y, JNI_ABORT);
    }
    jintArray out = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, out, 0, 2, centre);
    return out;
}

JNIEXPORT jintArray JNICALL
Java_com_oplus_engineercamera_oistest_CameraOisAlgorithmJni_calculateBlurPix(
        JNIEnv *env, jclass clazz, jintArray points, jint count, jint width, jint height) {
    jint blur[2] = {0, 0};
    jsize length = points == NULL ? 0 : (*env)->GetArrayLength(env, points);
    if (count > length / 2) {
        count = length / 2;
    }
    if (count > 0) {
        jint *p = (*env)->GetIntArrayElements(env, points, NULL);
        for (int axis = 0; axis < 2; axis++) {
            jint lo = p[axis], hi = p[axis];
            for (int i = 1; i < count; i++) {
                jint v = p[2 * i + axis];
                lo = v < lo ? v : lo;
                hi = v > hi ? v : hi;
            }
            blur[axis] = hi - lo;
        }
        (*env)->ReleaseIntArrayElements(env, points, p, JNI_ABORT);
    }
    jintArray out = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, out, 0, 2, blur);
    return out;
}

/* rangeMin + step * (index of the least positive blur); 0 when no step has a blur. */
JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_oistest_CameraOisAlgorithmJni_getOptimalGainValue(
        JNIEnv *env, jclass clazz, jint count, jintArray samples, jint rangeMin, jint step) {
    jsize length = samples == NULL ? 0 : (*env)->GetArrayLength(env, samples);
    if (count > length) {
        count = length;
    }
    if (count <= 0) {
        return 0;
    }
    jint *blur = (*env)->GetIntArrayElements(env, samples, NULL);
    int best = -1;
    for (int i = 0; i < count; i++) {
        if (blur[i] > 0 && (best < 0 || blur[i] < blur[best])) {
            best = i;
        }
    }
    (*env)->ReleaseIntArrayElements(env, samples, blur, JNI_ABORT);
    return best < 0 ? 0 : rangeMin + step * best;
}
