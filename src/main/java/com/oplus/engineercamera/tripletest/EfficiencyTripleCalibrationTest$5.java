/*
 * Shows or hides both the wide and tele preview surfaces from a toggle, and records the choice in
 * a flag that the tele frame callback reads.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;
import android.widget.CompoundButton;

class EfficiencyTripleCalibrationTest$5 implements CompoundButton.OnCheckedChangeListener {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$5(EfficiencyTripleCalibrationTest test) {
        this.calibrationTest = test;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(isChecked) {
            // The tele image callback reads this flag to decide whether to convert frames for
            // display.
            this.calibrationTest.mbDisplayWideAndTele = true;
            this.calibrationTest.mWideGlSurfaceView.setVisibility(View.VISIBLE);
            this.calibrationTest.mTeleGlSurfaceView.setVisibility(View.VISIBLE);
        }
        else {
            // With the flag cleared, the tele callback stops converting frames for display; GONE
            // also removes the surfaces from layout.
            this.calibrationTest.mbDisplayWideAndTele = false;
            this.calibrationTest.mWideGlSurfaceView.setVisibility(View.GONE);
            this.calibrationTest.mTeleGlSurfaceView.setVisibility(View.GONE);
        }
    }
}
