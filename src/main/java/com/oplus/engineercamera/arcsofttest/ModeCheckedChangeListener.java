/*
 * Switches the test to the camera chosen in a radio group. With the autotest config flag off,
 * every selection switches the camera. With it on, only a radio that isRadioForCurrentCamera
 * accepts does, and other taps are ignored.
 */
package com.oplus.engineercamera.arcsofttest;

import android.widget.RadioGroup;

import app.config.CameraConfig;
import app.log.Logger;

class ModeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    ModeCheckedChangeListener(CameraArcSoftCalibrationTest test2) {
        this.test = test2;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.debug("CameraArcSoftCalibrationTest", "onCheckedChanged");
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.autotest.support") || this.test.isRadioForCurrentCamera(checkedId)) {
            this.test.selectCameraByRadio(checkedId);
            this.test.setSizesForCamera();
            this.test.switchCamera();
        }
    }

    final CameraArcSoftCalibrationTest test;
}
