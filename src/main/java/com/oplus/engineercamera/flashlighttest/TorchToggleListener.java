/*
 * Toggles based on the manager's current flash mode. Only "torch" switches the light off; any
 * other mode, including null, turns the torch on, and the label is updated to match.
 */
package com.oplus.engineercamera.flashlighttest;

import android.view.View;

import com.oplus.engineercamera.R;

class TorchToggleListener implements View.OnClickListener {
    final FlashLightTest test;

    TorchToggleListener(FlashLightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void onClick(View view) {
        if ("torch".equals(test.cameraController.getFlashMode())) {
            test.cameraController.setFlashMode("off");
            test.resultView.setText(R.string.camera_close_flash_light);
        } else {
            test.cameraController.setFlashMode("torch");
            test.resultView.setText(R.string.camera_open_flash_light);
        }
    }
}
