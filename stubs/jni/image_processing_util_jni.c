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
 * raw2yuv as the SFR, whiteboard and microscope screens call it: (raw, width, height, bit depth,
 * Bayer order, "", output format 17 = NV21, "", output width, output height). Each output pixel
 * takes the 2x2 Bayer cell at the same place of the raw (nearest cell), its R, G, B become BT.601
 * Y, V, U; NV21 of outWidth x outHeight x 3 / 2 bytes. NULL if the raw is too short.
 */
static void sfrCellRgb(const unsigned char *raw, int width, int cx, int cy, int pattern, int shift,
        int *r, int *g, int *b) {
    static const int rAt[4] = {0, 1, 2, 3}, bAt[4] = {3, 2, 1, 0};
    int cell[4];
    for (int k = 0; k < 4; k++) {
        long i = ((long) (cy + k / 2) * width + cx + k % 2) * 2;
        cell[k] = (raw[i] | (raw[i + 1] << 8)) >> shift;
        if (cell[k] > 255) {
            cell[k] = 255;
        }
    }
    *r = cell[rAt[pattern]];
    *b = cell[bAt[pattern]];
    *g = (cell[0] + cell[1] + cell[2] + cell[3] - *r - *b + 1) / 2;
}

static int sfrClamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

JNIEXPORT jbyteArray JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_raw2yuv(JNIEnv *env, jclass cls,
        jbyteArray rawInput, jint width, jint height, jint bitDepth, jint bayerPattern,
        jstring unused1, jint yuvFormat, jstring unused2, jint outWidth, jint outHeight) {
    if (rawInput == NULL || width < 2 || height < 2 || outWidth < 2 || outHeight < 2) {
        return NULL;
    }
    jsize size = (*env)->GetArrayLength(env, rawInput);
    if (size < (jsize) width * height * 2) {
        return NULL;
    }
    if (bitDepth < 8 || bitDepth > 16) {
        bitDepth = 10;
    }
    if (bayerPattern < 0 || bayerPattern > 3) {
        bayerPattern = 0;
    }
    int shift = bitDepth - 8;
    jbyte *rawBytes = (*env)->GetByteArrayElements(env, rawInput, NULL);
    const unsigned char *raw = (const unsigned char *) rawBytes;
    long ySize = (long) outWidth * outHeight;
    unsigned char *yuv = malloc((size_t) (ySize * 3 / 2));
    for (int oy = 0; oy < outHeight; oy++) {
        int cy = (int) ((long) oy * height / outHeight) & ~1;
        for (int ox = 0; ox < outWidth; ox++) {
            int cx = (int) ((long) ox * width / outWidth) & ~1;
            int r, g, b;
            sfrCellRgb(raw, width, cx, cy, bayerPattern, shift, &r, &g, &b);
            yuv[(long) oy * outWidth + ox] = (unsigned char) sfrClamp((77 * r + 150 * g + 29 * b) >> 8);
            if ((ox & 1) == 0 && (oy & 1) == 0) {
                long at = ySize + (long) (oy / 2) * outWidth + ox;
                yuv[at] = (unsigned char) sfrClamp(((128 * r - 107 * g - 21 * b) >> 8) + 128);
                yuv[at + 1] = (unsigned char) sfrClamp(((-43 * r - 85 * g + 128 * b) >> 8) + 128);
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, rawInput, rawBytes, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, (jsize) (ySize * 3 / 2));
    (*env)->SetByteArrayRegion(env, result, 0, (jsize) (ySize * 3 / 2), (const jbyte *) yuv);
    free(yuv);
    return result;
}

/* One w x h plane rotated by 90 / 180 / 270 degrees clockwise, or mirrored left-right (other). */
static void sfrTurnPlane(unsigned char *dst, const unsigned char *src, int w, int h, int degree) {
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            long to;
            switch (degree) {
                case 90: to = (long) x * h + (h - 1 - y); break;
                case 180: to = (long) (h - 1 - y) * w + (w - 1 - x); break;
                case 270: to = (long) (w - 1 - x) * h + y; break;
                default: to = (long) y * w + (w - 1 - x); break;
            }
            dst[to] = src[(long) y * w + x];
        }
    }
}

/*
 * The callers pass the destination first: (dst, src, srcWidth, srcHeight, degree). The Y plane is
 * turned; with withChroma the I420 U and V planes too, else the chroma of dst is set grey.
 */
static jint sfrTurn(JNIEnv *env, jbyteArray dstArray, jbyteArray srcArray, jint w, jint h,
        jint degree, int withChroma) {
    if (dstArray == NULL || srcArray == NULL || w <= 0 || h <= 0) {
        return -1;
    }
    long ySize = (long) w * h;
    jsize dstSize = (*env)->GetArrayLength(env, dstArray);
    jsize srcSize = (*env)->GetArrayLength(env, srcArray);
    if (dstSize < ySize || srcSize < ySize) {
        return -1;
    }
    jbyte *dst = (*env)->GetByteArrayElements(env, dstArray, NULL);
    jbyte *src = (*env)->GetByteArrayElements(env, srcArray, NULL);
    sfrTurnPlane((unsigned char *) dst, (const unsigned char *) src, w, h, degree);
    if (withChroma && dstSize >= ySize * 3 / 2 && srcSize >= ySize * 3 / 2) {
        long q = ySize / 4;
        sfrTurnPlane((unsigned char *) dst + ySize, (const unsigned char *) src + ySize, w / 2, h / 2, degree);
        sfrTurnPlane((unsigned char *) dst + ySize + q, (const unsigned char *) src + ySize + q, w / 2, h / 2, degree);
    } else {
        for (long i = ySize; i < dstSize; i++) {
            dst[i] = (jbyte) 128;
        }
    }
    (*env)->ReleaseByteArrayElements(env, srcArray, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dstArray, dst, 0);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pRotateY(JNIEnv *env, jclass cls,
        jbyteArray dst, jbyteArray src, jint width, jint height, jint degree) {
    return sfrTurn(env, dst, src, width, height, degree, 0);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pRotate(JNIEnv *env, jclass cls,
        jbyteArray dst, jbyteArray src, jint width, jint height, jint degree) {
    return sfrTurn(env, dst, src, width, height, degree, 1);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pFlipY(JNIEnv *env, jclass cls,
        jbyteArray dst, jbyteArray src, jint width, jint height, jint flip) {
    return sfrTurn(env, dst, src, width, height, -1, 0);
}
