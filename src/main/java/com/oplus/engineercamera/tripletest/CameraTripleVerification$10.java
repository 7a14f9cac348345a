/*
 * Click listener that sets mbWideDistortionShutterButtonClicked and zeroes mInitializedDacState.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

import app.log.Logger;

class CameraTripleVerification$10 implements View.OnClickListener {
    private static final String TAG = "CameraTripleVerification";
    final CameraTripleVerification tripleVerification;

        CameraTripleVerification$10(final CameraTripleVerification tripleVerification) {
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void onClick(View view) {
        Logger.info(TAG, "mWideDistortionCapture, onClick");
        // With the state at zero, the next onCaptureCompleted reads the lens DAC values again and
        // rewrites them into the preview request.
        this.tripleVerification.mInitializedDacState = 0;
        this.tripleVerification.mbWideDistortionShutterButtonClicked = true;
    }

}
