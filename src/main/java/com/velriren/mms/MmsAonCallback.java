/*
 * Receives the AON events and service-connection changes that MmsAonManager forwards, with
 * recognition results offered in both integer and float form.
 */
package com.velriren.mms;

public interface MmsAonCallback {
    void onAonGazeRecognized(AonGazeResult aonGazeResult);

    void onAonHumanExistence();

    void onAonImageAvailable(byte[] bArr);

    void onAonMotionDetected();

    void onAonOneStageRecognized(AonRecogResult[] aonRecogResultArr);

    void onAonOneStageRecognized(AonRecogResultFloat[] aonRecogResultFloatArr);

    void onAonStateChanged(int i);

    void onServiceConnectionChanged(int i);
}
