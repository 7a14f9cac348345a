/*
 * Starts the calibration calculation once all captures are done. It clears the old result and pass
 * state, then posts a single message with the calculation mode to the background handler.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Message;
import android.view.View;

import com.oplus.engineercamera.R;

import app.log.Logger;

class CameraTripleCalibration$9 implements View.OnClickListener {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$9(CameraTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onClick(View view) {
        // A nonzero capture count means some capture has not finished yet, so the click is ignored
        // and the button stays enabled.
        if (calibration.mCaptureCount.get() != 0) {
            Logger.e("CameraTripleCalibration", "Calculation, onClick, Capture not completed, so return");
            return;
        }
        calibration.mCalculationBtn.setEnabled(false);
        calibration.mResultView.setText(calibration.getResources().getString(R.string.camera_calibration_result));
        // Resets the static pass flag to -1 before the new run.
        CameraTripleCalibration.sTestPass = -1;
        // Removing pending what-0 messages means repeated clicks queue only one calculation.
        calibration.mRgbBackgroundHandler.removeMessages(0);
        Message msg = calibration.mRgbBackgroundHandler.obtainMessage();
        msg.what = 0;
        // Calculation mode: 0 for the wide camera, 1 for the tele camera, 2 otherwise
        msg.obj = Integer.valueOf(8 == calibration.mCameraType ? 0 : 11 == calibration.mCameraType ? 1 : 2);
        calibration.mRgbBackgroundHandler.sendMessage(msg);
    }
}
