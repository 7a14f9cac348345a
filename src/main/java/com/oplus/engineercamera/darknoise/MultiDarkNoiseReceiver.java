/*
 * Handles two broadcast actions for the multi-camera screen. SET_TN_PARAMS switches the owner into
 * TN mode and resets all three capture lists and counters, and SHUTTER queues a shutter click on
 * the result handler.
 */
package com.oplus.engineercamera.darknoise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class MultiDarkNoiseReceiver extends BroadcastReceiver {

    final CameraMultiDarkNoise noise;

    MultiDarkNoiseReceiver(CameraMultiDarkNoise owner) { this.noise = owner; }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("CameraMultiDarkNoise", "onReceive, action: " + action);
        if ("com.oplus.engineercamera.action.CameraSensorDarkNoise.SET_TN_PARAMS".equals(action)) {
            // Resets the per-camera lists and counters, so file names restart at 0.raw and each
            // run's path list starts empty.
            CameraMultiDarkNoise.sCaptureDone = -1;
            noise.mbTN = true;
            noise.updateCameraParams(noise.mbTN);
            noise.mainCaptureList.clear();
            noise.wideCaptureList.clear();
            noise.teleCaptureList.clear();
            noise.mMainPicNum = 0;
            noise.mWidePicNum = 0;
            noise.mTelePicNum = 0;
            if (CameraMultiDarkNoise.tnAlgoSupport) {
                // The burst size follows the supported algorithms: 5 frames for TN, or 1 for FPN
                // or DPC alone. With none supported, the burst is left as it was.
                noise.cameraController.setCaptureBurstNum(5);
            } else if (CameraMultiDarkNoise.dpcAlgoSupport || CameraMultiDarkNoise.fpnAlgoSupport) {
                noise.cameraController.setCaptureBurstNum(1);
            }
        } else if ("com.oplus.engineercamera.action.SHUTTER".equals(action)) {
            CameraMultiDarkNoise.sCaptureDone = -1;
            // Removes every pending message, including a queued finish, so only this shutter
            // request remains.
            noise.resultHandler.removeCallbacksAndMessages(null);
            noise.resultHandler.sendEmptyMessage(1);
        }
    }
}
