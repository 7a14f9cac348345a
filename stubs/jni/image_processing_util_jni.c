/*
 * Stand-in for raw2bmp of the phone's image processing library (image_processing_util_jni), used
 * by com.oplus.engineercamera.utils.ImageProcessingUtilJNI. Callers pass (raw, width, height,
 * Bayer order 0 RGGB / 1 GRBG / 2 GBRG / 3 BGGR, bit depth, output path, error message), whatever
 * the Java parameter names say. The raw is width x height little-endian 16-bit pixels; each 2x2
 * Bayer cell becomes one pixel (R, mean of the two G, B, shifted from the bit depth down to 8 bits;
 * depths outside 8..16 count as 10) of a 24-bit bottom-up BMP of (width/2) x (height/2). The BMP is
 * written to the output path (if it can be opened) and returned; NULL if the raw is too short.
 *
 * raw2yuv, as the triple calibration calls it: (raw, width, height, bit depth, Bayer order, "",
 * black level, "", output width, output height); the raw scaled to the output size (the nearest
 * 2x2 cell), black level taken off, as a YUV420p (I420) frame of 8-bit BT.601 values.
 * YUV420pRotateY(output, input, width, height, degrees): the I420 frame turned clockwise by 90,
 * 180 or 270 degrees into the output (height x width after 90 or 270); returns 0, or -1 when an
 * array is too short or the angle is another.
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

/* The R, G, B (8-bit) of the 2x2 Bayer cell at cell (cx, cy) of the raw. */
static void imageUtilYuvCellRgb(const unsigned char *raw, int width, int cx, int cy, int pattern, int bitDepth,
        int blackLevel, int rgb[3]) {
    static const int rAt[4] = {0, 1, 2, 3}, bAt[4] = {3, 2, 1, 0};
    int cell[4];
    for (int k = 0; k < 4; k++) {
        long i = ((long) (2 * cy + k / 2) * width + 2 * cx + k % 2) * 2;
        int v = (raw[i] | (raw[i + 1] << 8)) - blackLevel;
        v = (v < 0 ? 0 : v) >> (bitDepth - 8);
        cell[k] = v > 255 ? 255 : v;
    }
    rgb[0] = cell[rAt[pattern]];
    rgb[2] = cell[bAt[pattern]];
    rgb[1] = (cell[0] + cell[1] + cell[2] + cell[3] - rgb[0] - rgb[2] + 1) / 2;
}

static unsigned char imageUtilYuvClamp(double v) {
    return (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v + 0.5);
}

/*
 * The raw as an I420 frame of outWidth x outHeight, each pixel from the nearest Bayer cell: of the
 * whole raw, or with centre set of its centre outWidth x outHeight cells (fewer where the raw has fewer).
 * NULL when the raw is too short.
 */
static jbyteArray imageUtilRawToYuv(JNIEnv *env, jbyteArray rawInput, jint width, jint height, jint bitDepth,
        jint bayerPattern, jint blackLevel, jint outWidth, jint outHeight, int centre) {
    if (rawInput == NULL || width < 2 || height < 2 || outWidth < 2 || outHeight < 2
            || (*env)->GetArrayLength(env, rawInput) < (jsize) ((long) width * height * 2)) {
        return NULL;
    }
    if (bitDepth < 8 || bitDepth > 16) {
        bitDepth = 10;
    }
    if (bayerPattern < 0 || bayerPattern > 3) {
        bayerPattern = 0;
    }
    int spanX = centre && outWidth < width / 2 ? outWidth : width / 2;
    int spanY = centre && outHeight < height / 2 ? outHeight : height / 2;
    int left = (width / 2 - spanX) / 2, top = (height / 2 - spanY) / 2;
    long ySize = (long) outWidth * outHeight, cSize = (long) (outWidth / 2) * (outHeight / 2);
    unsigned char *yuv = calloc(1, (size_t) (ySize + 2 * cSize));
    jbyte *raw = (*env)->GetByteArrayElements(env, rawInput, NULL);
    for (int y = 0; y < outHeight; y++) {
        for (int x = 0; x < outWidth; x++) {
            int rgb[3];
            imageUtilYuvCellRgb((const unsigned char *) raw, width, left + (int) ((long) x * spanX / outWidth),
                    top + (int) ((long) y * spanY / outHeight), bayerPattern, bitDepth, blackLevel, rgb);
            yuv[(long) y * outWidth + x] = imageUtilYuvClamp(0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2]);
            if (x % 2 == 0 && y % 2 == 0 && x / 2 < outWidth / 2 && y / 2 < outHeight / 2) {
                long c = (long) (y / 2) * (outWidth / 2) + x / 2;
                yuv[ySize + c] = imageUtilYuvClamp(128 - 0.169 * rgb[0] - 0.331 * rgb[1] + 0.5 * rgb[2]);
                yuv[ySize + cSize + c] = imageUtilYuvClamp(128 + 0.5 * rgb[0] - 0.419 * rgb[1] - 0.081 * rgb[2]);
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

JNIEXPORT jbyteArray JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_raw2yuv(JNIEnv *env, jclass cls,
        jbyteArray rawInput, jint width, jint height, jint bitDepth, jint bayerPattern, jstring unused1,
        jint blackLevel, jstring unused2, jint outWidth, jint outHeight) {
    return imageUtilRawToYuv(env, rawInput, width, height, bitDepth, bayerPattern, blackLevel, outWidth, outHeight, 0);
}

/*
 * cropRaw2Yuv, as the ITS OIS calibration calls it (the arguments of raw2yuv): the centre output
 * width x output height Bayer cells of the raw, one pixel each (scaled as raw2yuv where the raw has
 * fewer cells), as an I420 frame.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_cropRaw2Yuv(JNIEnv *env, jclass cls,
        jbyteArray rawInput, jint width, jint height, jint bitDepth, jint bayerPattern, jstring unused1,
        jint blackLevel, jstring unused2, jint outWidth, jint outHeight) {
    return imageUtilRawToYuv(env, rawInput, width, height, bitDepth, bayerPattern, blackLevel, outWidth, outHeight, 1);
}

/* One w x h plane rotated by 90 / 180 / 270 degrees clockwise, or mirrored left-right (other). */
static void imageUtilTurnPlane(unsigned char *dst, const unsigned char *src, int w, int h, int degree) {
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

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pRotateY(JNIEnv *env, jclass cls,
        jbyteArray output, jbyteArray input, jint width, jint height, jint degrees) {
    long ySize = (long) width * height, cSize = (long) (width / 2) * (height / 2);
    if (output == NULL || input == NULL || width < 2 || height < 2
            || (degrees != 90 && degrees != 180 && degrees != 270)
            || (*env)->GetArrayLength(env, input) < ySize + 2 * cSize
            || (*env)->GetArrayLength(env, output) < ySize + 2 * cSize) {
        return -1;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    imageUtilTurnPlane((unsigned char *) out, (unsigned char *) in, width, height, degrees);
    for (int p = 0; p < 2; p++) {
        imageUtilTurnPlane((unsigned char *) out + ySize + p * cSize, (unsigned char *) in + ySize + p * cSize,
                width / 2, height / 2, degrees);
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return 0;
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
    imageUtilTurnPlane((unsigned char *) dst, (const unsigned char *) src, w, h, degree);
    if (withChroma && dstSize >= ySize * 3 / 2 && srcSize >= ySize * 3 / 2) {
        long q = ySize / 4;
        imageUtilTurnPlane((unsigned char *) dst + ySize, (const unsigned char *) src + ySize, w / 2, h / 2, degree);
        imageUtilTurnPlane((unsigned char *) dst + ySize + q, (const unsigned char *) src + ySize + q, w / 2, h / 2, degree);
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
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pRotate(JNIEnv *env, jclass cls,
        jbyteArray dst, jbyteArray src, jint width, jint height, jint degree) {
    return sfrTurn(env, dst, src, width, height, degree, 1);
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_ImageProcessingUtilJNI_YUV420pFlipY(JNIEnv *env, jclass cls,
        jbyteArray dst, jbyteArray src, jint width, jint height, jint flip) {
    return sfrTurn(env, dst, src, width, height, -1, 0);
}
