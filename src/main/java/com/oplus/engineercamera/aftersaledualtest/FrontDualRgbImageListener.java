/*
 * Handles each frame from the front dual RGB ImageReader: it copies plane 0, writes it as a raw
 * file under /data/engineercamera/front_dual_calibration/, and converts it to RGB_0.bmp using the
 * main sensor's color filter arrangement, firstWidth and firstHeight. Conversion errors go to
 * mTest.errorMsg. It then sets calculateRequested and clicks calculateButton only if
 * teleImageReady is already true. The configKey given at construction picks the camera whose main
 * physical id is looked up.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.media.Image;
import android.media.ImageReader;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import app.camera.Camera2Characteristics;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

import java.nio.ByteBuffer;

class FrontDualRgbImageListener implements ImageReader.OnImageAvailableListener {
        final CameraAfterSaleFrontDualCalibrationTest mTest;

        FrontDualRgbImageListener(CameraAfterSaleFrontDualCalibrationTest test, String configKey) {
            mTest = test;
            this.configKey = configKey;
        }

        final String configKey;

        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.debug("CameraAfterSaleFrontDualCalibrationTest", "onImageAvailable, rgb image avaible listener");
            // acquireNextImage returns null when no new frame is queued; the method then returns
            // without writing files or setting flags.
            Image image = reader.acquireNextImage();
            if (image == null) {
                Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onImageAvailable, rgb image is null, so return");
                return;
            }
            String imageName = new StringBuilder().
                append("/data/engineercamera/front_dual_calibration/test_").
                append("RGB_0.raw").
                toString();
            // Only plane 0 is read; its remaining bytes become the whole raw frame, copied so they
            // can be written and converted while the Image is still open.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int len = buffer.remaining();
            byte[] bytes = new byte[len];
            buffer.get(bytes, 0, len);
            // In the androidTest case the raw file gets a test_ prefix and notifyEvent receives
            // the raw and BMP names with firstWidth and firstHeight; otherwise the plain RGB_0.raw
            // name is written.
            if (EngineerCameraTest.androidTest) {
                String bmpName = "RGB_0";
                EngineerCameraTest.notifyEvent("/data/engineercamera/front_dual_calibration/", bmpName + ".raw",
                    mTest.firstWidth, mTest.firstHeight, bmpName + ".bmp");
                CameraUtil.dumpPreview(bytes, imageName);
            } else {
                CameraUtil.dumpPreview(bytes, "/data/engineercamera/front_dual_calibration/" + "RGB_0.raw");
            }
            // color filter arrangement of the main sensor, used to convert the raw frame
            int bayer = Camera2Characteristics.getColorFilterArrangement(
                Camera2Characteristics.getMainPhysicalIdNumber(configKey), 0);
            // The 10 matches the rawBppKey value that FrontDualCameraCallbacks requests on MTK
            // platforms.
            ImageProcessingUtilJNI.raw2bmp(bytes, mTest.firstWidth, mTest.firstHeight, bayer,
                10, "/data/engineercamera/front_dual_calibration/" + "RGB_0.bmp", mTest.errorMsg);
            image.close();
            Logger.info("CameraAfterSaleFrontDualCalibrationTest", "onImageAvailable, rgb errMsg: " + mTest.errorMsg);
            mTest.calculateRequested = true;
            if (mTest.teleImageReady) {
                mTest.calculateButton.performClick();
            }
        }
    }
