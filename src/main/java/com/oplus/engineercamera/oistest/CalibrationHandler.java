/*
 * Writes preview frames handed over in DumpFrameData to .yuv files on its looper's thread, so the
 * file I/O runs outside the image callback. The target directory and file name depend on the
 * static test stage of CameraOisVibrateCalibration: stage 0 uses srDirPath, and stage 1 uses
 * vibrateDirPath with the step count in front. Other stages write nothing.
 */
package com.oplus.engineercamera.oistest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util2.CameraUtil;

class CalibrationHandler extends Handler {
    public CalibrationHandler(final Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);
        final DumpFrameData dumpFrameData = (DumpFrameData) message.obj;
        String s;
        // File names follow <state>_<frame>_<x>_<y>.yuv. For example, OIS on, frame 7 and center
        // (320, 240) give on_7_320_240.yuv in stage 0; with stepCount 3 they give
        // 3_on_7_320_240.yuv in stage 1.
        if (dumpFrameData.oisOpen) {
            s = "on";
        } else {
            s = "off";
        }
        if (0 == CameraOisVibrateCalibration.testStage) {
            CameraUtil.dumpPreview(dumpFrameData.data,
                    CameraOisVibrateCalibration.srDirPath + s + "_"
                            + CameraOisVibrateCalibration.frameCount
                            + "_" + dumpFrameData.centerPoint[0] + "_" + dumpFrameData.centerPoint[1] + ".yuv");
        }
        if (1 == CameraOisVibrateCalibration.testStage) {
            CameraUtil.dumpPreview(dumpFrameData.data,
                    CameraOisVibrateCalibration.vibrateDirPath + CameraOisVibrateCalibration.stepCount
                            + "_" + s + "_" + CameraOisVibrateCalibration.frameCount
                            + "_" + dumpFrameData.centerPoint[0]
                            + "_" + dumpFrameData.centerPoint[1] + ".yuv");
        }
    }
}
