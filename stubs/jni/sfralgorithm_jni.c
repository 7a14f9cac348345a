/*
 * Stand-in for the SFR algorithm (sfralgorithm_jni), used by
 * com.oplus.engineercamera.sfr.SfrNewAlgoJni.doSfrAlgo(input, output). It reads the raw frame
 * (input.mWidth x input.mHeight little-endian 16-bit samples of 10 bits) from the file
 * input.mDirectory and measures how sharp its edges are: along each row of the centre half of
 * the frame, in windows of 64 pixels that hold an edge (a swing of at least a fifth of full
 * scale), the largest change between neighbouring samples of one colour (two pixels apart) over
 * the window's swing. A crisp edge turns in one step (1); a lens blurring it over r pixels gives
 * about 2 / (2r + 1). The mean over the windows passes (1) when it reaches input.mFieldSpec[0]
 * (0.5 when not given), else fails (0); a missing or short file or a frame without edges fails.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static int sfrAlgoInt(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_sfr_SfrNewAlgoJni_doSfrAlgo(JNIEnv *env, jclass cls, jobject input,
        jobject output) {
    if (input == NULL) {
        return 0;
    }
    jclass inputClass = (*env)->GetObjectClass(env, input);
    jstring dir = (jstring) (*env)->GetObjectField(env, input,
            (*env)->GetFieldID(env, inputClass, "mDirectory", "Ljava/lang/String;"));
    int width = sfrAlgoInt(env, input, "mWidth");
    int height = sfrAlgoInt(env, input, "mHeight");
    jfloatArray specArray = (jfloatArray) (*env)->GetObjectField(env, input,
            (*env)->GetFieldID(env, inputClass, "mFieldSpec", "[F"));
    float spec = 0.5f;
    if (specArray != NULL && (*env)->GetArrayLength(env, specArray) > 0) {
        (*env)->GetFloatArrayRegion(env, specArray, 0, 1, &spec);
    }
    if (dir == NULL || width < 128 || height < 4) {
        return 0;
    }
    const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
    FILE *file = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, dir, path);
    if (file == NULL) {
        return 0;
    }
    size_t count = (size_t) width * height;
    unsigned short *raw = malloc(count * 2);
    size_t got = fread(raw, 2, count, file);
    fclose(file);
    if (got < count) {
        free(raw);
        return 0;
    }
    double sum = 0;
    long windows = 0;
    for (int y = height / 4; y < height * 3 / 4; y++) {
        const unsigned short *row = raw + (size_t) y * width;
        for (int x0 = width / 4; x0 + 64 <= width * 3 / 4; x0 += 64) {
            for (int colour = 0; colour < 2; colour++) {
                int lo = 1 << 16, hi = -1, step = 0;
                for (int x = x0 + colour; x < x0 + 64; x += 2) {
                    int v = row[x];
                    lo = v < lo ? v : lo;
                    hi = v > hi ? v : hi;
                    if (x + 2 < x0 + 64) {
                        int d = abs((int) row[x + 2] - v);
                        step = d > step ? d : step;
                    }
                }
                if (hi - lo >= 1023 / 5) {
                    sum += (double) step / (hi - lo);
                    windows++;
                }
            }
        }
    }
    free(raw);
    if (windows == 0) {
        return 0;
    }
    return sum / windows >= spec ? 1 : 0;
}
