/*
 * Stand-in for the phone's double OIS algorithm library (doubleois_jni), used by
 * com.oplus.engineercamera.oistest.doubleois.DoubleOisAlgoJni. doOisCalculate measures the blur of
 * the dark target on the bright chart of an NV21 frame: the width in pixels of its edges (the
 * pixels between 10% and 90% of the luma range, plus one) along the row and the column through
 * the target's centre, times mAlgorithmMagnification; mAverLux is the mean luma. A frame without
 * contrast gives 0. doOisCalculateRz measures the rotation of the dark target on the bright chart
 * of a RAW_SENSOR frame (16-bit little-endian, 2x2 Bayer cells taken as one grey value): the angle
 * in degrees of the long axis of the dark cells to the rows (from their second moments), as a
 * magnitude, times mAlgorithmMagnification; mAverLux is the mean pixel in 8 bits. A frame without
 * contrast gives 0.
 */
#include <jni.h>
#include <math.h>

static int doubleois_edgeWidth(const unsigned char *y, long start, long step, int n, int lo, int hi) {
    int low = lo + (hi - lo) / 10, high = hi - (hi - lo) / 10, count = 0;
    for (int i = 0; i < n; i++) {
        int v = y[start + step * i];
        if (v > low && v < high) {
            count++;
        }
    }
    return count / 2 + 1; /* two edges cross the line */
}

/*
 * The input frame's bytes (released by the caller with JNI_ABORT), its size and magnification (1
 * when unset); NULL when it holds fewer than width x height x bytesPerPixel bytes.
 */
static unsigned char *doubleois_input(JNIEnv *env, jobject in, int bytesPerPixel, jbyteArray *image,
        int *width, int *height, float *magnification) {
    jclass inClass = (*env)->GetObjectClass(env, in);
    *image = (jbyteArray) (*env)->GetObjectField(env, in, (*env)->GetFieldID(env, inClass, "mImage", "[B"));
    *width = (*env)->GetIntField(env, in, (*env)->GetFieldID(env, inClass, "mImgWidth", "I"));
    *height = (*env)->GetIntField(env, in, (*env)->GetFieldID(env, inClass, "mImgHeight", "I"));
    *magnification = (*env)->GetFloatField(env, in,
            (*env)->GetFieldID(env, inClass, "mAlgorithmMagnification", "F"));
    *magnification = *magnification > 0 ? *magnification : 1;
    jsize length = *image == NULL ? 0 : (*env)->GetArrayLength(env, *image);
    if (*width < 2 || *height < 2 || length < (jsize) *width * *height * bytesPerPixel) {
        return NULL;
    }
    return (unsigned char *) (*env)->GetByteArrayElements(env, *image, NULL);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_oistest_doubleois_DoubleOisAlgoJni_doOisCalculate(
        JNIEnv *env, jclass clazz, jobject in, jobject out) {
    jclass outClass = (*env)->GetObjectClass(env, out);
    jbyteArray image;
    int width, height;
    float magnification;
    unsigned char *y = doubleois_input(env, in, 1, &image, &width, &height, &magnification);
    if (y == NULL) {
        return -1;
    }
    double blurX = 0, blurY = 0;
    int lux = 0;
    int lo = 255, hi = 0;
    double sum = 0;
    for (long i = 0; i < (long) width * height; i++) {
        lo = y[i] < lo ? y[i] : lo;
        hi = y[i] > hi ? y[i] : hi;
        sum += y[i];
    }
    lux = (int) (sum / ((double) width * height));
    if (hi - lo >= 16) {
        double sx = 0, sy = 0, n = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (y[(long) row * width + col] < (lo + hi) / 2) {
                    sx += col;
                    sy += row;
                    n++;
                }
            }
        }
        int cx = (int) (sx / n), cy = (int) (sy / n);
        blurX = doubleois_edgeWidth(y, (long) cy * width, 1, width, lo, hi) * magnification;
        blurY = doubleois_edgeWidth(y, cx, width, height, lo, hi) * magnification;
    }
    (*env)->ReleaseByteArrayElements(env, image, (jbyte *) y, JNI_ABORT);
    (*env)->SetDoubleField(env, out, (*env)->GetFieldID(env, outClass, "mResultX", "D"), blurX);
    (*env)->SetDoubleField(env, out, (*env)->GetFieldID(env, outClass, "mResultY", "D"), blurY);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, outClass, "mAverLux", "I"), lux);
    return hi - lo >= 16 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_oistest_doubleois_DoubleOisAlgoJni_doOisCalculateRz(
        JNIEnv *env, jclass clazz, jobject in, jobject out) {
    jclass outClass = (*env)->GetObjectClass(env, out);
    jbyteArray image;
    int width, height;
    float magnification;
    unsigned char *raw = doubleois_input(env, in, 2, &image, &width, &height, &magnification);
    if (raw == NULL) {
        return -1;
    }
    int cw = width / 2, ch = height / 2, lo = 1 << 30, hi = 0;
    double sum = 0, angle = 0;
    for (int pass = 0; pass < 2; pass++) {
        double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                int v = 0;
                for (int k = 0; k < 4; k++) {
                    long at = ((long) (2 * y + k / 2) * width + 2 * x + k % 2) * 2;
                    v += raw[at] | raw[at + 1] << 8;
                }
                if (pass == 0) {
                    lo = v < lo ? v : lo;
                    hi = v > hi ? v : hi;
                    sum += v;
                } else if (v < (lo + hi) / 2) {
                    n++;
                    sx += x;
                    sy += y;
                    sxx += (double) x * x;
                    syy += (double) y * y;
                    sxy += (double) x * y;
                }
            }
        }
        if (pass == 0 && hi - lo < 64) {
            break; /* no contrast: 16 of 1023 per pixel */
        }
        if (pass == 1) {
            double mxx = sxx / n - (sx / n) * (sx / n), myy = syy / n - (sy / n) * (sy / n);
            double mxy = sxy / n - (sx / n) * (sy / n);
            angle = fabs(0.5 * atan2(2 * mxy, mxx - myy) * 180 / M_PI) * magnification;
        }
    }
    (*env)->ReleaseByteArrayElements(env, image, (jbyte *) raw, JNI_ABORT);
    (*env)->SetDoubleField(env, out, (*env)->GetFieldID(env, outClass, "mAngle", "D"), angle);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, outClass, "mAverLux", "I"),
            (int) (sum / ((double) cw * ch) / 16));
    return hi - lo >= 64 ? 0 : -1;
}
