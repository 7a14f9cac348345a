/*
 * Runnable that TripleTestCaptureListener posts to the UI thread after it copies the golden stereo
 * params to persist; it shows a short toast saying the golden pass was used.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class TripleTestGoldenPassToast implements Runnable {
    final TripleTestCaptureListener tripleCallback;

    TripleTestGoldenPassToast(TripleTestCaptureListener tripleTestCaptureListener) {
        this.tripleCallback = tripleTestCaptureListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        String string = this.tripleCallback.calibrationTest.getString(R.string.camera_calibration_aftersale_mode_golden_pass);
        CameraAfterSaleTripleCalibrationTest cameraAfterSaleTripleCalibrationTest = this.tripleCallback.calibrationTest;
        // The calibration activity is the toast's Context, reached through the listener that
        // posted this runnable.
        Toast.makeText(cameraAfterSaleTripleCalibrationTest, string, Toast.LENGTH_SHORT).show();
    }
}
