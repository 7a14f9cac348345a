/*
 * Consumes RAW_SENSOR preview frames on the camera thread: each frame is copied, converted to YUV
 * at a reduced size, rotated 90 degrees and rendered. While the environment check is pending,
 * frames at the target exposure also go through the native dark check and then the bright check,
 * with each frame's raw data dumped to sdcard. Outcomes reach CalibrateHandler as message 2 (dark
 * passed), 3 (bright passed) or 4 (no pass).
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.media.Image;
import android.media.ImageReader;
import android.os.Message;
import android.util.Size;

import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.nio.ByteBuffer;

import app.util2.CameraUtil;

import app.log.Logger;

import app.camera.CameraConstants;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final FlashLightCalibrate calibrate;

    ImageAvailableListener(FlashLightCalibrate calibrate) {
        this.calibrate = calibrate;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.debug("FlashLightCalibrate", "onImageAvailable");
        // acquireNextImage returns null when no image is queued; that frame is then skipped.
        Image image = reader.acquireNextImage();
        int width = reader.getWidth();
        int height = reader.getHeight();
        Size dstSize;
        // A reader larger than the large photo size in both dimensions renders at the medium size;
        // any other reader renders at the small size.
        if (CameraConstants.photoSizeLarge.getWidth() < width && CameraConstants.photoSizeLarge.getHeight() < height) {
            dstSize = CameraConstants.photoSizeMedium;
        } else {
            dstSize = CameraConstants.photoSizeSmall;
        }

        int dstWidth = dstSize.getWidth();
        int dstHeight = dstSize.getHeight();
        if (null != image) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int remaining = buffer.remaining();
            // The copy lets the image close at once, freeing one of the reader's 3 slots before
            // the slower conversion.
            byte[] rawData = new byte[remaining];
            buffer.get(rawData, 0, remaining);
            image.close();
            byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(rawData, width, height, 10, this.calibrate.colorFilterArrangement, "", 17, "", dstWidth, dstHeight);
            // YUV 4:2:0 needs width*height*3/2 bytes; for example, 640x480 gives 460800.
            byte[] rotatedYuv = new byte[dstWidth * dstHeight * 3 / 2];
            long startTime = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(rotatedYuv, yuvData, dstWidth, dstHeight, 90);
            Logger.debug("FlashLightCalibrate", "onImageAvailable, YUV420pRotate time cost: " + (System.nanoTime() - startTime) / 1000L + "us");
            startTime = System.currentTimeMillis();
            // Width and height are passed swapped because the 90-degree rotation turns the frame
            // on its side.
            this.calibrate.renderFrame(rotatedYuv, dstHeight, dstWidth);
            Logger.debug("FlashLightCalibrate", "onImageAvailable, displayYUV420pData time cost: " + (System.currentTimeMillis() - startTime));
            // check the environment with at most 5 frames once the requested exposure is applied
            if (1 != this.calibrate.checkResult && this.calibrate.exposureTime == this.calibrate.targetExposure && 5 > this.calibrate.testCount) {
                this.calibrate.testCount++;
                // darkTest selects the dark check. After a pass, the following frames get the
                // bright check with torch, ISO 1000 and a 30 ms exposure.
                if (this.calibrate.darkTest) {
                    // Dumps are numbered by attempt, from 1_dark.raw up to 5_dark.raw.
                    String dumpPath = "/sdcard/flashlight_environment_check/" + this.calibrate.testCount + "_dark.raw";
                    CameraUtil.dumpPreview(rawData, dumpPath);
                    this.calibrate.checkResult = FlashEnvironmentCheckJni.darkEnvironmentCheck(rawData, dumpPath, width, height, 10, this.calibrate.colorFilterArrangement, "/sdcard/flashlight_environment_check/FlashEnvironmentCheckParam.xml");
                    Logger.debug("FlashLightCalibrate", "onImageAvailable, darkTestResult: " + this.calibrate.checkResult + ", mTestCount: " + this.calibrate.testCount);
                    if (1 == this.calibrate.checkResult) {
                        this.calibrate.testCount = 0;
                        this.calibrate.darkTest = false;
                        // checkResult is set to a value other than 1 so the bright check is not
                        // skipped, and testCount restarts its count of 5.
                        this.calibrate.checkResult = 8;
                        // Raising the target means bright checks wait until frames report the new
                        // 30 ms exposure.
                        this.calibrate.targetExposure = 30000000L;
                        this.calibrate.cameraController.setFlashMode("torch");
                        this.calibrate.cameraController.setIso(1000);
                        this.calibrate.cameraController.setExposureTime(30000000L);
                        this.calibrate.calibrateHandler.removeMessages(2);
                        this.calibrate.calibrateHandler.sendEmptyMessage(2);
                    }
                } else {
                    String dumpPath = "/sdcard/flashlight_environment_check/" + this.calibrate.testCount + "_bright.raw";
                    CameraUtil.dumpPreview(rawData, dumpPath);
                    this.calibrate.checkResult = FlashEnvironmentCheckJni.brightEnvironmentCheck(rawData, dumpPath, width, height, 10, this.calibrate.colorFilterArrangement, "/sdcard/flashlight_environment_check/FlashEnvironmentCheckParam.xml");
                    Logger.debug("FlashLightCalibrate", "onImageAvailable, brightTestResult: " + this.calibrate.checkResult + ", mTestCount: " + this.calibrate.testCount);
                    if (1 == this.calibrate.checkResult) {
                        this.calibrate.testCount = 0;
                        // checkResult stays 1 after this pass, so later frames run no further
                        // checks.
                        if (ExternFunction.isMTKPlatform()) {
                            this.calibrate.cameraController.setFlashMode("on");
                        }

                        this.calibrate.calibrateHandler.removeMessages(3);
                        this.calibrate.calibrateHandler.sendEmptyMessage(3);
                    }
                }

                // A pass resets testCount to 0, so reaching 5 means five frames without a pass.
                // The last result code is then sent as message 4.
                if (5 == this.calibrate.testCount) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = this.calibrate.checkResult;
                    this.calibrate.calibrateHandler.removeMessages(4);
                    this.calibrate.calibrateHandler.sendMessage(message);
                }
            }
        }

    }
}
