/*
 * Runs native verify on each rotated preview frame, using two thresholds read from config and the
 * activity's black-block limits. It then posts the return code and the five focus values to the
 * main handler as message 1.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.config.CameraConfig;

import app.log.Logger;

class PlanPreviewVerifyHandler extends Handler {
    final CameraMicroscopeTestPlanPreview preview;

    PlanPreviewVerifyHandler(CameraMicroscopeTestPlanPreview preview, Looper looper) {
        super(looper);
        this.preview = preview;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int[] fvValues = {0, 0, 0, 0, 0};
        // Both thresholds are read from CameraConfig again for every frame rather than taken from
        // the activity.
        int[] thresholds = {CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.threshold_fov_00"), CameraConfig.getInt("com.oplus.engineercamera.configure.microscope.threshold_fov_05")};
        int ret = CameraMicroscopeTestJni.verify((byte[]) message.obj, message.arg1, message.arg2, false, thresholds, this.preview.maskSize, this.preview.minBlackAreaNum, this.preview.minBlackBlockNum, this.preview.minBlackBlockSize, this.preview.maxBlackBlockSize, fvValues);
        Logger.debug("CameraMicroscopeTestPlanPreview", "handleMessage, ret: " + ret);
        // Any older result still waiting is removed first, so the main thread shows only the
        // latest verdict.
        this.preview.mainHandler.removeMessages(1);
        Message resultMessage = this.preview.mainHandler.obtainMessage();
        resultMessage.what = 1;
        resultMessage.arg1 = ret;
        resultMessage.obj = fvValues;
        resultMessage.sendToTarget();
    }
}
