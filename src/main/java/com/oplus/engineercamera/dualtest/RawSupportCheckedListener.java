/*
 * Copies the checkbox state into the activity's mbSaveRawSupport on each change, so other code
 * reads the raw-saving choice from that field.
 */
package com.oplus.engineercamera.dualtest;

import android.widget.CompoundButton;

class RawSupportCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final private CameraDualCalibration outer;

    RawSupportCheckedListener(CameraDualCalibration outer) {
        this.outer = outer;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        outer.mbSaveRawSupport = isChecked;
    }
}
