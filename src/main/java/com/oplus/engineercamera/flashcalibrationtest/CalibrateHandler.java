/*
 * Runs the calibration screen's UI steps on the handler's thread, chosen by message code. Code 1
 * clicks the shutter for auto capture. Codes 2 and 3 come from the dark and bright environment
 * checks in ImageAvailableListener, 4 reports a failed check, and 5 finishes the screen. The
 * screen is held weakly, and a message that arrives after the screen has been collected is
 * dropped.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import java.lang.ref.WeakReference;

import app.log.Logger;

class CalibrateHandler extends Handler {
    /**
     * A weak reference means a pending delayed message, such as the 2 s finish, does not keep the
     * screen reachable.
     */
    private WeakReference calibrateRef = null;

    public CalibrateHandler(FlashLightCalibrate calibrate) {
        this.calibrateRef = new WeakReference(calibrate);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        FlashLightCalibrate calibrate = (FlashLightCalibrate) this.calibrateRef.get();
        if (calibrate == null) {
            return;
        }
        Logger.debug("FlashLightCalibrate", "handleMessage, message.what: " + message.what);
        switch(message.what) {
            // FlashCaptureCallback posts this 400 ms after auto capture applies; the click runs
            // CalibrateClickListener, which takes the picture.
            case 1:
                calibrate.shutterButton.performClick();
                Logger.debug("FlashLightCalibrate", "handleMessage, start auto capture");
                break;
            // Sent once the dark check passes, so the title switches to the bright check.
            case 2:
                calibrate.setTitle(R.string.bright_environment_check);
                break;
            // Sent when the bright check passes. It leaves dark test mode and shows success, then
            // either restarts the camera in model test or re-enables camera selection.
            case 3:
                calibrate.showResultDialog(calibrate.getResources().getString(R.string.camera_flashlight_calibration_success_promtion));
                calibrate.darkTestMode = false;
                calibrate.setTitle(R.string.camera_main_rear_flashlight_calibration);
                if (calibrate.isInModelTest()) {
                    calibrate.restartCamera();
                } else {
                    calibrate.setRadioGroupEnabled(calibrate.radioGroup, true);
                }
                break;
            // 4: environment check failed after 5 frames. message.obj is the last result and
            // indexes resultArray; outside model test the screen finishes 2 s later.
            case 4:
                if (calibrate.isInModelTest()) {
                    calibrate.onTestFailed();
                } else {
                    calibrate.showResultDialog(calibrate.resultArray[(Integer)message.obj]);
                    calibrate.calibrateHandler.removeMessages(5);
                    calibrate.calibrateHandler.sendEmptyMessageDelayed(5, 2000L);
                }
                break;
            case 5:
                calibrate.finish();
        }

    }
}
