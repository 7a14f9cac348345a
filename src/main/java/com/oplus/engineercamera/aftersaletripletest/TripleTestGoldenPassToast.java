package com.oplus.engineercamera.aftersaletripletest;

import android.widget.Toast;

import com.oplus.engineercamera.R;

/**
 * Shows the golden-pass toast; posted through runOnUiThread from onBeforePreview after the stereo
 * params are saved to persist.
 */
class TripleTestGoldenPassToast implements Runnable {
    final TripleTestCaptureListener tripleCallback;

    TripleTestGoldenPassToast(TripleTestCaptureListener tripleTestCaptureListener) {
        this.tripleCallback = tripleTestCaptureListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        String string = this.tripleCallback.calibrationTest.getString(R.string.camera_calibration_aftersale_mode_golden_pass);
        CameraAfterSaleTripleCalibrationTest cameraAfterSaleTripleCalibrationTest = this.tripleCallback.calibrationTest;
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(cameraAfterSaleTripleCalibrationTest, string, 0).show();
    }
}
