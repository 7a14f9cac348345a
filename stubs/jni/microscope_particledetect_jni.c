/*
 * Stand-in for the microscope particle detection (microscope_particledetect_jni), used by
 * com.oplus.engineercamera.microscope.particledetect.MicroscopeParticleDetectJni. The microscope
 * looks at an evenly lit plain field; a particle on the lens shows as a spot much darker than the
 * field around it. The luma is read in blocks of 8x8 pixels; a block darker than half the mean of
 * its 5x5 block neighbourhood is a particle. It passes (1) with no particle, fails (0) with any,
 * and gives -1 for a missing, too small or black frame.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_microscope_particledetect_MicroscopeParticleDetectJni_doMicroscopeParticleDetect(
        JNIEnv *env, jclass cls, jbyteArray src, jint width, jint height) {
    if (src == NULL || width < 40 || height < 40
            || (*env)->GetArrayLength(env, src) < (jsize) width * height) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    const unsigned char *y = (const unsigned char *) bytes;
    int bw = width / 8, bh = height / 8;
    double *block = malloc(sizeof(double) * bw * bh);
    double total = 0;
    for (int by = 0; by < bh; by++) {
        for (int bx = 0; bx < bw; bx++) {
            long sum = 0;
            for (int j = 0; j < 8; j++) {
                for (int i = 0; i < 8; i++) {
                    sum += y[(long) (by * 8 + j) * width + bx * 8 + i];
                }
            }
            block[by * bw + bx] = sum / 64.0;
            total += sum / 64.0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
    int particles = 0;
    for (int by = 0; by < bh; by++) {
        for (int bx = 0; bx < bw; bx++) {
            double around = 0;
            int n = 0;
            for (int j = by - 2; j <= by + 2; j++) {
                for (int i = bx - 2; i <= bx + 2; i++) {
                    if (j >= 0 && j < bh && i >= 0 && i < bw) {
                        around += block[j * bw + i];
                        n++;
                    }
                }
            }
            if (block[by * bw + bx] < around / n / 2) {
                particles++;
            }
        }
    }
    free(block);
    if (total / (bw * bh) < 1) {
        return -1;
    }
    return particles == 0 ? 1 : 0;
}
