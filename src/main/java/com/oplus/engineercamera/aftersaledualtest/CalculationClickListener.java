/*
 * Capture callback that turns a completed capture into a result dialog. It reads the after-sale
 * status value from the total capture result and passes it to showResultDialog on the calibration
 * activity.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import app.camera.EngineerCameraMetaData;
import app.log.Logger;

class CalculationClickListener extends CameraCaptureSession.CaptureCallback {
    final ArcSoftAfterSaleDualCameraCalibration calibration;

    CalculationClickListener(final ArcSoftAfterSaleDualCameraCalibration calibration) {
        super();
        this.calibration = calibration;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);
        Logger.info("ArcSoftAfterSaleDualCameraCalibration", "onCaptureCompleted");
        try {
            // A missing key gives null, and unboxing it throws; that and any cast failure land in
            // the catch below, so no dialog is shown for such a result.
            int status = ((Integer) result.get(EngineerCameraMetaData.aftersaleStatusKey)).intValue();
            Logger.info("ArcSoftAfterSaleDualCameraCalibration", "onCaptureCompleted, status：" + status);
            this.calibration.showResultDialog(status);
        } catch (Exception e) {
            Logger.error("ArcSoftAfterSaleDualCameraCalibration", "onCaptureCompleted, Exception：" + e.getMessage());
        }
    }
}
