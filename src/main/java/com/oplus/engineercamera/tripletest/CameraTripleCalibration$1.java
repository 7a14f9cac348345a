/*
 * Handler on the supplied Looper that runs calibration.doCalculation for messages with what 0,
 * unboxing obj as the Integer argument; any other what is ignored.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CameraTripleCalibration$1 extends Handler {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$1(CameraTripleCalibration cameraTripleCalibration, Looper looper) {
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
