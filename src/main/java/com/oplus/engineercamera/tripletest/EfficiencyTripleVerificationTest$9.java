/*
 * Calculation button handler that clears the previous result and starts both verifications by
 * sending message 0 to the wide and tele background handlers.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

import com.oplus.engineercamera.R;

class EfficiencyTripleVerificationTest$9 implements View.OnClickListener {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$9(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.verificationTest.mCalculationButton.setEnabled(false);
        this.verificationTest.mResultView.setText(this.verificationTest.getResources().getString(R.string.camera_verification_result));
        // sTestPass is reset to -1 before the checks start. Any queued message 0 is removed first,
        // so each handler holds at most one pending request from this button.
        EfficiencyTripleVerificationTest.sTestPass = -1;
        this.verificationTest.mWideBackgroundHandler.removeMessages(0);
        this.verificationTest.mWideBackgroundHandler.sendEmptyMessage(0);
        this.verificationTest.mTeleBackgroundHandler.removeMessages(0);
        this.verificationTest.mTeleBackgroundHandler.sendEmptyMessage(0);
    }
}
