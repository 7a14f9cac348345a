/*
 * Stand-in for the phone's AE sync library (ae_sync_jni), used by
 * com.oplus.engineercamera.aesynctest.CameraAeSyncJNI. CalculateRGAverage(raw, width, height, margin,
 * cfa) is called with the frame's margin (64) and its Bayer order (0 RGGB / 1 GRBG / 2 GBRG /
 * 3 BGGR), whatever the Java parameter names say. The raw is width x height little-endian 16-bit
 * pixels of 10 bits. The answer is the mean level of the red and green pixels inside the margin,
 * on the 8-bit scale (0..255): it rises with the scene's brightness and the exposure. -1 when the
 * raw is too short or the margin leaves no pixels.
 */
#include <jni.h>

JNIEXPORT jfloat JNICALL
Java_com_oplus_engineercamera_aesynctest_CameraAeSyncJNI_CalculateRGAverage(JNIEnv *env, jclass cls,
        jbyteArray rawInput, jint width, jint height, jint margin, jint pattern) {
    if (rawInput == NULL || width <= 2 * margin || height <= 2 * margin || margin < 0) {
        return -1.0f;
    }
    jsize size = (*env)->GetArrayLength(env, rawInput);
    if ((long) size < (long) width * height * 2) {
        return -1.0f;
    }
    if (pattern < 0 || pattern > 3) {
        pattern = 0;
    }
    /* Position (y*2+x) in the 2x2 cell of the blue pixel, which is left out. */
    static const int blueAt[4] = {3, 2, 1, 0};
    jbyte *raw = (*env)->GetByteArrayElements(env, rawInput, NULL);
    const unsigned char *p = (const unsigned char *) raw;
    double sum = 0;
    long count = 0;
    for (int y = margin; y < height - margin; y++) {
        for (int x = margin; x < width - margin; x++) {
            if ((y % 2) * 2 + x % 2 == blueAt[pattern]) {
                continue;
            }
            long i = ((long) y * width + x) * 2;
            sum += (p[i] | (p[i + 1] << 8)) & 0x3FF;
            count++;
        }
    }
    (*env)->ReleaseByteArrayElements(env, rawInput, raw, JNI_ABORT);
    return count > 0 ? (jfloat) (sum / count / 4.0) : -1.0f;
}
