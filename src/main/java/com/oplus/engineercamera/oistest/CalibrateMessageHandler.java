/*
 * Writes each dumped frame handed to it in msg.obj to a YUV file under /sdcard/ois_test/. The name
 * is built from the detected center point, a counter and whether OIS was on. Mode 0 names files by
 * captureIndex, and mode 1 prefixes sampleCount and uses frameCount. Both counters are read from
 * the parent when the message is handled, not from the frame data.
 */
package com.oplus.engineercamera.oistest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import app.util2.CameraUtil;

class CalibrateMessageHandler extends Handler {

    public CalibrateMessageHandler(CameraOisVibrateCalibrate instance, Looper looper) {
        super(looper);
        mParent = instance;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String isOn = "off";
        // msg.obj must be a DumpFrameData, otherwise the cast throws.
        DumpFrameData frameData = (DumpFrameData) msg.obj;
        if (frameData.oisOpen) {
            isOn = "on";
        }
        if (mParent.testMode == 0) {
            CameraUtil.dumpPreview(frameData.data, "/sdcard/ois_test/"
                    + "sr_ois_" + frameData.centerPoint[0] + "_" + frameData.centerPoint[1] + "_" +
                    mParent.captureIndex + "_" + isOn + ".yuv");
        }
        if (1 == mParent.testMode) {
            CameraUtil.dumpPreview(frameData.data,
                    "/sdcard/ois_test/" + (mParent.sampleCount) +
                            "_calib_ois_" + frameData.centerPoint[0] + "_" + frameData.centerPoint[1]
                            + "_" + mParent.frameCount + "_" + isOn + ".yuv");
        }
    }

    final CameraOisVibrateCalibrate mParent;
}
