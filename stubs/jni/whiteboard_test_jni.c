/*
 * Stand-in for the phone's whiteboard analysis library (whiteboard_test_jni), used by
 * com.oplus.engineercamera.whiteboardtest.CameraWhiteBoardTestJni. A picture of a white board
 * passes (1) when each corner is at least half as bright as the centre, so the shading across
 * the lens is even; it fails (0) otherwise, and gives -1 when the picture can't be read. The file
 * of doWhiteBoardTest is a JPEG or a raw dump of width x height 16-bit samples of 10 bits.
 */
#include <jni.h>
#include <jpeglib.h>
#include <stdio.h>
#include <stdlib.h>

/* Mean of a w x h window at (x, y) of a grey image with the given width. */
static double mean(const unsigned char *grey, int width, int x, int y, int w, int h) {
    double sum = 0;
    for (int j = y; j < y + h; j++) {
        for (int i = x; i < x + w; i++) {
            sum += grey[j * width + i];
        }
    }
    return sum / ((double) w * h);
}

static int judge(const unsigned char *grey, int width, int height) {
    int cw = width / 10 > 0 ? width / 10 : 1;
    int ch = height / 10 > 0 ? height / 10 : 1;
    double centre = mean(grey, width, (width - cw) / 2, (height - ch) / 2, cw, ch);
    double corners[4] = {
        mean(grey, width, 0, 0, cw, ch),
        mean(grey, width, width - cw, 0, cw, ch),
        mean(grey, width, 0, height - ch, cw, ch),
        mean(grey, width, width - cw, height - ch, cw, ch),
    };
    for (int k = 0; k < 4; k++) {
        if (corners[k] < centre / 2) {
            return 0;
        }
    }
    return centre > 0 ? 1 : 0;
}

/* Decodes a JPEG from a file or from memory to grey and judges it. */
static int judgeJpeg(FILE *file, const unsigned char *data, unsigned long size) {
    struct jpeg_decompress_struct info;
    struct jpeg_error_mgr err;
    info.err = jpeg_std_error(&err);
    jpeg_create_decompress(&info);
    if (file != NULL) {
        jpeg_stdio_src(&info, file);
    } else {
        jpeg_mem_src(&info, data, size);
    }
    if (jpeg_read_header(&info, TRUE) != JPEG_HEADER_OK) {
        jpeg_destroy_decompress(&info);
        return -1;
    }
    info.out_color_space = JCS_GRAYSCALE;
    jpeg_start_decompress(&info);
    int width = info.output_width;
    int height = info.output_height;
    unsigned char *grey = malloc((size_t) width * height);
    while (info.output_scanline < info.output_height) {
        unsigned char *row = grey + (size_t) info.output_scanline * width;
        jpeg_read_scanlines(&info, &row, 1);
    }
    jpeg_finish_decompress(&info);
    jpeg_destroy_decompress(&info);
    int result = judge(grey, width, height);
    free(grey);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_whiteboardtest_CameraWhiteBoardTestJni_doWhiteBoardTest(
        JNIEnv *env, jclass cls, jstring filePath, jint width, jint height) {
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    FILE *file = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    if (file == NULL) {
        return -1;
    }
    int first = fgetc(file), second = fgetc(file);
    rewind(file);
    int result;
    if (first == 0xFF && second == 0xD8) {
        result = judgeJpeg(file, NULL, 0);
    } else {
        /* A raw dump: width x height little-endian 16-bit samples of 10 bits. */
        result = -1;
        size_t count = width > 0 && height > 0 ? (size_t) width * height : 0;
        unsigned char *raw = count > 0 ? malloc(count * 2) : NULL;
        if (raw != NULL && fread(raw, 2, count, file) == count) {
            unsigned char *grey = malloc(count);
            for (size_t i = 0; i < count; i++) {
                int v = (raw[2 * i] | (raw[2 * i + 1] << 8)) >> 2;
                grey[i] = (unsigned char) (v > 255 ? 255 : v);
            }
            result = judge(grey, width, height);
            free(grey);
        }
        free(raw);
    }
    fclose(file);
    return result;
}

/*
 * The buffer is either JPEG bytes or a raw frame of width x height little-endian 16-bit samples
 * holding rawBits bits each.
 */
JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_whiteboardtest_CameraWhiteBoardTestJni_execWhiteBoardAnalysis(
        JNIEnv *env, jclass cls, jbyteArray buffer, jstring path, jint width, jint height,
        jint rawBits, jint pattern, jstring configPath) {
    jsize size = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    const unsigned char *data = (const unsigned char *) bytes;
    int result;
    if (size > 2 && data[0] == 0xFF && data[1] == 0xD8) {
        result = judgeJpeg(NULL, data, (unsigned long) size);
    } else if (width > 0 && height > 0 && size >= (jsize) width * height * 2) {
        unsigned char *grey = malloc((size_t) width * height);
        int shift = rawBits > 8 ? rawBits - 8 : 0;
        for (int i = 0; i < width * height; i++) {
            grey[i] = (unsigned char) ((data[2 * i] | (data[2 * i + 1] << 8)) >> shift);
        }
        result = judge(grey, width, height);
        free(grey);
    } else {
        result = -1;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return result;
}
