/*
 * Stand-in for the phone's front flash photography check library (flashphotographycheck_jni),
 * used by com.oplus.engineercamera.frontflashtest.CameraFlashPhotographyCheckJni. The frame is
 * the Y plane (width x height, row stride = width) followed by the interleaved U,V,U,V... plane
 * of a YUV_420_888 image, which may be one byte short. The mean luma decides over (-1) and under
 * (-2) exposure; otherwise a mean |U-128| or mean |V-128| above the limit is a colour cast (-3);
 * otherwise the picture passes (1). The directory argument is not used and nothing is written.
 */
#include <jni.h>
#include <stdlib.h>

#define LUMA_HIGH 200   /* mean luma above this: overexposed */
#define LUMA_LOW 60     /* mean luma below this: underexposed */
#define CHROMA_CAST 20  /* mean distance of U or V from 128 above this: colour cast */

#define PASS 1
#define OVEREXPOSED (-1)
#define UNDEREXPOSED (-2)
#define COLOUR_CAST (-3)

/* Judges a frame of size bytes; reads no further than size. */
static int judge(const unsigned char *data, long size, int width, int height) {
    long ySize = width > 0 && height > 0 ? (long) width * height : 0;
    if (ySize > size) {
        ySize = size;
    }
    double luma = 0;
    for (long i = 0; i < ySize; i++) {
        luma += data[i];
    }
    luma = ySize > 0 ? luma / ySize : 0;
    if (luma > LUMA_HIGH) {
        return OVEREXPOSED;
    }
    if (luma < LUMA_LOW) {
        return UNDEREXPOSED;
    }
    /* Chroma bytes alternate U (even position) and V (odd position). */
    double u = 0, v = 0;
    long uCount = 0, vCount = 0;
    for (long i = ySize; i < size; i++) {
        int d = abs(data[i] - 128);
        if ((i - ySize) % 2 == 0) {
            u += d;
            uCount++;
        } else {
            v += d;
            vCount++;
        }
    }
    if ((uCount > 0 && u / uCount > CHROMA_CAST) || (vCount > 0 && v / vCount > CHROMA_CAST)) {
        return COLOUR_CAST;
    }
    return PASS;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_frontflashtest_CameraFlashPhotographyCheckJni_FlashPhotographyCheck(
        JNIEnv *env, jclass cls, jstring dir, jint cameraId, jbyteArray yuv, jint width,
        jint height) {
    if (yuv == NULL) {
        return UNDEREXPOSED;
    }
    jsize size = (*env)->GetArrayLength(env, yuv);
    jbyte *bytes = (*env)->GetByteArrayElements(env, yuv, NULL);
    int result = judge((const unsigned char *) bytes, size, width, height);
    (*env)->ReleaseByteArrayElements(env, yuv, bytes, JNI_ABORT);
    return result;
}
