package com.oplus.engineercamera.tripletest;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The switch shows (VISIBLE) or hides (GONE) both small previews. onBeforePreview also reads the
 * flag to keep them hidden.
 */
class EfficiencyTripleVerificationTest$7 implements CompoundButton.OnCheckedChangeListener {
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$7(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.this$0.mbDisplayWideAndTele = true;
            this.this$0.mWideGlSurfaceView.setVisibility(View.VISIBLE);
            this.this$0.mTeleGlSurfaceView.setVisibility(View.VISIBLE);
            return;
        }
        this.this$0.mbDisplayWideAndTele = false;
        this.this$0.mWideGlSurfaceView.setVisibility(View.GONE);
        this.this$0.mTeleGlSurfaceView.setVisibility(View.GONE);
    }
}
