/*
 * Runs the calibration screen's UI steps from messages. Message 1 hides the centre arrow and shows
 * the result, 2 moves the arrow to the current centre ratios, and 3 starts a measurement. Other
 * codes are ignored.
 */
package com.oplus.engineercamera.oistest;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oplus.engineercamera.R;

import java.lang.ref.WeakReference;

class CameraOisVibrateCalibrationHandler extends Handler {

    /**
     * Held weakly so that messages still queued do not keep the calibration screen from being
     * collected after it finishes.
     */
    public CameraOisVibrateCalibrationHandler(final CameraOisVibrateCalibration calibration) {
        this.calibrationRef = new WeakReference<>(calibration);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the screen has been collected, the message is dropped with no effect.
        CameraOisVibrateCalibration calibration = (CameraOisVibrateCalibration) calibrationRef.get();
        if (calibration == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                calibration.centerArrowView.hideArrow();
                calibration.updateTestResult();
                break;
            case 2:
                // The ratios are read when the message is handled, not when it was sent.
                calibration.centerArrowView.setCenterOffset(calibration.centerRatioX, calibration.centerRatioY);
                break;
            // This arms the frame callback and hides the result views while
            // a measurement runs.
            case 3:
                // Reset with the current preview size before startCalibrate, so the measurement
                // uses this session's frame dimensions.
                calibration.mOisVibrateImageListener.reset(calibration.cameraManager.getPreviewSize());
                calibration.mOisVibrateImageListener.startCalibrate();
                calibration.gainResultView.setVisibility(View.INVISIBLE);
                calibration.srResultView.setVisibility(View.INVISIBLE);
                calibration.delayResultView.setVisibility(View.INVISIBLE);
                calibration.resultView.setText(R.string.gyro_prompt);
                break;
            default:
                break;
        }
    }

    private WeakReference calibrationRef;
}
