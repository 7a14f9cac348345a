/*
 * Checks the wide-camera button in the calibration radio group when run; the group's change
 * listener, such as CalibrationModeListener, then switches cameras.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.widget.RadioButton;

import com.oplus.engineercamera.R;

class SelectWideRadioTask implements Runnable {
    final FlashLightCalibrate calibrate;

    SelectWideRadioTask(FlashLightCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void run() {
        ((RadioButton)this.calibrate.radioGroup.findViewById(R.id.flash_calibration_wide)).setChecked(true);
    }
}
