/*
 * Switches calibration between the main and wide rear cameras when the radio selection changes. It
 * closes the camera, sets the camera id, test item type and title for the chosen button, then
 * reopens the camera with that id. An id that matches neither button keeps the previous id and
 * type, so the same camera is reopened.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.widget.RadioGroup;

import com.oplus.engineercamera.R;

import app.type.TestItem;

import app.camera.Camera2Characteristics;

class CalibrationModeListener implements RadioGroup.OnCheckedChangeListener {
    final FlashLightCalibrate calibrate;

    CalibrationModeListener(FlashLightCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Closing first means the reopen below starts with the new id rather than on top of the
        // old session.
        this.calibrate.cameraController.closeCamera();
        if (R.id.flash_calibration_main == checkedId) {
            this.calibrate.cameraId = Camera2Characteristics.getRearCameraId();
            this.calibrate.type = TestItem.CAMERA_REAR_FLASH_CALIBRATE_TEST;
            this.calibrate.setTitle(R.string.camera_main_rear_flashlight_calibration);
        } else if (R.id.flash_calibration_wide == checkedId) {
            this.calibrate.cameraId = Camera2Characteristics.getSecondRearCameraId();
            this.calibrate.type = TestItem.CAMERA_REAR_WIDE_FLASH_CALIBRATE_TEST;
            this.calibrate.setTitle(R.string.camera_wide_rear_flashlight_calibration);
        }

        this.calibrate.cameraController.openCamera(String.valueOf(this.calibrate.cameraId));
    }
}
