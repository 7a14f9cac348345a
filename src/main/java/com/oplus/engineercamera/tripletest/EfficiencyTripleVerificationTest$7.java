/*
 * Checkbox handler that shows or hides mWideGlSurfaceView and mTeleGlSurfaceView together and
 * records the choice in mbDisplayWideAndTele.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;
import android.widget.CompoundButton;

class EfficiencyTripleVerificationTest$7 implements CompoundButton.OnCheckedChangeListener {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$7(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // onBeforePreview in EfficiencyTripleVerificationTest$10 reads this flag and hides
            // both views when it is false, so the choice still applies when preview is set up.
            this.verificationTest.mbDisplayWideAndTele = true;
            this.verificationTest.mWideGlSurfaceView.setVisibility(View.VISIBLE);
            this.verificationTest.mTeleGlSurfaceView.setVisibility(View.VISIBLE);
            return;
        }
        this.verificationTest.mbDisplayWideAndTele = false;
        this.verificationTest.mWideGlSurfaceView.setVisibility(View.GONE);
        this.verificationTest.mTeleGlSurfaceView.setVisibility(View.GONE);
    }
}
