/*
 * Right-angle shutter: disables its button, sets capture angle 3 (saved as the "_2" files) and
 * arms both image callbacks to capture.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;

class CameraTripleCalibration$8 implements View.OnClickListener {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$8(CameraTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onClick(View view) {
        calibration.mCaptureR.setEnabled(false);
        calibration.mCaptureAngle = 3;
        calibration.mbMainShutterButtonClicked = true;
        calibration.mbSubShutterButtonClicked = true;
        // Moves mInitializedDacState from -1 to 0; any other value is left as it is.
        if (-1 == calibration.mInitializedDacState) {
            calibration.mInitializedDacState = 0;
        }
    }
}
