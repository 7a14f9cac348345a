/*
 * Stand-in for the microscope resolution check (microscope_resolution_jni), used by
 * com.oplus.engineercamera.microscope.resolutiontest.CameraMicroscopeTestJni.verify. The focus
 * value of a region is the mean gradient energy (dx^2 + dy^2) of its luma, divided by 16: a sharp
 * edge keeps its energy in a pixel or two, a blurred one spreads and loses it. It fills fvs with
 * the values of the centre, left-top, left-bottom, right-top and right-bottom regions (a fifth of
 * the frame each, the corners centred at 0.2 / 0.8 of its width and height) and passes (1) when
 * the centre beats thresholds[0] and every corner beats thresholds[1]; 0 otherwise, -1 when the
 * frame is missing or too small.
 */
#include <jni.h>

static int resolutionFocusValue(const unsigned char *y, int width, int height, int cx, int cy) {
    int rw = width / 5, rh = height / 5;
    int x0 = cx - rw / 2, y0 = cy - rh / 2;
    double sum = 0;
    long count = 0;
    for (int j = y0; j < y0 + rh - 1; j++) {
        for (int i = x0; i < x0 + rw - 1; i++) {
            int p = y[(long) j * width + i];
            int dx = y[(long) j * width + i + 1] - p;
            int dy = y[(long) (j + 1) * width + i] - p;
            sum += dx * dx + dy * dy;
            count++;
        }
    }
    return count > 0 ? (int) (sum / count / 16) : 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_microscope_resolutiontest_CameraMicroscopeTestJni_verify(JNIEnv *env,
        jclass cls, jbyteArray src, jint width, jint height, jboolean isRaw, jintArray thresholds,
        jint maskSize, jint minBlackAreaNum, jint minBlackBlockNum, jint minBlackBlockSize,
        jint maxBlackBlockSize, jintArray fvs) {
    if (src == NULL || fvs == NULL || thresholds == NULL || width < 10 || height < 10
            || (*env)->GetArrayLength(env, src) < (jsize) width * height
            || (*env)->GetArrayLength(env, fvs) < 5 || (*env)->GetArrayLength(env, thresholds) < 2) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    const unsigned char *y = (const unsigned char *) bytes;
    int at[5][2] = {
        {width / 2, height / 2},
        {width / 5, height / 5},
        {width / 5, height * 4 / 5},
        {width * 4 / 5, height / 5},
        {width * 4 / 5, height * 4 / 5},
    };
    jint values[5];
    for (int k = 0; k < 5; k++) {
        values[k] = resolutionFocusValue(y, width, height, at[k][0], at[k][1]);
    }
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, fvs, 0, 5, values);
    jint limits[2];
    (*env)->GetIntArrayRegion(env, thresholds, 0, 2, limits);
    int pass = values[0] > limits[0];
    for (int k = 1; k < 5; k++) {
        pass = pass && values[k] > limits[1];
    }
    return pass ? 1 : 0;
}
