/*
 * Handles each raw frame from the secondary camera. It copies and converts the frame and shows it
 * in the sub preview the same way as the main callback. The camera type picks the wide (8) or tele
 * (11) AE result, target exposure, yuv path and file prefix. Until that camera's AE finishes,
 * matching frames drive AE steps. Once it has finished, a pending shutter click saves the frame.
 * With any other camera type, frames are only displayed.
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

class CameraTripleCalibration$SubImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$SubImageReaderCallback(CameraTripleCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        long start = System.currentTimeMillis();
        // Assumes a frame is ready; the image is closed below once its data is copied.
        Image image = imageReader.acquireNextImage();
        long subDumpFrameTimeStamp = image.getTimestamp();
        Logger.i("CameraTripleCalibration", "onImageAvailable, sub subDumpFrameTimeStamp: " + subDumpFrameTimeStamp);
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
        byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(data, width, height, 10, calibration.mSubBayerPattern, "", 17, "", yuvWidth, yuvHeight);
        // Holds a YUV 4:2:0 frame at 1.5 bytes per pixel, e.g. 640x480 gives 460800 bytes.
        byte[] previewData = new byte[((yuvWidth * yuvHeight) * 3) / 2];
        long timeRotateStart = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(previewData, yuvData, yuvWidth, yuvHeight, 90);
        Logger.i("CameraTripleCalibration", "onImageAvailable, sub YUV420pRotate time cost: " + ((System.nanoTime() - timeRotateStart) / 1000) + "us");
        long timeDisplayStart = System.currentTimeMillis();
        // Height and width are passed swapped because the frame was rotated by 90 degrees.
        CameraUtil.displayYuvData(calibration.mSubRenderer, calibration.mSubGlSurfaceView, previewData, yuvHeight, yuvWidth);
        Logger.i("CameraTripleCalibration", "onImageAvailable, sub displayYUV420pData time cost: " + (System.currentTimeMillis() - timeDisplayStart));
        // Declared outside the type branches and filled only by the angle switch; an unknown angle
        // leaves them empty.
        String fileNameRaw = "";
        String fileNameBmp = "";
        // Type 8 uses the wide state and "wide_" files.
        if (8 == calibration.mCameraType) {
            if (calibration.mWideAeResult.isFinish) {
                if (calibration.mbSubShutterButtonClicked) {
                    // The flag is cleared before writing, so one click saves one sub frame; the
                    // main callback clears its own flag separately.
                    calibration.mbSubShutterButtonClicked = false;
                    switch (calibration.mCaptureAngle) {
                        case 1:
                            fileNameRaw = "wide_1.raw";
                            fileNameBmp = "wide_1.bmp";
                            break;
                        case 2:
                            fileNameRaw = "wide_0.raw";
                            fileNameBmp = "wide_0.bmp";
                            break;
                        case 3:
                            fileNameRaw = "wide_2.raw";
                            fileNameBmp = "wide_2.bmp";
                            break;
                    }
                    // The raw frame is always saved; the bmp is made only outside the instrumented
                    // test mode.
                    CameraUtil.dumpPreview(data, calibration.mSdcardTripleCalibrationPath + fileNameRaw);
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent(calibration.mSdcardTripleCalibrationPath, fileNameRaw, calibration.mWidePicWidth, calibration.mWidePicHeight, fileNameBmp);
                        Logger.i("CameraTripleCalibration", "onImageAvailable, use the raw of produce line instead ");
                    } else {
                        ImageProcessingUtilJNI.raw2bmp(data, calibration.mWidePicWidth, calibration.mWidePicHeight, calibration.mSubBayerPattern, 10, calibration.mSdcardTripleCalibrationPath + fileNameBmp, calibration.mErrMsg);
                    }
                    // Each camera reports its own capture here, so one shutter click gives one
                    // report from each callback.
                    calibration.onCaptureDone();
                    Logger.i("CameraTripleCalibration", "onImageAvailable, wide raw end");
                }
            } else if (subDumpFrameTimeStamp < calibration.mPreviewFrameTimeStamp || calibration.mWidePreviewExposureTime != calibration.mWideTargetExposureTime) {
                Logger.e("CameraTripleCalibration", "onImageAvailable, wide ae algo, mPreviewFrameTimeStamp: " + calibration.mPreviewFrameTimeStamp + ", subDumpFrameTimeStamp:" + subDumpFrameTimeStamp + ", mWidePreviewExposureTime:" + calibration.mWidePreviewExposureTime + ", mWideTargetExposureTime:" + calibration.mWideTargetExposureTime);
                return;
            } else {
                CameraUtil.dumpPreview(previewData, calibration.mWideYuvPath);
                // Runs one AE step for the wide camera and updates mWideAeResult, including
                // isFinish and its history lists.
                AeAverageGJNI.getAverageG(calibration.mWideYuvPath, previewData, calibration.mWideAeResult, yuvWidth, yuvHeight, calibration.mSubBayerPattern, calibration.mWideAeSpec, 64, 3);
                // Parses the newest wide DeltaTime and ExposureTime entries; an empty list or a
                // non-numeric entry would throw.
                calibration.mWideTargetDeltaTime = Long.parseLong((String) calibration.mWideAeResult.DeltaTime.get(calibration.mWideAeResult.DeltaTime.size() - 1));
                calibration.mWideTargetExposureTime = Long.parseLong((String) calibration.mWideAeResult.ExposureTime.get(calibration.mWideAeResult.ExposureTime.size() - 1));
                // Sends all three targets, so main and tele keep their last values while wide's
                // changes.
                calibration.setAeExposureTime(calibration.mMainTargetExposureTime, calibration.mWideTargetExposureTime, calibration.mTeleTargetExposureTime);
            }
        } else if (11 == calibration.mCameraType) {
            if (calibration.mTeleAeResult.isFinish) {
                if (calibration.mbSubShutterButtonClicked) {
                    // The flag is cleared before writing, so one click saves one tele frame.
                    calibration.mbSubShutterButtonClicked = false;
                    switch (calibration.mCaptureAngle) {
                        case 1:
                            fileNameRaw = "tele_1.raw";
                            fileNameBmp = "tele_1.bmp";
                            break;
                        case 2:
                            fileNameRaw = "tele_0.raw";
                            fileNameBmp = "tele_0.bmp";
                            break;
                        case 3:
                            fileNameRaw = "tele_2.raw";
                            fileNameBmp = "tele_2.bmp";
                            break;
                    }
                    CameraUtil.dumpPreview(data, calibration.mSdcardTripleCalibrationPath + fileNameRaw);
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent(calibration.mSdcardTripleCalibrationPath, fileNameRaw, calibration.mWidePicWidth, calibration.mWidePicHeight, fileNameBmp);
                        Logger.i("CameraTripleCalibration", "onImageAvailable, use the raw of produce line instead ");
                    } else {
                        ImageProcessingUtilJNI.raw2bmp(data, calibration.mWidePicWidth, calibration.mWidePicHeight, calibration.mSubBayerPattern, 10, calibration.mSdcardTripleCalibrationPath + fileNameBmp, calibration.mErrMsg);
                    }
                    // Reports the tele capture, in step with the main callback's own report.
                    calibration.onCaptureDone();
                    Logger.i("CameraTripleCalibration", "onImageAvailable, tele raw end");
                }
            } else if (subDumpFrameTimeStamp < calibration.mPreviewFrameTimeStamp || calibration.mTelePreviewExposureTime != calibration.mTeleTargetExposureTime) {
                Logger.e("CameraTripleCalibration", "onImageAvailable, tele ae algo, mPreviewFrameTimeStamp: " + calibration.mPreviewFrameTimeStamp + ", TeleDumpFrameTimeStamp: " + subDumpFrameTimeStamp + ", mTelePreviewExposureTime: " + calibration.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + calibration.mTeleTargetExposureTime);
                return;
            } else {
                CameraUtil.dumpPreview(previewData, calibration.mTeleYuvPath);
                // Runs one AE step for the tele camera and updates mTeleAeResult, including
                // isFinish and its history lists.
                AeAverageGJNI.getAverageG(calibration.mTeleYuvPath, previewData, calibration.mTeleAeResult, yuvWidth, yuvHeight, calibration.mSubBayerPattern, calibration.mTeleAeSpec, 64, 3);
                // Parses the newest tele DeltaTime and ExposureTime entries; an empty list or a
                // non-numeric entry would throw.
                calibration.mTeleTargetDeltaTime = Long.parseLong((String) calibration.mTeleAeResult.DeltaTime.get(calibration.mTeleAeResult.DeltaTime.size() - 1));
                calibration.mTeleTargetExposureTime = Long.parseLong((String) calibration.mTeleAeResult.ExposureTime.get(calibration.mTeleAeResult.ExposureTime.size() - 1));
                // Sends all three targets, so main and wide keep their last values while tele's
                // changes.
                calibration.setAeExposureTime(calibration.mMainTargetExposureTime, calibration.mWideTargetExposureTime, calibration.mTeleTargetExposureTime);
            }
        }
        long now = System.currentTimeMillis();
        // Any type other than 8 is labelled "tele" in this timing log, including types that only
        // display frames.
        StringBuilder append = new StringBuilder().append(8 == calibration.mCameraType ? "onImageAvailable, wide time Cost: " : "onImageAvailable, tele time Cost: ");
        Logger.i("CameraTripleCalibration", append.append(now - start).toString());
    }
}
