/*
 * Shows a short toast naming the DAC file path that was not found. CalibrationHandler posts it to
 * the UI thread once its polling for DAC and golden files gives up, and the format placeholder is
 * filled with the test's dacFilePath.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.widget.Toast;

import com.oplus.engineercamera.R;

class AfDacMissingToastTask implements Runnable {
    final CalibrationHandler handler;

    AfDacMissingToastTask(CalibrationHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void run() {
        String text = this.handler.test.getString(R.string.camera_after_sale_triple_calibration_af_dac_file_not_exist);
        Toast.makeText(this.handler.test, String.format(text, new Object[]{this.handler.test.dacFilePath}), Toast.LENGTH_SHORT).show();
    }
}
