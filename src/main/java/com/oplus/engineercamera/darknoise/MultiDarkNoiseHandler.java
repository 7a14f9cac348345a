/*
 * Dispatches messages for the multi-camera screen: message 1 performs a shutter click and message
 * 2 finishes the screen. Other codes are ignored.
 */
package com.oplus.engineercamera.darknoise;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.log.Logger;

class MultiDarkNoiseHandler extends Handler {

    /**
     * Weak reference, so a queued message does not keep the owner alive. If the owner has been
     * collected, handleMessage drops the message.
     */
    final WeakReference noiseRef;

    public MultiDarkNoiseHandler(CameraMultiDarkNoise owner) {
        noiseRef = new WeakReference(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        CameraMultiDarkNoise noise = (CameraMultiDarkNoise) noiseRef.get();
        Logger.info("CameraMultiDarkNoise", "handleMessage, message.what: " + msg.what);
        if (noise == null) {
            Logger.error("CameraMultiDarkNoise", "cameraMultiDarkNoise is null!");
            return;
        }
        switch (msg.what) {
            case 1:
                noise.onShutterClick();
                break;
            case 2:
                noise.finish();
                break;
        }
    }
}
