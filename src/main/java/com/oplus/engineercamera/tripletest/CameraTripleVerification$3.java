/*
 * Runnable that copies mResultString into mResultView, reading the string when it runs rather than
 * when it is created.
 */
package com.oplus.engineercamera.tripletest;

class CameraTripleVerification$3 implements Runnable {
    final CameraTripleVerification tripleVerification;

        CameraTripleVerification$3(final CameraTripleVerification tripleVerification) {
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void run() {
        this.tripleVerification.mResultView.setText(this.tripleVerification.mResultString);
    }

}
