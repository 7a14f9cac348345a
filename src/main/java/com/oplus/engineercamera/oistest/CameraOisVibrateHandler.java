/*
 * Runs vibrate calibration UI work on the handler's thread, chosen by message code. Code 1 hides
 * the arrow and shows the test result. Code 2 moves the arrow to the stored offsets. Code 3
 * restarts calibration at the current preview size, hides the three calibration labels and shows
 * the gyro prompt. Other codes are ignored.
 */
package com.oplus.engineercamera.oistest;

import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.View;

import com.oplus.engineercamera.R;

class CameraOisVibrateHandler extends Handler {
    final CameraOisVibrateCalibrate calibrate;

    CameraOisVibrateHandler(CameraOisVibrateCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                calibrate.centerArrowView.hideArrow();
                calibrate.updateTestResult();
                return;
            case 2:
                // Offsets are read when the message is handled, so the arrow shows the latest
                // stored values, not the values at send time.
                calibrate.centerArrowView.setCenterOffset(calibrate.offsetX, calibrate.offsetY);
                return;
            case 3:
                Size previewSize = calibrate.engineerCameraManager.getPreviewSize();
                // The size is configured before calibration restarts, the same order used when
                // preview first starts.
                calibrate.resultCallback.configure(previewSize);
                calibrate.resultCallback.startCalibrate();
                calibrate.gainCalibrationText.setVisibility(View.INVISIBLE);
                calibrate.delayCalibrationText.setVisibility(View.INVISIBLE);
                calibrate.srCalibrationText.setVisibility(View.INVISIBLE);
                calibrate.resultText.setText(R.string.gyro_prompt);
                return;
            default:
        }

    }
}
