/*
 * Posted by FlashLightPreviewListener on each preview completion; it labels the screen and
 * switches the camera manager to torch mode.
 */
package com.oplus.engineercamera.flashlighttest;

import com.oplus.engineercamera.R;

class TorchOnRunnable implements Runnable {
    final FlashLightPreviewListener listener;

    TorchOnRunnable(FlashLightPreviewListener previewListener) {
        listener = previewListener;
    }

    @Override
    public void run() {
        listener.test.resultView.setText(R.string.camera_open_flash_light);
        listener.test.cameraController.setFlashMode("torch");
    }
}
