/*
 * Stand-in for the phone's AWB calibration library (awbcalibration_jni), used by
 * com.oplus.engineercamera.awbtest.CameraAwbCalibrationJNI. Both calls read the raw file named in
 * the CalibSpec (width x height little-endian 16-bit pixels holding 10-bit values, Bayer order
 * mBayerPattern) and take the mean of each Bayer channel R, Gr, Gb, B over the central window
 * (the middle half in each direction), minus that channel's black level (raw units, clamped at 0),
 * divided by 4 to the 8-bit scale; G is the mean of Gr and Gb.
 * SmartAECode: G inside [mGlimitl, mGlimith] gives mRawProp 0. Otherwise the exposure time is
 * scaled by the middle of the limits over G, clamped to [1000, 1000000] us, and mRawProp is
 * 1 (too dark) or 2 (too bright) to ask for another capture; if the exposure cannot move in the
 * needed direction mRawProp is 0 so the calibration judges the frame. Returns mRawProp.
 * DoAwbCalibrationWithRetCode: 0 on success, 1 raw unreadable, 2 too dark, 3 too bright,
 * 4 R/G or B/G more than mModuleVariationThr per mille from the golden ratios, 5 bin file
 * unreadable or too short. On success the means R, Gr, Gb, B (8-bit scale x 4, rounded) are
 * written as 16-bit little-endian values at mAwbOffset of the bin file. mLSCOffset is not used.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EXPOSURE_MIN 1000     /* microseconds */
#define EXPOSURE_MAX 1000000  /* microseconds */

enum { CH_R, CH_GR, CH_GB, CH_B };

/* Channel at (x, y) for the Android colour filter arrangement (0 RGGB, 1 GRBG, 2 GBRG, 3 BGGR). */
static int channelAt(int pattern, int x, int y) {
    static const int cells[4][4] = {
        {CH_R, CH_GR, CH_GB, CH_B},
        {CH_GR, CH_R, CH_B, CH_GB},
        {CH_GB, CH_B, CH_R, CH_GR},
        {CH_B, CH_GB, CH_GR, CH_R},
    };
    if (pattern < 0 || pattern > 3) {
        pattern = 0;
    }
    return cells[pattern][(y & 1) * 2 + (x & 1)];
}

/*
 * Means of R, Gr, Gb, B over the middle half of the raw frame, black level taken off, on the
 * 8-bit scale. Returns 0, or -1 when the data are too short for the size.
 */
static int channelMeans(const unsigned char *raw, long size, int width, int height, int pattern,
        const int black[4], double means[4]) {
    if (width < 2 || height < 2 || size < (long) width * height * 2) {
        return -1;
    }
    int x0 = (width / 4) & ~1, y0 = (height / 4) & ~1;
    double sum[4] = {0, 0, 0, 0};
    long count[4] = {0, 0, 0, 0};
    for (int y = y0; y < height - y0; y++) {
        for (int x = x0; x < width - x0; x++) {
            long i = ((long) y * width + x) * 2;
            int c = channelAt(pattern, x, y);
            sum[c] += raw[i] | (raw[i + 1] << 8);
            count[c]++;
        }
    }
    for (int c = 0; c < 4; c++) {
        double m = sum[c] / count[c] - black[c];
        means[c] = (m > 0 ? m : 0) / 4;
    }
    return 0;
}

/* Reads a whole file; returns NULL if it can't. */
static unsigned char *readFile(const char *path, long *size) {
    FILE *file = path != NULL ? fopen(path, "rb") : NULL;
    if (file == NULL) {
        return NULL;
    }
    unsigned char *data = NULL;
    if (fseek(file, 0, SEEK_END) == 0 && (*size = ftell(file)) > 0 && fseek(file, 0, SEEK_SET) == 0) {
        data = malloc((size_t) *size);
        if (data != NULL && fread(data, 1, (size_t) *size, file) != (size_t) *size) {
            free(data);
            data = NULL;
        }
    }
    fclose(file);
    return data;
}

/* Reads the raw file and measures it; returns 0, or -1 when the file can't be read or is short. */
static int measure(const char *path, int width, int height, int pattern, const int black[4],
        double means[4]) {
    long size = 0;
    unsigned char *raw = readFile(path, &size);
    if (raw == NULL) {
        return -1;
    }
    int result = channelMeans(raw, size, width, height, pattern, black, means);
    free(raw);
    return result;
}

/*
 * One auto-exposure step for green level g: returns the raw property (0 OK or cannot change,
 * 1 too dark, 2 too bright) and sets *exposure to the exposure for the next capture.
 */
static int aeStep(double g, int low, int high, int *exposure) {
    if (g >= low && g <= high) {
        return 0;
    }
    int dark = g < low;
    int old = *exposure;
    if (dark ? old >= EXPOSURE_MAX : old <= EXPOSURE_MIN) {
        return 0;
    }
    double target = (low + high) / 2.0;
    double next = g > 0 ? old * target / g : EXPOSURE_MAX;
    next = next < EXPOSURE_MIN ? EXPOSURE_MIN : next > EXPOSURE_MAX ? EXPOSURE_MAX : next;
    int rounded = (int) (next + 0.5);
    if (rounded == old) {
        return 0;
    }
    *exposure = rounded;
    return dark ? 1 : 2;
}

/* Judges the means against the limits and golden values: 0 pass, 2 dark, 3 bright, 4 variation. */
static int awbJudge(const double means[4], int low, int high, const int golden[4], int thresholdPerMille) {
    double g = (means[CH_GR] + means[CH_GB]) / 2;
    if (g < low || g <= 0) {
        return 2;
    }
    if (g > high) {
        return 3;
    }
    double goldenG = (golden[CH_GR] + golden[CH_GB]) / 2.0;
    double goldenRg = goldenG > 0 ? golden[CH_R] / goldenG : 0;
    double goldenBg = goldenG > 0 ? golden[CH_B] / goldenG : 0;
    if (goldenRg <= 0 || goldenBg <= 0) {
        return 4;
    }
    double rDiff = means[CH_R] / g - goldenRg, bDiff = means[CH_B] / g - goldenBg;
    double rVariation = 1000 * (rDiff < 0 ? -rDiff : rDiff) / goldenRg;
    double bVariation = 1000 * (bDiff < 0 ? -bDiff : bDiff) / goldenBg;
    return rVariation <= thresholdPerMille && bVariation <= thresholdPerMille ? 0 : 4;
}

/* Writes the means (x 4, rounded) as 16-bit little-endian values at offset; 0, or 5 on failure. */
static int writeBin(const char *path, int offset, const double means[4]) {
    FILE *file = path != NULL ? fopen(path, "r+b") : NULL;
    if (file == NULL) {
        return 5;
    }
    int result = 5;
    if (offset >= 0 && fseek(file, 0, SEEK_END) == 0 && ftell(file) >= (long) offset + 8
            && fseek(file, offset, SEEK_SET) == 0) {
        unsigned char out[8];
        for (int c = 0; c < 4; c++) {
            double v = means[c] * 4 + 0.5;  /* means are >= 0 */
            int value = v > 65535 ? 65535 : (int) v;
            out[2 * c] = value & 0xFF;
            out[2 * c + 1] = (value >> 8) & 0xFF;
        }
        result = fwrite(out, 1, 8, file) == 8 ? 0 : 5;
    }
    if (fclose(file) != 0) {
        result = 5;
    }
    return result;
}

/* JNI glue: CalibSpec field access. */

static jint getInt(JNIEnv *env, jobject spec, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, spec);
    return (*env)->GetIntField(env, spec, (*env)->GetFieldID(env, cls, name, "I"));
}

static void setInt(JNIEnv *env, jobject spec, const char *name, jint value) {
    jclass cls = (*env)->GetObjectClass(env, spec);
    (*env)->SetIntField(env, spec, (*env)->GetFieldID(env, cls, name, "I"), value);
}

/* Copies a String field into a malloc'd C string (NULL if the field is null). */
static char *getString(JNIEnv *env, jobject spec, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, spec);
    jstring s = (jstring) (*env)->GetObjectField(env, spec,
            (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int measureSpec(JNIEnv *env, jobject spec, double means[4]) {
    int black[4] = {
        getInt(env, spec, "mBlackLevel_r"), getInt(env, spec, "mBlackLevel_gr"),
        getInt(env, spec, "mBlackLevel_gb"), getInt(env, spec, "mBlackLevel_b"),
    };
    char *path = getString(env, spec, "mImagePath");
    int result = measure(path, getInt(env, spec, "mImageWidth"), getInt(env, spec, "mImageHeight"),
            getInt(env, spec, "mBayerPattern"), black, means);
    free(path);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_awbtest_CameraAwbCalibrationJNI_SmartAECode(JNIEnv *env, jclass cls,
        jobject spec) {
    if (spec == NULL) {
        return -1;
    }
    double means[4];
    if (measureSpec(env, spec, means) != 0) {
        setInt(env, spec, "mRawProp", -1);
        return -1;
    }
    int exposure = getInt(env, spec, "mExposureTimeValue");
    int prop = aeStep((means[CH_GR] + means[CH_GB]) / 2, getInt(env, spec, "mGlimitl"),
            getInt(env, spec, "mGlimith"), &exposure);
    setInt(env, spec, "mExposureTimeValue", exposure);
    setInt(env, spec, "mRawProp", prop);
    return prop;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_awbtest_CameraAwbCalibrationJNI_DoAwbCalibrationWithRetCode(
        JNIEnv *env, jclass cls, jobject spec) {
    if (spec == NULL) {
        return 1;
    }
    double means[4];
    if (measureSpec(env, spec, means) != 0) {
        return 1;
    }
    int golden[4] = {
        getInt(env, spec, "mGoldenCali_r"), getInt(env, spec, "mGoldenCali_gr"),
        getInt(env, spec, "mGoldenCali_gb"), getInt(env, spec, "mGoldenCali_b"),
    };
    int result = awbJudge(means, getInt(env, spec, "mGlimitl"), getInt(env, spec, "mGlimith"),
            golden, getInt(env, spec, "mModuleVariationThr"));
    if (result != 0) {
        return result;
    }
    char *bin = getString(env, spec, "mBinPath");
    result = writeBin(bin, getInt(env, spec, "mAwbOffset"), means);
    free(bin);
    return result;
}
