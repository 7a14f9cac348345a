/*
 * Click handler that resets mInitializedDacState to 0 and raises both shutter flags, so the main
 * and sub image reader callbacks each save one capture once their auto-exposure has finished.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

import app.log.Logger;

    class CameraTripleVerification$6 implements View.OnClickListener {
    final CameraTripleVerification verification;
    CameraTripleVerification$6(CameraTripleVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("CameraTripleVerification", "mMainWideNearCapture onClick");
        this.verification.mInitializedDacState = 0;
        this.verification.mbMainShutterButtonClicked = true;
        this.verification.mbSubShutterButtonClicked = true;
    }
}
