package com.oplus.engineercamera.tripletest;

/**
 * Copies mResultString into the result view. It touches a view, so it must run on the main thread.
 */
class EfficiencyTripleVerificationTest$4 implements Runnable {
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$4(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
    }

    @Override
    public void run() {
        this.this$0.mResultView.setText(this.this$0.mResultString);
    }
}
