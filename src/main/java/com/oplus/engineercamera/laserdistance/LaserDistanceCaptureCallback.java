/*
 * Turns completed captures into distance-test results for LaserDistanceTest. The first completed
 * capture caches the key lists on the activity, resolves the mode request tag and the 100 mm and
 * 600 mm result tags into key fields, and shows a floating warning naming any missing tag. Each
 * completed capture may then schedule the automatic test once. For each result tag present, it
 * records pass (1) or fail (0) in oneHundredPassed or sixHundredPassed and posts the matching
 * result message to the activity's handler.
 */
package com.oplus.engineercamera.laserdistance;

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

class LaserDistanceCaptureCallback extends CameraCaptureSession.CaptureCallback {

    final LaserDistanceTest distanceTest;

    LaserDistanceCaptureCallback(LaserDistanceTest test) {
        this.distanceTest = test;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureProgressed(CameraCaptureSession session,
            CaptureRequest request, CaptureResult partialResult) {
    }

    @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
    public void onCaptureCompleted(CameraCaptureSession session,
            CaptureRequest request, TotalCaptureResult result) {
        Logger.info("LaserDistanceTest", "onCaptureCompleted");

        // Runs while either cached list is null, normally only on the first completed capture; a
        // tag missing then stays unresolved for this callback.
        if (null == this.distanceTest.requestKeys
                || null == this.distanceTest.resultKeys) {
            this.distanceTest.requestKeys = request.getKeys();
            this.distanceTest.resultKeys = result.getKeys();

            StringBuilder builder = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.distanceTest.requestKeys,
                    "com.oplus.engineercamera.focus.tof.mode")) {
                builder.append("com.oplus.engineercamera.focus.tof.mode");
                builder.append("\n");
            } else {
                // Overwrites the modeKey that the preview listener already resolved, this time
                // using the completed request's key list.
                this.distanceTest.modeKey = EngineerCameraMetaData.findAnyCaptureRequest(
                        this.distanceTest.requestKeys,
                        "com.oplus.engineercamera.focus.tof.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.distanceTest.resultKeys,
                    "com.oplus.engineercamera.focus.tof.distance100")) {
                builder.append("com.oplus.engineercamera.focus.tof.distance100");
                builder.append("\n");
            } else {
                this.distanceTest.distance100Key = EngineerCameraMetaData
                        .findAnyCaptureResult(this.distanceTest.resultKeys,
                        "com.oplus.engineercamera.focus.tof.distance100");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.distanceTest.resultKeys,
                    "com.oplus.engineercamera.focus.tof.distance600")) {
                builder.append("com.oplus.engineercamera.focus.tof.distance600");
                builder.append("\n");
            } else {
                this.distanceTest.distance600Key = EngineerCameraMetaData
                        .findAnyCaptureResult(this.distanceTest.resultKeys,
                        "com.oplus.engineercamera.focus.tof.distance600");
            }

            // Names are joined with newlines, so the warning lists one missing tag per line and
            // appears only when at least one tag is missing.
            if (!TextUtils.isEmpty(builder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(
                        this.distanceTest.getApplicationContext());
                warningMessageFloatView.setTitle(this.distanceTest
                        .getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(builder.toString());
                warningMessageFloatView.show();
            }
        }
        Message message;
        // Auto mode needs laser_auto_test set and mmi_test unset. The flag is set before posting
        // so later captures do not queue another AUTO_TEST. After the 1000 ms delay the handler
        // clicks the 600 mm button.
        if (!this.distanceTest.mmiTest && this.distanceTest.laserAutoTest
                && !this.distanceTest.autoTestStarted) {
            // Auto test to start, also need to avoid repetition
            this.distanceTest.autoTestStarted = true;
            message = new Message();
            message.what = LaserDistanceTestHandler.AUTO_TEST;
            this.distanceTest.handler.sendMessageDelayed(message, 1000L);
        }
        // Reads only when the key was resolved and the result holds a non-empty int array under
        // it; only element 0 is checked.
        if (null != this.distanceTest.distance100Key
                && null != result.get(this.distanceTest.distance100Key)
                && ((int[]) result.get(this.distanceTest.distance100Key)).length > 0) {
            int resultValueOne = ((int[]) result.get(this.distanceTest.distance100Key))[0];

            message = new Message();
            message.what = LaserDistanceTestHandler.ONE_HUANDRED_RESULT;
            // The assignment both records the outcome on the activity and yields the boxed obj. A
            // value of 1 stores 1 and posts 1, and any other value, such as 0 or 2, stores 0 and
            // posts 0. The handler later reads both stored outcomes to decide the combined failure
            // result.
            message.obj = (1 == resultValueOne) ? this.distanceTest.oneHundredPassed = 1 :
                    (this.distanceTest.oneHundredPassed = 0);

            this.distanceTest.handler.sendMessage(message);
            Logger.info("LaserDistanceTest",
                    "onCaptureCompleted, resultValueOne: " + resultValueOne);
        }

        // Same as the 100 mm block, and independent of it: one call posts both messages when a
        // result carries both tags.
        if (null != this.distanceTest.distance600Key
                && null != result.get(this.distanceTest.distance600Key)
                && ((int[]) result.get(this.distanceTest.distance600Key)).length > 0) {
            int resultValueSix = ((int[]) result.get(this.distanceTest.distance600Key))[0];

            message = new Message();
            message.what = LaserDistanceTestHandler.SIX_HUANDRED_RESULT;
            message.obj = (1 == resultValueSix) ? this.distanceTest.sixHundredPassed =
                    1 :
                    (this.distanceTest.sixHundredPassed = 0);

            this.distanceTest.handler.sendMessage(message);
            Logger.info("LaserDistanceTest",
                    "onCaptureCompleted, resultValueSix: " + resultValueSix);
        }
    }
}
