/*
 * Same behaviour as CameraTripleCalibration$1: on its given Looper it passes message obj, which
 * must be an Integer, to doCalculation when what is 0, and ignores other codes.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CameraTripleCalibration$2 extends Handler {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$2(CameraTripleCalibration cameraTripleCalibration, Looper looper) {
        super(looper);
        this.calibration = cameraTripleCalibration;
    }

    @Override
    public void handleMessage(Message obj) {
        super.handleMessage(obj);
        if (obj.what == 0) {
            this.calibration.doCalculation((Integer) obj.obj);
        }
    }
}
