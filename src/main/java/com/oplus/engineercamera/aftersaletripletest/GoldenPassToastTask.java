/*
 * Runnable posted by TripleCaptureCallback that shows a short golden-pass toast on the efficiency
 * calibration activity once both golden parameter files have been saved to persist.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class GoldenPassToastTask implements Runnable {
    final TripleCaptureCallback callback;

    GoldenPassToastTask(TripleCaptureCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        String text = this.callback.activity.getString(R.string.camera_calibration_aftersale_mode_golden_pass);
        Toast.makeText(this.callback.activity, text, Toast.LENGTH_SHORT).show();
    }
}
