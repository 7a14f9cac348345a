/*
 * Stand-in for the phone's distortion rectification library (rectifyAlgo_Jni), used by
 * com.oplus.engineercamera.rectify.RectifyAlgoJNI. The calibration data start with one
 * little-endian float, the radial coefficient k1; process moves each pixel of an NV21 frame, in
 * place, to where that radial model puts it (k1 = 0 leaves the frame as it is).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int initialized = 0;
static float k1 = 0;

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_rectify_RectifyAlgoJNI_init(JNIEnv *env, jobject self, jbyteArray bin) {
    if (bin == NULL || (*env)->GetArrayLength(env, bin) < 4) {
        return -1;
    }
    unsigned char b[4];
    (*env)->GetByteArrayRegion(env, bin, 0, 4, (jbyte *) b);
    unsigned int bits = b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned int) b[3] << 24);
    memcpy(&k1, &bits, sizeof(k1));
    initialized = 1;
    return 0;
}

/* Source coordinate of (x, y) in a plane of w x h under the radial model. */
static int source(int x, int y, int w, int h, int *sx, int *sy) {
    float cx = (w - 1) / 2.0f, cy = (h - 1) / 2.0f;
    float u = cx > 0 ? (x - cx) / cx : 0, v = cy > 0 ? (y - cy) / cy : 0;
    float scale = 1 + k1 * (u * u + v * v);
    *sx = (int) (cx + u * scale * cx + 0.5f);
    *sy = (int) (cy + v * scale * cy + 0.5f);
    return *sx >= 0 && *sx < w && *sy >= 0 && *sy < h;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_rectify_RectifyAlgoJNI_process(JNIEnv *env, jobject self,
        jbyteArray frame, jint width, jint height, jint outWidth, jint outHeight, jint orientation,
        jintArray crop) {
    jsize size = (*env)->GetArrayLength(env, frame);
    if (!initialized || width != outWidth || height != outHeight || size < width * height * 3 / 2) {
        return -1;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, frame, NULL);
    unsigned char *in = malloc((size_t) size);
    memcpy(in, data, (size_t) size);
    unsigned char *out = (unsigned char *) data;
    int sx, sy;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            out[y * width + x] = source(x, y, width, height, &sx, &sy) ? in[sy * width + sx] : 0;
        }
    }
    /* The VU plane: interleaved pairs at half resolution. */
    int cw = width / 2, ch = height / 2;
    unsigned char *inVu = in + width * height, *outVu = out + width * height;
    for (int y = 0; y < ch; y++) {
        for (int x = 0; x < cw; x++) {
            int ok = source(x, y, cw, ch, &sx, &sy);
            outVu[2 * (y * cw + x)] = ok ? inVu[2 * (sy * cw + sx)] : 128;
            outVu[2 * (y * cw + x) + 1] = ok ? inVu[2 * (sy * cw + sx) + 1] : 128;
        }
    }
    free(in);
    (*env)->ReleaseByteArrayElements(env, frame, data, 0);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_rectify_RectifyAlgoJNI_unInit(JNIEnv *env, jobject self) {
    initialized = 0;
    return 0;
}
