/*
 * Click handler that resets mInitializedDacState to 0 and sets both shutter flags; the main and
 * sub image reader callbacks each consume their flag on the next frame after exposure settles.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

import app.log.Logger;

    class CameraTripleVerification$8 implements View.OnClickListener {
    final CameraTripleVerification verification;
    CameraTripleVerification$8(CameraTripleVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("CameraTripleVerification", "mMainTeleFarCapture onClick");
        this.verification.mInitializedDacState = 0;
        this.verification.mbMainShutterButtonClicked = true;
        this.verification.mbSubShutterButtonClicked = true;
    }
}
