/*
 * Shared by the native stand-ins that read the BMPs of raw2bmp (image_processing_util_jni.c):
 * the mean green (0..255) of a 24-bit BMP, or -1 when the file is missing or not such a BMP.
 */
#include <stdio.h>
#include <stdlib.h>

static int standInBmpMeanGreen(const char *path) {
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return -1;
    }
    unsigned char header[54];
    int mean = -1;
    if (fread(header, 1, sizeof(header), file) == sizeof(header) && header[0] == 'B' && header[1] == 'M'
            && header[28] == 24) {
        long offset = header[10] | header[11] << 8 | header[12] << 16 | (long) header[13] << 24;
        long width = header[18] | header[19] << 8 | header[20] << 16 | (long) header[21] << 24;
        long height = header[22] | header[23] << 8 | header[24] << 16 | (long) header[25] << 24;
        long rowSize = (width * 3 + 3) & ~3L;
        unsigned char *row = width > 0 && height > 0 ? malloc((size_t) rowSize) : NULL;
        if (row != NULL && fseek(file, offset, SEEK_SET) == 0) {
            long long sum = 0;
            long y = 0;
            for (; y < height && fread(row, 1, (size_t) rowSize, file) == (size_t) rowSize; y++) {
                for (long x = 0; x < width; x++) {
                    sum += row[3 * x + 1];
                }
            }
            if (y == height) {
                mean = (int) (sum / (width * height));
            }
        }
        free(row);
    }
    fclose(file);
    return mean;
}
