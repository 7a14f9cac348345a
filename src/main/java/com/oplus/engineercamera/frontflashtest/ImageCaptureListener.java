/*
 * Judges the one captured frame. It copies the luma plane followed by plane 1 into one array and
 * dumps it to a file. It then passes that array with the camera id and frame size to the native
 * check, and maps the return code to a message and testResult. Finally it closes the image and
 * camera, saves the verdict and posts message 0 so UiHandler shows the message.
 */
package com.oplus.engineercamera.frontflashtest;

import android.content.res.Resources;
import android.media.Image;

import com.oplus.engineercamera.R;

import java.nio.ByteBuffer;

import app.camera.CaptureAvailableListener;
import app.util2.CameraUtil;
import app.type.TestItem;
import app.log.Logger;

class ImageCaptureListener implements CaptureAvailableListener {

    final CameraFrontFlashTest activity;

    ImageCaptureListener(CameraFrontFlashTest activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptureAvailable(String cameraId, Image image, int frameWidth, int frameHeight, int type) {
        Logger.info("CameraFrontFlashTest", "onCaptureAvailable");

        // Plane 0 is luma in YUV_420_888; the whole remaining buffer is copied as is, including
        // any row padding.
        ByteBuffer brightnessBuffer = image.getPlanes()[0].getBuffer();
        byte[] brightnessData = new byte[brightnessBuffer.remaining()];
        brightnessBuffer.get(brightnessData, 0, brightnessData.length);

        // Only plane 1 is appended, so the native check receives luma bytes and then plane 1's
        // bytes.
        ByteBuffer colorBuffer = image.getPlanes()[1].getBuffer();
        byte[] colorData = new byte[colorBuffer.remaining()];
        colorBuffer.get(colorData, 0, colorData.length);

        // The logged lengths let a mismatch between the array size and the expected frame be
        // spotted; the combined length always equals the two parts added together.
        byte[] bData = CameraFrontFlashTest.concatBytes(brightnessData, colorData);
        Logger.info("CameraFrontFlashTest", "onImageAvailable, dataY length: " + brightnessData.length + ", dataUV length: " + colorData.length + ", dataYUV length: " + bData.length);

        CameraUtil.dumpPreview(bData, "sdcard/camera_front_flash/front_flash_test.yuv");

        // Send the YUV data to the algorithm for processing.
        final int result;
        new CameraFlashPhotographyCheckJni();
        // cameraId must be numeric or parseInt throws; the front camera id set in onResume parses
        // cleanly.
        result = CameraFlashPhotographyCheckJni.FlashPhotographyCheck("sdcard/camera_front_flash/", Integer.parseInt(cameraId), bData, frameWidth, frameHeight);
        Resources res;
        // 1 passes; -1, -2 and -3 select overexposure, underexposure and colour-cast messages; any
        // other code is shown raw. Every non-1 code sets testResult to 0.
        switch (result) {
            case 1:
                activity.resultMessage = activity.getResources().getString(R.string.pass);
                CameraFrontFlashTest.testResult = 1;
                break;

            case -1:
                res = activity.getResources();
                activity.resultMessage = res.getString(R.string.camera_front_flash_overexposure);
                CameraFrontFlashTest.testResult = 0;
                break;

            case -2:
                res = activity.getResources();
                activity.resultMessage = res.getString(R.string.camera_front_flash_underexposure);
                CameraFrontFlashTest.testResult = 0;
                break;

            case -3:
                res = activity.getResources();
                activity.resultMessage = res.getString(R.string.camera_front_flash_colourcast);
                CameraFrontFlashTest.testResult = 0;
                break;

            default:
                activity.resultMessage = "FlashPhotographyCheck result: " + result;
                CameraFrontFlashTest.testResult = 0;
                break;
        }

        // Closing the image before the camera returns its buffer while the reader still exists.
        image.close();

        activity.camera.closeCamera();

        // Saved as 1 on pass and 3 otherwise, the same codes the pass and fail buttons use.
        if (CameraFrontFlashTest.testResult == 1) {
            CameraUtil.saveSingleItemTestResultA(activity.getIntent(), TestItem.CAMERA_FRONT_FLASH_TEST,
                    1);
        } else {
            CameraUtil.saveSingleItemTestResultA(activity.getIntent(), TestItem.CAMERA_FRONT_FLASH_TEST,
                    3);
        }
        // The text view is not touched here; message 0 makes the handler's thread copy
        // resultMessage into it.
        activity.uiHandler.sendEmptyMessage(0);
    }
}
