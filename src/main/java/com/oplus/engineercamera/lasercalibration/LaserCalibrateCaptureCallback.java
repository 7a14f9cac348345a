/*
 * Reads the laser time-of-flight calibration outcome from completed camera captures and passes it
 * to the activity's handler. The first completed capture caches the request and result key lists
 * on the shared LaserCalibrateTest. It resolves three vendor tags into key fields there and shows
 * a floating warning naming each tag it could not find. Later captures skip that lookup and only
 * read the two result keys, each in its own block, which posts message 102 or 103 and updates
 * xtalkPassed.
 */
package com.oplus.engineercamera.lasercalibration;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;
import app.log.Logger;
import app.util2.WarningMessageFloatView;

class LaserCalibrateCaptureCallback extends CameraCaptureSession.CaptureCallback {

    final LaserCalibrateTest calibrateTest;

    LaserCalibrateCaptureCallback(LaserCalibrateTest test) {
        this.calibrateTest = test;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
            CaptureResult partialResult) {
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
            TotalCaptureResult result) {
        Logger.info("LaserCalibrateTest", "onCaptureCompleted");

        // Look up the vendor tags once and warn about any that are missing
        if (null == this.calibrateTest.frameList || null == this.calibrateTest.resultList) {
            this.calibrateTest.frameList = request.getKeys();
            this.calibrateTest.resultList = result.getKeys();

            StringBuilder builder = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrateTest.frameList,
                    "com.oplus.engineercamera.focus.tof.mode")) {
                builder.append("com.oplus.engineercamera.focus.tof.mode");
                builder.append("\n");
            } else {
                // Repeats the preview listener's lookup of this tag, here over the completed
                // request's key list, and overwrites requestKey with the result.
                this.calibrateTest.requestKey = EngineerCameraMetaData
                        .findAnyCaptureRequest(this.calibrateTest.frameList,
                                "com.oplus.engineercamera.focus.tof.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibrateTest.resultList,
                    "com.oplus.engineercamera.focus.tof.xtalk")) {
                builder.append("com.oplus.engineercamera.focus.tof.xtalk");
                builder.append("\n");
            } else {
                // The key found under the xtalk tag goes into trimResultKey, and the key found
                // under the trim tag goes into xtalkResultKey. The two reading blocks below use
                // them in that pairing.
                this.calibrateTest.trimResultKey = EngineerCameraMetaData
                        .findAnyCaptureResult(this.calibrateTest.resultList,
                        "com.oplus.engineercamera.focus.tof.xtalk");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibrateTest.resultList,
                    "com.oplus.engineercamera.focus.tof.trim")) {
                builder.append("com.oplus.engineercamera.focus.tof.trim");
                builder.append("\n");
            } else {
                this.calibrateTest.xtalkResultKey = EngineerCameraMetaData
                        .findAnyCaptureResult(this.calibrateTest.resultList,
                        "com.oplus.engineercamera.focus.tof.trim");
            }

            // Each missing tag adds its name plus a newline, so a non-empty builder means at least
            // one tag is absent and the warning lists them one per line.
            if (!TextUtils.isEmpty(builder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(
                        this.calibrateTest.getApplicationContext());
                warningMessageFloatView.setTitle(this.calibrateTest
                        .getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(builder.toString());
                warningMessageFloatView.show();
            }
        }

        // Runs only when the key was resolved and the result holds a non-empty int array under it;
        // only element 0 is used.
        if (null != this.calibrateTest.trimResultKey
                && null != result.get(this.calibrateTest.trimResultKey)
                && ((int[]) result.get(this.calibrateTest.trimResultKey)).length > 0) {
            // xtalk value verification
            int xtalkValue = ((int[]) result.get(this.calibrateTest.trimResultKey))[0];

            String xtalkResult = String.valueOf(xtalkValue);
            this.calibrateTest.saveXtalkResult("/sdcard/tof8801_xtalk_just_collect.txt",
                    xtalkResult);

            // Both bounds are exclusive: 41 and 5999 give 1, while 40 and 6000 give 0.
            int xtalkPass = (xtalkValue > 40 && xtalkValue < 6000) ? 1 : 0;

            Message message = new Message();
            message.what = 102;
            // xtalkPass is already 0 or 1, so obj is that value boxed as an Integer. This block
            // clears xtalkPassed and the next block sets it, so when both keys are present in one
            // result the flag ends true.
            message.obj = (1 == xtalkPass) ? xtalkPass : 0;
            this.calibrateTest.xtalkPassed = false;
            this.calibrateTest.calibrateHandler.sendMessage(message);
            Logger.info("LaserCalibrateTest",
                    "onCaptureCompleted, xtalkResult: " + xtalkPass);
        }

        if (null != this.calibrateTest.xtalkResultKey
                && null != result.get(this.calibrateTest.xtalkResultKey)
                && ((int[]) result.get(this.calibrateTest.xtalkResultKey)).length > 0) {
            // trim result verification
            int trimResult = ((int[]) result.get(this.calibrateTest.xtalkResultKey))[0];

            Message message = new Message();
            message.what = 103;

            // Any trim value other than 1, such as 0 or 2, is posted as 0.
            message.obj = (1 == trimResult) ? trimResult : 0;
            this.calibrateTest.xtalkPassed = true;
            this.calibrateTest.calibrateHandler.sendMessage(message);
            Logger.info("LaserCalibrateTest", "onCaptureCompleted, trimResult: " + trimResult);
        }
    }
}
