/*
 * Stand-in for the triple-camera verification library (triple_verification_jni), used by
 * com.oplus.engineercamera.tripletest.CameraTripleVerificationJNI.AlignPrecisionTest(AlignPreInput,
 * AlignPreReport). It checks what the real one needs before it can align anything: the stereo
 * params bin of the calibration (szCamStereoParamsBinFile) is there and not empty, and the
 * pictures the align type needs are readable 24-bit BMPs that are not too dark (mean green of at
 * least 16) and show a chart (their luma spreads at least 64 levels, as in dual_pictures.h): type 1 main (szRgb1CamFile) and wide (szRgb2camFile), types 2 and 3 main and tele
 * (szTeleCamFile), type 4 the wide alone (szRgb2camFile). Returns 0 then, else 1 for a missing or
 * empty bin, 2 for a missing or unreadable picture, 3 for a too dark one, 4 for an unknown type,
 * 5 for a picture without a chart.
 * The report is left as it is.
 */
#include <jni.h>
#include "standin_bmp.h"
#include <stdio.h>
#include <stdlib.h>

#include "dual_pictures.h"

static const char *tripleVerifyString(JNIEnv *env, jobject in, jclass cls, const char *name, jstring *held) {
    *held = (jstring) (*env)->GetObjectField(env, in, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    return *held == NULL ? NULL : (*env)->GetStringUTFChars(env, *held, NULL);
}

/* 0 when the picture is there, bright enough and shows a chart, else the error code. */
static int tripleVerifyPicture(const char *path) {
    int mean = path == NULL ? -1 : standInBmpMeanGreen(path), spread = 0;
    double luma = 0;
    return mean < 0 ? 2 : mean < 16 ? 3 : dualpictures_bmpLuma(path, &luma, &spread) != 0 || spread < 64 ? 5 : 0;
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
