/*
 * Starts a run: clears the previous result and pass flags, disables the shutter until
 * MessageHandler re-enables it, and captures the first light. flashlightId is not touched here and
 * is expected to be 2.
 */
package com.oplus.engineercamera.flashlighttest;

import android.view.View;

import com.oplus.engineercamera.R;

class ShutterClickListener implements View.OnClickListener {
    final CameraRearSingleFlashlightTest test;

    ShutterClickListener(CameraRearSingleFlashlightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void onClick(View view) {
        CameraRearSingleFlashlightTest.lastResult = -1;
        test.shutterButton.setEnabled(false);
        test.resultText.setLength(0);
        test.resultView.setText(R.string.gyro_prompt);
        test.firstPassed = false;
        test.secondPassed = false;
        test.cameraController.takePicture(test.firstBmpPath);
    }
}
