package com.oplus.engineercamera.aftersaledualtest;

import android.app.Activity;
import android.widget.Toast;

import com.oplus.engineercamera.R;

/**
 * Posted to the UI thread after ten failed DAC-file polls. It shows the expected file path in a
 * toast.
 */
class DacFileMissingToast implements Runnable {
    final FrontCalibrationHandler handler;

    DacFileMissingToast(final FrontCalibrationHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Activity activity = this.handler.test;
        Toast.makeText(
            activity,
            activity.getString(
                R.string.camera_after_sale_front_dual_calibration_af_dac_file_not_exist,
                "/data/engineercamera/frontDAC_code.bin"
            ),
            Toast.LENGTH_SHORT
        ).show();
    }
}
