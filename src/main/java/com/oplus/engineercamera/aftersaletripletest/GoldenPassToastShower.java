/*
 * Runnable posted by CalibrationHandler that shows a short golden-pass toast on the test activity
 * after a golden stereo file has been saved to persist.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class GoldenPassToastShower implements Runnable {
    final CalibrationHandler handler;

    GoldenPassToastShower(CalibrationHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        String text = this.handler.test.getString(R.string.camera_calibration_aftersale_mode_golden_pass);
        Toast.makeText(this.handler.test, text, Toast.LENGTH_SHORT).show();
    }
}
