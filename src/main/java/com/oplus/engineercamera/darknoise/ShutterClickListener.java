/*
 * Forwards a shutter button click to CameraMultiDarkNoise.onShutterClick after logging it.
 */
package com.oplus.engineercamera.darknoise;

import android.view.View;

import app.log.Logger;

class ShutterClickListener implements View.OnClickListener {
    final CameraMultiDarkNoise owner;

    ShutterClickListener(CameraMultiDarkNoise cameraMultiDarkNoise) {
        owner = cameraMultiDarkNoise;
    }

    @Override
    public void onClick(View view) {
        Logger.d("CameraMultiDarkNoise", "initShutterButton, mShutterButton click");
        owner.onShutterClick();
    }
}
