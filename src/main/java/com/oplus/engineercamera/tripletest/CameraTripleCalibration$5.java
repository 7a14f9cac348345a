/*
 * Switches the secondary camera when a radio option changes. It closes the current camera, sets
 * the camera type, finds a new camera id, resets the capture state and image readers, then reopens
 * the camera with the new id.
 */
package com.oplus.engineercamera.tripletest;

import android.widget.RadioGroup;

import com.oplus.engineercamera.R;

import app.camera.Camera2Characteristics;

import app.config.CameraConfig;

class CameraTripleCalibration$5 implements RadioGroup.OnCheckedChangeListener {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$5(CameraTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Closing first means the reader and state resets below never run against a live session.
        calibration.mEngineerCameraManager.closeCamera();
        if (R.id.open_camera_mw == checkedId) {
            calibration.mCameraType = 8;
        } else if (R.id.open_camera_mt == checkedId) {
            calibration.mCameraType = 11;
        }
        // When the dual physical-id config flag is set, the lookup always uses type 12, whichever
        // option was picked.
        calibration.mCameraId = Camera2Characteristics.findCameraIdByType(CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support") ? 12 : calibration.mCameraType);
        calibration.updateState();
        calibration.resetCaptureState();
        calibration.initImageReader();
        calibration.mEngineerCameraManager.openCamera(String.valueOf(calibration.mCameraId));
    }
}
