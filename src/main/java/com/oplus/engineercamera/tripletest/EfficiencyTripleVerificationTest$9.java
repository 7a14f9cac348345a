package com.oplus.engineercamera.tripletest;

import android.view.View;

import com.oplus.engineercamera.R;

/**
 * Starts both background checks and clears the earlier pass state to -1 first.
 */
class EfficiencyTripleVerificationTest$9 implements View.OnClickListener {
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$9(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.this$0.mCalculationButton.setEnabled(false);
        this.this$0.mResultView.setText(this.this$0.getResources().getString(R.string.camera_verification_result));
        EfficiencyTripleVerificationTest.sTestPass = -1;
        // Queued what 0 messages are removed before sending, so each handler runs once per click.
        this.this$0.mWideBackgroundHandler.removeMessages(0);
        this.this$0.mWideBackgroundHandler.sendEmptyMessage(0);
        this.this$0.mTeleBackgroundHandler.removeMessages(0);
        this.this$0.mTeleBackgroundHandler.sendEmptyMessage(0);
    }
}
