package com.oplus.engineercamera.tripletest;

import android.widget.CompoundButton;

/**
 * Shows or hides the wide and tele previews together.
 */
class EfficiencyTripleCalibrationTest$5 implements CompoundButton.OnCheckedChangeListener {
    final EfficiencyTripleCalibrationTest outer$0;

    EfficiencyTripleCalibrationTest$5(EfficiencyTripleCalibrationTest test) {
        this.outer$0 = test;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if(isChecked) {
            // The tele image callback reads this flag to decide whether to convert frames for
            // display. 0 is VISIBLE and 8 is GONE.
            this.outer$0.mbDisplayWideAndTele = true;
            this.outer$0.mWideGlSurfaceView.setVisibility(0);
            this.outer$0.mTeleGlSurfaceView.setVisibility(0);
        }
        else {
            this.outer$0.mbDisplayWideAndTele = false;
            this.outer$0.mWideGlSurfaceView.setVisibility(8);
            this.outer$0.mTeleGlSurfaceView.setVisibility(8);
        }
    }
}
