/*
 * Runnable that the efficiency calibration handler posts to the UI thread after it copies the
 * golden stereo params to persist; it shows a short toast saying the golden pass was used.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class EfficiencyGoldenPassToast implements Runnable {
    final EfficiencyCalibrationHandler handler;

    EfficiencyGoldenPassToast(EfficiencyCalibrationHandler efficiencyCalibrationHandler) {
        this.handler = efficiencyCalibrationHandler;
    }

    @Override // java.lang.Runnable
    public void run() {
        String string = this.handler.calibration.getString(R.string.camera_calibration_aftersale_mode_golden_pass);
        CameraAfterSaleEfficiencyTripleCalibration cameraAfterSaleEfficiencyTripleCalibration = this.handler.calibration;
        // The activity serves as the toast's Context, and the toast is shown from the UI thread
        // this runnable was posted to.
        Toast.makeText(cameraAfterSaleEfficiencyTripleCalibration, string, Toast.LENGTH_SHORT).show();
    }
}
