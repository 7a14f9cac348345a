/*
 * Stand-in for raw2bmp of the phone's image processing library (image_processing_util_jni), used
 * by com.oplus.engineercamera.utils.ImageProcessingUtilJNI. Callers pass (raw, width, height,
 * Bayer order 0 RGGB / 1 GRBG / 2 GBRG / 3 BGGR, bit depth, output path, error message), whatever
 * the Java parameter names say. The raw is width x height little-endian 16-bit pixels; each 2x2
 * Bayer cell becomes one pixel (R, mean of the two G, B, shifted from the bit depth down to 8 bits;
 * depths outside 8..16 count as 10) of a 24-bit bottom-up BMP of (width/2) x (height/2). The BMP is
 * written to the output path (if it can be opened) and returned; NULL if the raw is too short.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define BMP_HEADER_SIZE 54  /* BITMAPFILEHEADER (14) + BITMAPINFOHEADER (40) */

static void put16(unsigned char *p, unsigned int v) {
    p[0] = v & 0xFF;
    p[1] = (v >> 8) & 0xFF;
}

static void put32(unsigned char *p, unsigned int v) {
    put16(p, v & 0xFFFF);
    put16(p + 2, v >> 16);
}

/*
 * Builds the BMP file bytes from the raw; returns a malloc'd buffer and its size in *bmpSize, or
 * NULL when the raw is too short for width x height.
 */
static unsigned char *rawToBmp(const unsigned char *raw, long size, int width, int height,
        int pattern, int bitDepth, long *bmpSize) {
    if (width <= 0 || height <= 0 || size < (long) width * height * 2) {
        return NULL;
    }
    if (bitDepth < 8 || bitDepth > 16) {
        bitDepth = 10;
    }
    /* Position in the 2x2 cell (index y*2+x) of R and B; the G are the other two. */
    static const int rAt[4] = {0, 1, 2, 3}, bAt[4] = {3, 2, 1, 0};
    if (pattern < 0 || pattern > 3) {
        pattern = 0;
    }
    int shift = bitDepth - 8;
    int outWidth = width / 2, outHeight = height / 2;
    long rowSize = ((long) outWidth * 3 + 3) & ~3L;
    long imageSize = rowSize * outHeight;
    *bmpSize = BMP_HEADER_SIZE + imageSize;
    unsigned char *bmp = calloc(1, (size_t) *bmpSize);
    if (bmp == NULL) {
        return NULL;
    }
    bmp[0] = 'B';
    bmp[1] = 'M';
    put32(bmp + 2, (unsigned int) *bmpSize);
    put32(bmp + 10, BMP_HEADER_SIZE);
    put32(bmp + 14, 40);
    put32(bmp + 18, (unsigned int) outWidth);
    put32(bmp + 22, (unsigned int) outHeight);
    put16(bmp + 26, 1);   /* planes */
    put16(bmp + 28, 24);  /* bits per pixel */
    put32(bmp + 34, (unsigned int) imageSize);
    put32(bmp + 38, 2835);  /* 72 dpi */
    put32(bmp + 42, 2835);
    for (int y = 0; y < outHeight; y++) {
        unsigned char *row = bmp + BMP_HEADER_SIZE + (long) (outHeight - 1 - y) * rowSize;
        for (int x = 0; x < outWidth; x++) {
            int cell[4];
            for (int k = 0; k < 4; k++) {
                long i = ((long) (2 * y + k / 2) * width + 2 * x + k % 2) * 2;
                cell[k] = (raw[i] | (raw[i + 1] << 8)) >> shift;
                if (cell[k] > 255) {
                    cell[k] = 255;
                }
            }
            int r = cell[rAt[pattern]], b = cell[bAt[pattern]];
            int g = (cell[0] + cell[1] + cell[2] + cell[3] - r - b + 1) / 2;
            row[3 * x] = (unsigned char) b;
            row[3 * x + 1] = (unsigned char) g;
            row[3 * x + 2] = (unsigned char) r;
        }
    }
    return bmp;
}

JNIEXPORT jbyteArray JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_raw2bmp(JNIEnv *env, jclass cls,
        jbyteArray rawInput, jint width, jint height, jint bayerPattern, jint bitDepth,
        jstring outputPath, jstring errMsg) {
    if (rawInput == NULL) {
        return NULL;
    }
    jsize size = (*env)->GetArrayLength(env, rawInput);
    jbyte *raw = (*env)->GetByteArrayElements(env, rawInput, NULL);
    long bmpSize = 0;
    unsigned char *bmp = rawToBmp((const unsigned char *) raw, size, width, height, bayerPattern,
            bitDepth, &bmpSize);
    (*env)->ReleaseByteArrayElements(env, rawInput, raw, JNI_ABORT);
    if (bmp == NULL) {
        return NULL;
    }
    if (outputPath != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, outputPath, NULL);
        FILE *file = fopen(path, "wb");
        (*env)->ReleaseStringUTFChars(env, outputPath, path);
        if (file != NULL) {
            fwrite(bmp, 1, (size_t) bmpSize, file);
            fclose(file);
        }
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) bmpSize);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) bmpSize, (const jbyte *) bmp);
    }
    free(bmp);
    return result;
}

/*
 * raw2yuv(raw, width, height, cfa, bitDepth, "", format, "", dstWidth, dstHeight), as the flash
 * calibration and environment check call it: the raw (width x height little-endian 16-bit pixels)
 * scaled (nearest Bayer cell) to an NV21 frame of dstWidth x dstHeight. The luma of each pixel is
 * taken from its cell's R, G and B; the chroma is neutral (128). NULL if the raw is too short.
 */
static int flashRaw2yuvLevel(const unsigned char *raw, long i, int shift) {
    int v = (raw[i] | (raw[i + 1] << 8)) >> shift;
    return v > 255 ? 255 : v;
}

JNIEXPORT jbyteArray JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_raw2yuv(JNIEnv *env, jclass cls,
        jbyteArray rawInput, jint width, jint height, jint pattern, jint bitDepth, jstring unused1,
        jint format, jstring unused2, jint dstWidth, jint dstHeight) {
    if (rawInput == NULL || width < 2 || height < 2 || dstWidth <= 0 || dstHeight <= 0
            || (*env)->GetArrayLength(env, rawInput) < (jsize) ((long) width * height * 2)) {
        return NULL;
    }
    if (bitDepth < 8 || bitDepth > 16) {
        bitDepth = 10;
    }
    if (pattern < 0 || pattern > 3) {
        pattern = 0;
    }
    static const int rAt[4] = {0, 1, 2, 3}, bAt[4] = {3, 2, 1, 0};
    int shift = bitDepth - 8;
    long n = (long) dstWidth * dstHeight;
    unsigned char *yuv = malloc((size_t) (n + n / 2));
    if (yuv == NULL) {
        return NULL;
    }
    jbyte *raw = (*env)->GetByteArrayElements(env, rawInput, NULL);
    const unsigned char *p = (const unsigned char *) raw;
    for (int y = 0; y < dstHeight; y++) {
        for (int x = 0; x < dstWidth; x++) {
            int cx = (int) ((long) x * (width / 2) / dstWidth) * 2;
            int cy = (int) ((long) y * (height / 2) / dstHeight) * 2;
            int cell[4];
            for (int k = 0; k < 4; k++) {
                cell[k] = flashRaw2yuvLevel(p, ((long) (cy + k / 2) * width + cx + k % 2) * 2, shift);
            }
            int r = cell[rAt[pattern]], b = cell[bAt[pattern]];
            int g = (cell[0] + cell[1] + cell[2] + cell[3] - r - b) / 2;
            yuv[(long) y * dstWidth + x] = (unsigned char) ((77 * r + 150 * g + 29 * b) >> 8);
        }
    }
    (*env)->ReleaseByteArrayElements(env, rawInput, raw, JNI_ABORT);
    for (long i = n; i < n + n / 2; i++) {
        yuv[i] = 128;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) (n + n / 2));
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) (n + n / 2), (const jbyte *) yuv);
    }
    free(yuv);
    return result;
}

/*
 * YUV420pRotateY(out, in, width, height, degrees), as the flash screens call it: the luma plane of
 * `in` (width x height) turned clockwise by 90, 180 or 270 degrees into `out` (height x width for
 * 90 and 270); the chroma that follows is copied as it is. Returns 0, or -1 for arrays too short.
 */
JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pRotateY(JNIEnv *env, jclass cls,
        jbyteArray output, jbyteArray input, jint width, jint height, jint degrees) {
    long n = (long) width * height;
    if (output == NULL || input == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, input) < (jsize) n
            || (*env)->GetArrayLength(env, output) < (jsize) n) {
        return -1;
    }
    jsize inLength = (*env)->GetArrayLength(env, input);
    jsize outLength = (*env)->GetArrayLength(env, output);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            long to;
            if (degrees == 90) {
                to = (long) x * height + (height - 1 - y);
            } else if (degrees == 180) {
                to = (long) (height - 1 - y) * width + (width - 1 - x);
            } else if (degrees == 270) {
                to = (long) (width - 1 - x) * height + y;
            } else {
                to = (long) y * width + x;
            }
            out[to] = in[(long) y * width + x];
        }
    }
    for (long i = n; i < inLength && i < outLength; i++) {
        out[i] = in[i];
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return 0;
}
