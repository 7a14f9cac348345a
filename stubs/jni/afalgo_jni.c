/*
 * Stand-in for the AF DAC search library (afalgo_jni), used by
 * com.oplus.engineercamera.utils.autofocus.af.AfAlgoJNI.getOptimalFocusDac(path, yuv, rows,
 * columns, roi, dac, result, bits): the callers pass the frame's height first. Each call measures
 * the focus value of the frame taken at the last DAC of result.mCurrentDAC: the mean gradient
 * energy (dx^2 + dy^2) of the luma in the centre window of roi.mRoiXRatio x roi.mRoiYRatio of the
 * frame, kept in result.mFocusValue beside its DAC. The search steps the lens from there towards
 * macro by dac.mMacroLargeStep until result.mNumOfDecrease frames in a row fall below the best
 * (or the macro end is passed), then sweeps dac.mMacroLargeStep either side of the best DAC by
 * dac.mMacrosmallStep; after the sweep it sets result.mbPeak and result.mPeakDAC to the DAC of the
 * highest focus value seen. The next DAC and its step are appended to result.mCurrentDAC and
 * result.mDeltaDAC as decimal strings (the peak DAC once found). result.mNumOfFocus is the phase
 * (0 coarse, 1 fine) and result.mCount the fine steps left. Returns 0, -1 on missing input.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jobject afList(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/util/List;"));
}

static jint afSize(JNIEnv *env, jobject list) {
    jclass cls = (*env)->GetObjectClass(env, list);
    return (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, cls, "size", "()I"));
}

/* The entry as a number; "" or a missing entry counts as -1. */
static double afNumber(JNIEnv *env, jobject list, jint i) {
    jclass cls = (*env)->GetObjectClass(env, list);
    jobject item = (*env)->CallObjectMethod(env, list,
            (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;"), i);
    if (item == NULL) {
        return -1;
    }
    const char *text = (*env)->GetStringUTFChars(env, (jstring) item, NULL);
    double value = text[0] == 0 ? -1 : atof(text);
    (*env)->ReleaseStringUTFChars(env, (jstring) item, text);
    return value;
}

static void afPut(JNIEnv *env, jobject list, jint at, double value, int integer) {
    char text[64];
    if (integer) {
        snprintf(text, sizeof(text), "%d", (int) value);
    } else {
        snprintf(text, sizeof(text), "%.3f", value);
    }
    jclass cls = (*env)->GetObjectClass(env, list);
    jstring s = (*env)->NewStringUTF(env, text);
    if (at < 0) {
        (*env)->CallBooleanMethod(env, list,
                (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), s);
    } else {
        (*env)->CallObjectMethod(env, list,
                (*env)->GetMethodID(env, cls, "set", "(ILjava/lang/Object;)Ljava/lang/Object;"), at, s);
    }
}

static int afInt(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

static void afSetInt(JNIEnv *env, jobject obj, const char *name, int value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static int afClampDac(int dac) {
    return dac < 0 ? 0 : dac > 1023 ? 1023 : dac;
}

JNIEXPORT jint JNICALL
Java_com_oplus_engineercamera_utils_autofocus_af_AfAlgoJNI_getOptimalFocusDac(JNIEnv *env,
        jclass cls, jstring path, jbyteArray yuv, jint rows, jint columns, jobject roi,
        jobject dacSpec, jobject result, jint bits) {
    if (yuv == NULL || roi == NULL || dacSpec == NULL || result == NULL || rows < 4 || columns < 4
            || (*env)->GetArrayLength(env, yuv) < (jsize) rows * columns) {
        return -1;
    }
    jclass roiClass = (*env)->GetObjectClass(env, roi);
    float rx = (*env)->GetFloatField(env, roi, (*env)->GetFieldID(env, roiClass, "mRoiXRatio", "F"));
    float ry = (*env)->GetFloatField(env, roi, (*env)->GetFieldID(env, roiClass, "mRoiYRatio", "F"));
    int rw = (int) (columns * rx), rh = (int) (rows * ry);
    if (rw < 2 || rh < 2 || rw > columns || rh > rows) {
        rw = columns, rh = rows;
    }
    int x0 = (columns - rw) / 2, y0 = (rows - rh) / 2;
    jbyte *bytes = (*env)->GetByteArrayElements(env, yuv, NULL);
    const unsigned char *y = (const unsigned char *) bytes;
    double energy = 0;
    for (int j = y0; j < y0 + rh - 1; j++) {
        for (int i = x0; i < x0 + rw - 1; i++) {
            int p = y[(long) j * columns + i];
            int dx = y[(long) j * columns + i + 1] - p;
            int dy = y[(long) (j + 1) * columns + i] - p;
            energy += dx * dx + dy * dy;
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, bytes, JNI_ABORT);
    double fv = energy / ((double) (rw - 1) * (rh - 1));

    jobject dacs = afList(env, result, "mCurrentDAC");
    jobject values = afList(env, result, "mFocusValue");
    jobject deltas = afList(env, result, "mDeltaDAC");
    jint n = afSize(env, dacs);
    if (n == 0) {
        return -1;
    }
    /* The value of the frame at the last DAC sits beside it. */
    afPut(env, values, afSize(env, values) >= n ? n - 1 : -1, fv, 0);
    int current = (int) afNumber(env, dacs, n - 1);
    int best = n - 1;
    double bestValue = -1;
    for (jint i = 0; i < n; i++) {
        double v = afNumber(env, values, i);
        if (v > bestValue) {
            bestValue = v;
            best = i;
        }
    }
    int bestDac = (int) afNumber(env, dacs, best);
    int inf = afInt(env, dacSpec, "mInfDac"), macro = afInt(env, dacSpec, "mMacroDac");
    int dir = macro >= inf ? 1 : -1;
    int large = abs(afInt(env, dacSpec, "mMacroLargeStep"));
    int small = abs(afInt(env, dacSpec, "mMacrosmallStep"));
    large = large > 0 ? large : 50;
    small = small > 0 && small < large ? small : (large > 1 ? large / 2 : 1);
    int next;
    jclass resultClass = (*env)->GetObjectClass(env, result);
    if (afInt(env, result, "mNumOfFocus") == 0) {
        int decreases = (n - 1) - best;
        int beyond = (current - macro) * dir >= 0;
        if (decreases >= afInt(env, result, "mNumOfDecrease") || beyond) {
            afSetInt(env, result, "mNumOfFocus", 1);
            afSetInt(env, result, "mCount", 2 * (large - small) / small);
            next = bestDac - (large - small) * dir;
        } else {
            next = current + large * dir;
        }
    } else if (afInt(env, result, "mCount") > 0) {
        afSetInt(env, result, "mCount", afInt(env, result, "mCount") - 1);
        next = current + small * dir;
    } else {
        (*env)->SetBooleanField(env, result, (*env)->GetFieldID(env, resultClass, "mbPeak", "Z"), JNI_TRUE);
        afSetInt(env, result, "mPeakDAC", bestDac);
        next = bestDac;
    }
    next = afClampDac(next);
    afPut(env, dacs, -1, next, 1);
    afPut(env, deltas, -1, next - current, 1);
    return 0;
}
