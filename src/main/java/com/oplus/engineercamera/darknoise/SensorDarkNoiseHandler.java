/*
 * Dispatches messages for the single-sensor screen: 1 performs a shutter click with no view, and 2
 * finishes the screen. Message 2 is the delayed finish that SensorCaptureAvailableListener
 * schedules.
 */
package com.oplus.engineercamera.darknoise;

import android.os.Handler;
import android.os.Message;

import app.log.Logger;

class SensorDarkNoiseHandler extends Handler {

    /**
     * Strong reference, so queued messages keep the owner reachable.
     */
    final CameraSensorDarkNoise sensor;

    SensorDarkNoiseHandler(CameraSensorDarkNoise owner) {
        this.sensor = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.info("CameraSensorDarkNoise", "handleMessage, message.what: " + msg.what);
        switch (msg.what) {
            case 1:
                sensor.onShutterClick(null);
                break;
            case 2:
                sensor.finish();
                break;
        }
    }
}
