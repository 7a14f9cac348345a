package com.oplus.engineercamera.tripletest;

import android.view.View;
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
            // display.
            this.outer$0.mbDisplayWideAndTele = true;
            this.outer$0.mWideGlSurfaceView.setVisibility(View.VISIBLE);
            this.outer$0.mTeleGlSurfaceView.setVisibility(View.VISIBLE);
        }
        else {
            this.outer$0.mbDisplayWideAndTele = false;
            this.outer$0.mWideGlSurfaceView.setVisibility(View.GONE);
            this.outer$0.mTeleGlSurfaceView.setVisibility(View.GONE);
        }
    }
}
