package com.oplus.engineercamera.flashcalibrationtest;

import android.widget.RadioGroup;

/**
 * Enables or disables the flash selector and each of its radio buttons, on the UI thread.
 */
class FragmentItem implements Runnable {
    final FlashLightCalibrate calibrate;
    final RadioGroup group;
    final boolean enabled;

    FragmentItem(FlashLightCalibrate calibrate, RadioGroup group, boolean enabled) {
        this.calibrate = calibrate;
        this.group = group;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        this.group.setEnabled(this.enabled);
        for (int i = 0; i < this.group.getChildCount(); i++) {
            this.group.getChildAt(i).setEnabled(this.enabled);
        }
    }
}
