/*
 * Stand-in for raw2bmp of the phone's image processing library (image_processing_util_jni), used
 * by com.oplus.engineercamera.utils.ImageProcessingUtilJNI. Callers pass (raw, width, height,
 * Bayer order 0 RGGB / 1 GRBG / 2 GBRG / 3 BGGR, bit depth, output path, error message), whatever
 * the Java parameter names say. The raw is width x height little-endian 16-bit pixels; each 2x2
 * Bayer cell becomes one pixel (R, mean of the two G, B, shifted from the bit depth down to 8 bits;
 * depths outside 8..16 count as 10) of a 24-bit bottom-up BMP of (width/2) x (height/2). The BMP is
 * written to the output path (if it can be opened) and returned; NULL if the raw is too short.
 *
 * raw2yuv(raw, width, height, bit depth, Bayer order, "", black level, "", out width, out height)
 * gives the same cells as planar YUV 4:2:0 (I420) of out width x out height, each output pixel
 * taking the nearest cell; NULL if the raw is too short. YUV420pRotateY(dst, src, width, height,
 * degrees) turns an I420 frame by 90, 180 or 270 degrees clockwise into dst and returns 0, or -1
 * for another angle or a short array.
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

/* The 8-bit R, G, B of the 2x2 Bayer cell (cx, cy) of a 16-bit little-endian raw. */
static void dualtest_cellRgb(const unsigned char *raw, int width, int cx, int cy, int pattern, int shift, int rgb[3]) {
    static const int rAt[4] = {0, 1, 2, 3}, bAt[4] = {3, 2, 1, 0};
    int cell[4];
    for (int k = 0; k < 4; k++) {
        long i = ((long) (2 * cy + k / 2) * width + 2 * cx + k % 2) * 2;
        cell[k] = (raw[i] | (raw[i + 1] << 8)) >> shift;
        cell[k] = cell[k] > 255 ? 255 : cell[k];
    }
    rgb[0] = cell[rAt[pattern]];
    rgb[2] = cell[bAt[pattern]];
    rgb[1] = (cell[0] + cell[1] + cell[2] + cell[3] - rgb[0] - rgb[2] + 1) / 2;
}

static int dualtest_clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

JNIEXPORT jbyteArray JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_raw2yuv(JNIEnv *env, jclass cls,
        jbyteArray rawInput, jint width, jint height, jint bitDepth, jint bayerPattern, jstring unused1,
        jint blackLevel, jstring unused2, jint outWidth, jint outHeight) {
    if (rawInput == NULL || width < 2 || height < 2 || outWidth < 2 || outHeight < 2
            || (*env)->GetArrayLength(env, rawInput) < (jsize) width * height * 2) {
        return NULL;
    }
    if (bitDepth < 8 || bitDepth > 16) {
        bitDepth = 10;
    }
    if (bayerPattern < 0 || bayerPattern > 3) {
        bayerPattern = 0;
    }
    jbyte *raw = (*env)->GetByteArrayElements(env, rawInput, NULL);
    long ySize = (long) outWidth * outHeight;
    long cSize = (long) (outWidth / 2) * (outHeight / 2);
    unsigned char *yuv = calloc(1, (size_t) (ySize + 2 * cSize));
    for (int y = 0; y < outHeight; y++) {
        for (int x = 0; x < outWidth; x++) {
            int rgb[3];
            dualtest_cellRgb((const unsigned char *) raw, width, (int) ((long) x * (width / 2) / outWidth),
                    (int) ((long) y * (height / 2) / outHeight), bayerPattern, bitDepth - 8, rgb);
            yuv[(long) y * outWidth + x] = (unsigned char) ((77 * rgb[0] + 150 * rgb[1] + 29 * rgb[2]) >> 8);
            if (x % 2 == 0 && y % 2 == 0 && x / 2 < outWidth / 2 && y / 2 < outHeight / 2) {
                long c = (long) (y / 2) * (outWidth / 2) + x / 2;
                yuv[ySize + c] = (unsigned char) dualtest_clamp(((-43 * rgb[0] - 85 * rgb[1] + 128 * rgb[2]) >> 8) + 128);
                yuv[ySize + cSize + c] = (unsigned char) dualtest_clamp(((128 * rgb[0] - 107 * rgb[1] - 21 * rgb[2]) >> 8) + 128);
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, rawInput, raw, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) (ySize + 2 * cSize));
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) (ySize + 2 * cSize), (const jbyte *) yuv);
    }
    free(yuv);
    return result;
}

/* Turns one w x h plane clockwise by degrees into dst. */
static void dualtest_rotatePlane(unsigned char *dst, const unsigned char *src, int w, int h, int degrees) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            long to = degrees == 90 ? (long) x * h + (h - 1 - y)
                    : degrees == 180 ? (long) (h - 1 - y) * w + (w - 1 - x)
                    : (long) (w - 1 - x) * h + y;
            dst[to] = src[(long) y * w + x];
        }
    }
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pRotateY(JNIEnv *env, jclass cls,
        jbyteArray dst, jbyteArray src, jint width, jint height, jint degrees) {
    long ySize = (long) width * height, cSize = (long) (width / 2) * (height / 2);
    if (dst == NULL || src == NULL || (degrees != 90 && degrees != 180 && degrees != 270)
            || (*env)->GetArrayLength(env, src) < ySize + 2 * cSize || (*env)->GetArrayLength(env, dst) < ySize + 2 * cSize) {
        return -1;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    dualtest_rotatePlane((unsigned char *) out, (const unsigned char *) in, width, height, degrees);
    dualtest_rotatePlane((unsigned char *) out + ySize, (const unsigned char *) in + ySize, width / 2, height / 2, degrees);
    dualtest_rotatePlane((unsigned char *) out + ySize + cSize, (const unsigned char *) in + ySize + cSize,
            width / 2, height / 2, degrees);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    return 0;
}
