package com.oplus.engineercamera.oistest;

import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import java.lang.ref.WeakReference;

class CameraOisVibrateHandler2 extends Handler {

    /**
     * Held weakly so that messages still queued do not keep the calibration screen from being
     * collected after it finishes.
     */
    public CameraOisVibrateHandler2(final CameraOisVibrateCalibration calibration) {
        this.calibrationRef = new WeakReference<>(calibration);
    }

    @Override
    public void handleMessage(Message msg) {
        CameraOisVibrateCalibration calibration = (CameraOisVibrateCalibration) calibrationRef.get();
        switch (msg.what) {
            // The vibration is stopped before the screen is told it finished, so follow-up work
            // never overlaps a running motor.
            case 1:
                calibration.mVibrateController.stop();
                calibration.onVibrateFinished();
                break;
            case 2:
                calibration.mVibrateController.start(calibration.mVibrateAmplitude, calibration.mVibrateDuration);
                break;
            // This arms the frame callback and hides the result views (4 is View.INVISIBLE) while
            // a measurement runs.
            case 3:
                calibration.mImageCallback.setPreviewSize(calibration.mCameraManager.getPreviewSize());
                calibration.mImageCallback.startCalibrate();
                calibration.mGyroGainView.setVisibility(4);
                calibration.mSrCalibrationView.setVisibility(4);
                calibration.mCalibrationDataView.setVisibility(4);
                calibration.mOisResultView.setText(R.string.gyro_prompt);
                break;
            default:
                break;
        }
    }

    private WeakReference calibrationRef;
}
