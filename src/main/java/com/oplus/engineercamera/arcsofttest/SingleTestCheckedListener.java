/*
 * Switches the single test to a newly checked camera view: it sets the camera id from the view id,
 * rebuilds image sizes, creates image readers and switches the camera, in that order. Unchecking
 * does nothing.
 */
package com.oplus.engineercamera.arcsofttest;

import android.widget.CompoundButton;

import app.log.Logger;
import app.config.CameraConfig;

class SingleTestCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CameraArcSoftCalibrationSingleTest test;

    SingleTestCheckedListener(final CameraArcSoftCalibrationSingleTest test) {
        this.test = test;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.info("CameraArcSoftCalibrationSingleTest", "onCheckedChanged, isChecked: " + isChecked);
        if (isChecked) {
            // With auto-test support configured, a view that isCameraSelected rejects is ignored
            // and no switch happens.
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
                if (!test.isCameraSelected(buttonView.getId())) {
                    return;
                }
            }
            test.setCameraIdFromView(buttonView.getId());
            test.initImageSizes();
            test.createImageReaders();
            test.switchCamera();
        }
    }
}
