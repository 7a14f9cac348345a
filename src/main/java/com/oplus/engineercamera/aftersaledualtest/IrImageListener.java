/*
 * Handles each frame from the IR ImageReader of CameraAfterSaleCalibrationTest: it copies plane 0,
 * writes it as a raw file under /data/engineercamera/aftersale_calibration/, and converts it to
 * IR_0.bmp using the sub sensor's color filter arrangement, mSubWidth and mSubHeight, with errors
 * going to mErrorMsg. It then sets mCalculateInProgress and clicks mCalculateButton only if
 * mCaptureInProgress is already set. RgbImageListener sets and checks these two flags the other
 * way round, so whichever of the two frames is processed second starts the calculation.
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

class IrImageListener implements ImageReader.OnImageAvailableListener {
        final CameraAfterSaleCalibrationTest mTest;

        IrImageListener(CameraAfterSaleCalibrationTest test) {
            mTest = test;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.debug("CameraAfterSaleCalibrationTest", "onImageAvailable, tele image avaible listener");
            // A null image means no frame was queued; nothing is written and neither flag changes.
            Image image = reader.acquireNextImage();
            if (image == null) {
                Logger.info("CameraAfterSaleCalibrationTest", "onImageAvailable, tele image is null, so return");
                return;
            }
            String imageName = new StringBuilder().
                append("/data/engineercamera/aftersale_calibration/test_").
                append("IR_0.raw").
                toString();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int len = buffer.remaining();
            byte[] bytes = new byte[len];
            buffer.get(bytes, 0, len);
            // In the androidTest case the raw file gets a test_ prefix and notifyEvent is told the
            // raw and BMP names with the sub size; otherwise the plain IR_0.raw name is written.
            if (EngineerCameraTest.androidTest) {
                String bmpName = "IR_0";
                EngineerCameraTest.notifyEvent("/data/engineercamera/aftersale_calibration/", bmpName + ".raw",
                    mTest.mSubWidth, mTest.mSubHeight, bmpName + ".bmp");
                CameraUtil.dumpPreview(bytes, imageName);
            } else {
                CameraUtil.dumpPreview(bytes, "/data/engineercamera/aftersale_calibration/" + "IR_0.raw");
            }
            // color filter arrangement of the sub sensor, used to convert the raw frame
            int bayer = Camera2Characteristics.getColorFilterArrangement(
                Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(mTest.mCameraId)), 0);
            ImageProcessingUtilJNI.raw2bmp(bytes, mTest.mSubWidth, mTest.mSubHeight, bayer,
                10, "/data/engineercamera/aftersale_calibration/" + "IR_0.bmp", mTest.mErrorMsg);
             image.close();
            Logger.info("CameraAfterSaleCalibrationTest", "onImageAvailable, tele errMsg: " + mTest.mErrorMsg);
            // If this frame comes first, the click is left to RgbImageListener, which checks
            // mCalculateInProgress after its own frame.
            mTest.mCalculateInProgress = true;
            if (mTest.mCaptureInProgress) {
                mTest.mCalculateButton.performClick();
            }
        }
    }
