/*
 * Handles each raw frame from the main camera. The frame is copied out, turned into a smaller YUV
 * image, rotated 90 degrees and shown in the main preview. Until main AE finishes, frames whose
 * timestamp and exposure match the current target go through one AE step, and the step's new
 * target exposure is sent to the camera. After AE finishes, a pending shutter click saves this
 * frame as raw plus a bmp and reports the capture done. The sub-camera callback works in parallel
 * and shares the shutter state and the target exposures.
 */
package com.oplus.engineercamera.tripletest;

import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;

import java.nio.ByteBuffer;

import app.util2.CameraUtil;

import app.util2.EngineerCameraTest;

import app.log.Logger;

import app.camera.CameraConstants;

class CameraTripleCalibration$MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$MainImageReaderCallback(CameraTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        long start = System.currentTimeMillis();
        // Assumes a frame is ready; the image is closed below once its data is copied.
        Image image = imageReader.acquireNextImage();
        long mainDumpFrameTimeStamp = image.getTimestamp();
        Logger.i("CameraTripleCalibration", "onImageAvailable, main mainDumpFrameTimeStamp: " + mainDumpFrameTimeStamp);
        int width = imageReader.getWidth();
        int height = imageReader.getHeight();
        // Pick the YUV size used for preview and AE from the raw frame size
        Size yuvSize = (CameraConstants.photoSizeLarge.getWidth() >= width || CameraConstants.photoSizeLarge.getHeight() >= height) ? CameraConstants.photoSizeSmall : CameraConstants.photoSizeMedium;
        int yuvWidth = yuvSize.getWidth();
        int yuvHeight = yuvSize.getHeight();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // The plane is copied into a byte array because its buffer cannot be used after
        // image.close().
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data, 0, data.length);
        image.close();
        byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(data, width, height, 10, calibration.mMainBayerPattern, "", 17, "", yuvWidth, yuvHeight);
        // Holds a YUV 4:2:0 frame at 1.5 bytes per pixel, e.g. 640x480 gives 640*480*3/2 = 460800
        // bytes.
        byte[] previewData = new byte[((yuvWidth * yuvHeight) * 3) / 2];
        long timeRotateStart = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(previewData, yuvData, yuvWidth, yuvHeight, 90);
        Logger.i("CameraTripleCalibration", "onImageAvailable, main YUV420pRotate time cost: " + ((System.nanoTime() - timeRotateStart) / 1000) + "us");
        long timeDisplayStart = System.currentTimeMillis();
        // Height and width are passed swapped because the frame was rotated by 90 degrees.
        CameraUtil.displayYuvData(calibration.mMainRenderer, calibration.mMainGlSurfaceView, previewData, yuvHeight, yuvWidth);
        Logger.i("CameraTripleCalibration", "onImageAvailable, main displayYUV420pData time cost: " + (System.currentTimeMillis() - timeDisplayStart));
        if (calibration.mMainAeResult.isFinish) {
            if (calibration.mbMainShutterButtonClicked) {
                // The flag is cleared before the files are written, so one click saves only one
                // main frame.
                calibration.mbMainShutterButtonClicked = false;
                String fileNameRaw = "";
                String fileNameBmp = "";
                // Angle 1 maps to "_1", 2 to "_0" and 3 to "_2"; any other value leaves both names
                // empty, so the files go to the bare directory path.
                switch (calibration.mCaptureAngle) {
                    case 1:
                        fileNameRaw = "main_1.raw";
                        fileNameBmp = "main_1.bmp";
                        break;
                    case 2:
                        fileNameRaw = "main_0.raw";
                        fileNameBmp = "main_0.bmp";
                        break;
                    case 3:
                        fileNameRaw = "main_2.raw";
                        fileNameBmp = "main_2.bmp";
                        break;
                }
                // The raw frame is always written, and a bmp is made from it only outside the
                // instrumented test mode.
                CameraUtil.dumpPreview(data, calibration.mSdcardTripleCalibrationPath + fileNameRaw);
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(calibration.mSdcardTripleCalibrationPath, fileNameRaw, calibration.mMainPicWidth, calibration.mMainPicHeight, fileNameBmp);
                    Logger.i("CameraTripleCalibration", "onImageAvailable, use the raw of produce line instead");
                } else {
                    ImageProcessingUtilJNI.raw2bmp(data, calibration.mMainPicWidth, calibration.mMainPicHeight, calibration.mMainBayerPattern, 10, calibration.mSdcardTripleCalibrationPath + fileNameBmp, calibration.mErrMsg);
                }
                calibration.onCaptureDone();
                Logger.i("CameraTripleCalibration", "onImageAvailable, main raw end");
            }
        } else if (mainDumpFrameTimeStamp < calibration.mPreviewFrameTimeStamp || calibration.mMainPreviewExposureTime != calibration.mMainTargetExposureTime) {
            Logger.e("CameraTripleCalibration", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + calibration.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + mainDumpFrameTimeStamp + ", mMainPreviewExposureTime:" + calibration.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + calibration.mMainTargetExposureTime);
            return;
        } else {
            CameraUtil.dumpPreview(previewData, calibration.mMainYuvPath);
            // Runs one AE step on the rotated preview and updates mMainAeResult, including its
            // isFinish flag and the history lists read below.
            AeAverageGJNI.getAverageG(calibration.mMainYuvPath, previewData, calibration.mMainAeResult, yuvWidth, yuvHeight, calibration.mMainBayerPattern, calibration.mMainAeSpec, 64, 3);
            // The newest entries of the DeltaTime and ExposureTime lists are parsed as longs; an
            // empty list or a non-numeric entry would throw here.
            calibration.mMainTargetDeltaTime = Long.parseLong((String) calibration.mMainAeResult.DeltaTime.get(calibration.mMainAeResult.DeltaTime.size() - 1));
            calibration.mMainTargetExposureTime = Long.parseLong((String) calibration.mMainAeResult.ExposureTime.get(calibration.mMainAeResult.ExposureTime.size() - 1));
            // All three targets are passed together, so the wide and tele exposures keep their
            // latest values while main's changes.
            calibration.setAeExposureTime(calibration.mMainTargetExposureTime, calibration.mWideTargetExposureTime, calibration.mTeleTargetExposureTime);
        }
        long now = System.currentTimeMillis();
        StringBuilder append = new StringBuilder().append("onImageAvailable, main time Cost: ");
        Logger.i("CameraTripleCalibration", append.append(now - start).toString());
    }
}
