/*
 * Left-angle shutter: disables its button, sets capture angle 1 and arms both image callbacks so
 * each saves its next frame once AE has finished.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

class CameraTripleCalibration$6 implements View.OnClickListener {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$6(CameraTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onClick(View view) {
        calibration.mCaptureL.setEnabled(false);
        calibration.mCaptureAngle = 1;
        calibration.mbMainShutterButtonClicked = true;
        calibration.mbSubShutterButtonClicked = true;
        // Moves mInitializedDacState from -1 to 0; any other value is left as it is.
        if (-1 == calibration.mInitializedDacState) {
            calibration.mInitializedDacState = 0;
        }
    }
}
