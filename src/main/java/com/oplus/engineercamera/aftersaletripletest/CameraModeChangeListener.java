/*
 * Switches the triple calibration test between two camera pairs when a radio button changes. It
 * closes the camera, sets cameraType, resolves the physical camera id, and reopens the camera
 * unless selectCameraType returns true.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.widget.RadioGroup;

import com.oplus.engineercamera.R;

import app.camera.Camera2Characteristics;
import app.config.CameraConfig;

class CameraModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final CameraAfterSaleTripleCalibrationTest test;

    CameraModeChangeListener(CameraAfterSaleTripleCalibrationTest test) {
        super();
        this.test = test;
    }

    @Override  // android.widget.RadioGroup$OnCheckedChangeListener
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The camera is closed first, so it stays closed whenever selectCameraType returns true.
        this.test.cameraHelper.closeCamera();
        if(checkedId == R.id.open_camera_mw) {
            this.test.cameraType = 8;
        }
        else if(checkedId == R.id.open_camera_mt) {
            this.test.cameraType = 11;
        }

        // With the dual physical-id config flag set, the id always comes from type 12, whichever
        // pair was chosen.
        if(CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")) {
            this.test.physicalId = Camera2Characteristics.findCameraIdByType(12);
        }
        else {
            this.test.physicalId = Camera2Characteristics.findCameraIdByType(this.test.cameraType);
        }

        if(!this.test.selectCameraType(checkedId)) {
            // Image readers are rebuilt before the camera id is set and the camera is opened.
            this.test.createImageReaders();
            this.test.cameraHelper.setCameraId("" + this.test.physicalId);
            this.test.cameraHelper.openCamera("" + this.test.physicalId);
        }
    }
}
