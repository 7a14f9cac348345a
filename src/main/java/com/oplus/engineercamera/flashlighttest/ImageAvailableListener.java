/*
 * Judges one flashlight per captured frame. The frame's first plane is copied, dumped to the yuv
 * path of the current light, and reduced by CameraAeSyncJNI to an average that decides pass or
 * fail. The outcome is written into the activity's pass flags, HTML result text, static lastResult
 * and stored item result. Then message 0 (after the first light) or message 1 (after the second)
 * is sent to MessageHandler, which drives the next step.
 */
package com.oplus.engineercamera.flashlighttest;

import android.media.Image;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.aesynctest.CameraAeSyncJNI;

import java.nio.ByteBuffer;

import app.camera.Camera2Characteristics;
import app.camera.CaptureAvailableListener;
import app.util2.CameraUtil;
import app.log.Logger;

class ImageAvailableListener implements CaptureAvailableListener {
    final CameraRearSingleFlashlightTest test;

    ImageAvailableListener(CameraRearSingleFlashlightTest testActivity) {
        test = testActivity;
    }

    @Override
    public void onCaptureAvailable(String cameraId, Image image, int width, int height, int format) {
        Logger.debug("CameraRearSingleFlashlightTest", "onCaptureAvailable");
        // The bytes are copied out before the image is closed, because the buffer is no longer
        // valid after close.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data, 0, data.length);
        // flashlightId 2 writes to the first path; any other value writes to the second.
        CameraUtil.dumpPreview(data, test.flashlightId == 2 ? test.firstYuvPath : test.secondYuvPath);
        // Passes the frame size, a fixed 64, and the color filter arrangement of camera ledValue.
        float result = CameraAeSyncJNI.CalculateRGAverage(data, width, height, 64,
                Camera2Characteristics.getColorFilterArrangement(test.ledValue, 0));
        image.close();
        Logger.debug("CameraRearSingleFlashlightTest", "onCaptureAvailable result: " + result + ", mFlashlightId: " + test.flashlightId);
        // a flashlight passes when the average reaches 100
        if (test.flashlightId == 2) {
            // For example, an average of 99.9 fails and 100.0 passes.
            test.firstPassed = result >= 100;
            if (test.firstPassed) {
                test.resultText.append("<font color=\"#00FF00\">")
                        .append("Flashlight1: ").append(test.getResources().getString(R.string.pass))
                        .append("</font>");
            } else {
                test.resultText.append("<font color=\"#FF0000\">")
                        .append("Flashlight1: ").append(test.getResources().getString(R.string.fail))
                        .append("</font>");
                // A first-light failure records 3 at once, because the second light is never
                // captured after it.
                CameraRearSingleFlashlightTest.lastResult = 0;
                CameraUtil.saveSingleItemTestResultA(test.getIntent(), test.testType, 3);
            }

            // Any queued message of the same kind is dropped first, so MessageHandler handles each
            // result once.
            test.handler.removeMessages(0);
            test.handler.sendEmptyMessage(0);
        } else {
            test.secondPassed = result >= 100;
            if (test.secondPassed) {
                test.resultText.append("<br />").append("<font color=\"#00FF00\">")
                        .append("Flashlight2: ").append(test.getResources().getString(R.string.pass))
                        .append("</font>");
            } else {
                test.resultText.append("<br />").append("<font color=\"#FF0000\">")
                        .append("Flashlight2: ").append(test.getResources().getString(R.string.fail))
                        .append("</font>");
            }

            // After the second light, the stored item result is 1 only when both lights passed,
            // and 3 otherwise.
            if (test.firstPassed && test.secondPassed) {
                CameraRearSingleFlashlightTest.lastResult = 1;
                CameraUtil.saveSingleItemTestResultA(test.getIntent(), test.testType, 1);
            } else {
                CameraRearSingleFlashlightTest.lastResult = 0;
                CameraUtil.saveSingleItemTestResultA(test.getIntent(), test.testType, 3);
            }

            test.handler.removeMessages(1);
            test.handler.sendEmptyMessage(1);
        }
    }
}
