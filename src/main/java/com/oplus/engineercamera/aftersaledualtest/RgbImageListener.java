/*
 * Handles each frame from the main RGB ImageReader of CameraAfterSaleCalibrationTest: it copies
 * plane 0, writes it as a raw file under /data/engineercamera/aftersale_calibration/, and converts
 * it to RGB_0.bmp using the main sensor's color filter arrangement, mMainWidth and mMainHeight,
 * with errors going to mErrorMsg. It then sets mCaptureInProgress and clicks mCalculateButton only
 * if mCalculateInProgress is already set. This mirrors IrImageListener, so the calculation starts
 * from whichever of the two frames is processed last.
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

class RgbImageListener implements ImageReader.OnImageAvailableListener {
        final CameraAfterSaleCalibrationTest mTest;

        RgbImageListener(CameraAfterSaleCalibrationTest test) {
            mTest = test;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.debug("CameraAfterSaleCalibrationTest", "onImageAvailable, rgb image avaible listener");
            // A null image means no frame was queued; the method returns before any file is
            // written or any flag changes.
            Image image = reader.acquireNextImage();
            if (image == null) {
                Logger.info("CameraAfterSaleCalibrationTest", "onImageAvailable, rgb image is null, so return");
                return;
            }
            String imageName = new StringBuilder().
                append("/data/engineercamera/aftersale_calibration/test_").
                append("RGB_0.raw").
                toString();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int len = buffer.remaining();
            byte[] bytes = new byte[len];
            buffer.get(bytes, 0, len);
            // In the androidTest case the raw file gets a test_ prefix and notifyEvent receives
            // the names with the main size; otherwise the plain RGB_0.raw name is written.
            if (EngineerCameraTest.androidTest) {
                String bmpName = "RGB_0";
                EngineerCameraTest.notifyEvent("/data/engineercamera/aftersale_calibration/", bmpName + ".raw",
                    mTest.mMainWidth, mTest.mMainHeight, bmpName + ".bmp");
                CameraUtil.dumpPreview(bytes, imageName);
            } else {
                CameraUtil.dumpPreview(bytes, "/data/engineercamera/aftersale_calibration/" + "RGB_0.raw");
            }
            // color filter arrangement of the main sensor, used to convert the raw frame
            int mainBayer = Camera2Characteristics.getColorFilterArrangement(
                Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(mTest.mCameraId)), 0);
            ImageProcessingUtilJNI.raw2bmp(bytes, mTest.mMainWidth, mTest.mMainHeight, mainBayer,
                10, "/data/engineercamera/aftersale_calibration/" + "RGB_0.bmp", mTest.mErrorMsg);
            image.close();
            Logger.info("CameraAfterSaleCalibrationTest", "onImageAvailable, rgb errMsg: " + mTest.mErrorMsg);
            // If this frame comes first, the click is left to IrImageListener, which checks
            // mCaptureInProgress after its own frame.
            mTest.mCaptureInProgress = true;
            if (mTest.mCalculateInProgress) {
                mTest.mCalculateButton.performClick();
            }
        }
    }
