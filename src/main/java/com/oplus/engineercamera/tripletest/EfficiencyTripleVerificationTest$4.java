/*
 * Copies mResultString into mResultView when run, so the text shown is the string's value at that
 * moment, not its value when the Runnable was created.
 */
package com.oplus.engineercamera.tripletest;

class EfficiencyTripleVerificationTest$4 implements Runnable {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$4(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override
    public void run() {
        this.verificationTest.mResultView.setText(this.verificationTest.mResultString);
    }
}
