/*
 * Handles two broadcast actions for the single-sensor screen. SET_TN_PARAMS switches into TN mode
 * and resets the saved pictures, and SHUTTER replaces every pending message with a shutter click.
 */
package com.oplus.engineercamera.darknoise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class SensorDarkNoiseReceiver extends BroadcastReceiver {

    final CameraSensorDarkNoise sensor;

    SensorDarkNoiseReceiver(CameraSensorDarkNoise owner) {
        this.sensor = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraSensorDarkNoise", "onReceive, action: " + action);
        if ("com.oplus.engineercamera.action.CameraSensorDarkNoise.SET_TN_PARAMS".equals(action)) {
            // Clearing the list and counter makes the next run name files from 0.raw, so
            // SensorCaptureAvailableListener can count up to its trigger again.
            CameraSensorDarkNoise.pendingCameraIndex = -1;
            sensor.mbTN = true;
            sensor.updateCameraParams(sensor.mbTN);
            sensor.picturePaths.clear();
            sensor.mPicNum = 0;
            if (CameraSensorDarkNoise.tnAlgoSupport) {
                // Only TN support changes the burst size here; otherwise the burst count stays as
                // it was.
                sensor.mEngineerCameraManager.setCaptureBurstNum(5);
            }
        } else if ("com.oplus.engineercamera.action.SHUTTER".equals(action)) {
            CameraSensorDarkNoise.pendingCameraIndex = -1;
            sensor.handler.removeCallbacksAndMessages(null);
            sensor.handler.sendEmptyMessage(1);
        }
    }
}
