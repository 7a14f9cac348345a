/*
 * Moves the test on after each judged frame: message 0 follows the first light and message 1 the
 * second. It selects the next light and updates the title and result text. It re-enables the
 * shutter unless a later step is still pending.
 */
package com.oplus.engineercamera.flashlighttest;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.oplus.engineercamera.R;

class MessageHandler extends Handler {
    final CameraRearSingleFlashlightTest test;

    MessageHandler(CameraRearSingleFlashlightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                test.resultView.setText(Html.fromHtml(test.resultText.toString()));

                // After a pass, the second light is selected and captured one second later;
                // returning here keeps the shutter disabled until message 1 arrives. After a
                // failure, the run stops and the shutter is re-enabled.
                if (test.firstPassed) {
                    test.flashlightId = 3;
                    test.applyFlashlight(test.flashlightId);
                    if (test.macroMode) {
                        test.setTitle(R.string.camera_micro_second_flashlight_test);
                    } else {
                        test.cameraController.setFlashMode("torch");
                        test.setTitle(R.string.camera_rear_second_flashlight_test);
                    }

                    postDelayed(new SecondCaptureRunnable(this), 1000);
                    return;
                }

                break;
            case 1:
                test.resultView.setText(Html.fromHtml(test.resultText.toString()));
                // Model or MMI runs take precedence over the microscope auto test. In both cases
                // the shutter stays disabled, because the activity is about to move on.
                if ((test.modelTest || test.mmiTest) && test.firstPassed && test.secondPassed) {
                    test.busy = true;
                    postDelayed(new LaunchCalibrationRunnable(this), 1000);
                    return;
                } else if (test.microscopeAutoTest && test.firstPassed && test.secondPassed) {
                    test.runOnUiThread(new FinishWithResultRunnable(this));
                    return;
                } else {
                    // Any other outcome resets to the first light and its title, so the next
                    // shutter press starts a fresh run.
                    test.flashlightId = 2;
                    test.applyFlashlight(test.flashlightId);
                    if (test.macroMode) {
                        test.setTitle(R.string.camera_micro_first_flashlight_test);
                    } else {
                        test.cameraController.setFlashMode("torch");
                        test.setTitle(R.string.camera_rear_first_flashlight_test);
                    }
                }

                break;
            default:
                // Unknown messages leave the shutter as it is.
                return;
        }

        test.shutterButton.setEnabled(true);
    }
}
