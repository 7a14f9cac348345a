/*
 * Starts flash calibration with request code 100, which onActivityResult answers by passing on the
 * result and finishing. The busy flag set by MessageHandler is cleared once the start call
 * returns, so back works again.
 */
package com.oplus.engineercamera.flashlighttest;

import android.content.Intent;

import com.oplus.engineercamera.flashcalibrationtest.FlashLightCalibrate;

class LaunchCalibrationRunnable implements Runnable {
    final MessageHandler handler;

    LaunchCalibrationRunnable(MessageHandler messageHandler) {
        handler = messageHandler;
    }

    @Override
    public void run() {
        Intent intent = new Intent(handler.test, FlashLightCalibrate.class);
        intent.putExtra("camera_type", 0);
        intent.putExtra("model_test", true);
        intent.putExtra("ActivityStartFrom", 1);
        intent.putExtra("mmi_test", handler.test.mmiTest);
        handler.test.startActivityForResult(intent, 100);
        handler.test.busy = false;
    }
}
