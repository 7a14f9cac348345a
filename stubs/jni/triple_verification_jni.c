/*
 * Stand-in for the triple-camera verification library (triple_verification_jni), used by
 * com.oplus.engineercamera.tripletest.CameraTripleVerificationJNI.AlignPrecisionTest(AlignPreInput,
 * AlignPreReport). It checks what the real one needs before it can align anything: the stereo
 * params bin of the calibration (szCamStereoParamsBinFile) is there and not empty, and the
 * pictures the align type needs are readable 24-bit BMPs that are not too dark (mean green of at
 * least 16): type 1 main (szRgb1CamFile) and wide (szRgb2camFile), types 2 and 3 main and tele
 * (szTeleCamFile), type 4 the wide alone (szRgb2camFile). Returns 0 then, else 1 for a missing or
 * empty bin, 2 for a missing or unreadable picture, 3 for a too dark one, 4 for an unknown type.
 * The report is left as it is.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

/* Mean green (0..255) of a 24-bit BMP, or -1 when the file is missing or not such a BMP. */
static int tripleVerifyBmpMeanGreen(const char *path) {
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

static const char *tripleVerifyString(JNIEnv *env, jobject in, jclass cls, const char *name, jstring *held) {
    *held = (jstring) (*env)->GetObjectField(env, in, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    return *held == NULL ? NULL : (*env)->GetStringUTFChars(env, *held, NULL);
}

/* 0 when the picture is there and bright enough, else the error code. */
static int tripleVerifyPicture(const char *path) {
    int mean = path == NULL ? -1 : tripleVerifyBmpMeanGreen(path);
    return mean < 0 ? 2 : mean < 16 ? 3 : 0;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_tripletest_CameraTripleVerificationJNI_AlignPrecisionTest(JNIEnv *env,
        jclass cls, jobject in, jobject report) {
    if (in == NULL) {
        return 2;
    }
    jclass inClass = (*env)->GetObjectClass(env, in);
    jint type = (*env)->GetIntField(env, in, (*env)->GetFieldID(env, inClass, "nAlignTestType", "I"));
    jstring binString, mainString, wideString, teleString;
    const char *bin = tripleVerifyString(env, in, inClass, "szCamStereoParamsBinFile", &binString);
    const char *main = tripleVerifyString(env, in, inClass, "szRgb1CamFile", &mainString);
    const char *wide = tripleVerifyString(env, in, inClass, "szRgb2camFile", &wideString);
    const char *tele = tripleVerifyString(env, in, inClass, "szTeleCamFile", &teleString);
    int result = 0;
    FILE *binFile = bin == NULL ? NULL : fopen(bin, "rb");
    if (binFile == NULL || fseek(binFile, 0, SEEK_END) != 0 || ftell(binFile) <= 0) {
        result = 1;
    } else if (type == 1) {
        result = tripleVerifyPicture(main) ? tripleVerifyPicture(main) : tripleVerifyPicture(wide);
    } else if (type == 2 || type == 3) {
        result = tripleVerifyPicture(main) ? tripleVerifyPicture(main) : tripleVerifyPicture(tele);
    } else if (type == 4) {
        result = tripleVerifyPicture(wide);
    } else {
        result = 4;
    }
    if (binFile != NULL) {
        fclose(binFile);
    }
    if (bin != NULL) (*env)->ReleaseStringUTFChars(env, binString, bin);
    if (main != NULL) (*env)->ReleaseStringUTFChars(env, mainString, main);
    if (wide != NULL) (*env)->ReleaseStringUTFChars(env, wideString, wide);
    if (tele != NULL) (*env)->ReleaseStringUTFChars(env, teleString, tele);
    return result;
}
