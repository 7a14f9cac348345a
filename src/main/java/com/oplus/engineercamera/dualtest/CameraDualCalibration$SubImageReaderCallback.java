package com.oplus.engineercamera.dualtest;

import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;

import java.nio.ByteBuffer;

import app.camera.CameraConstants;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

/**
 * Handles sub-camera raw frames. Each frame is converted to YUV and shown in preview. The frame
 * then drives sub auto-exposure until it finishes, and after a shutter click it is saved as the
 * sub capture.
 */
class CameraDualCalibration$SubImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final CameraDualCalibration dualCalibration;

    CameraDualCalibration$SubImageReaderCallback(CameraDualCalibration calibration) {
        this.dualCalibration = calibration;
    }

    public void onImageAvailable(ImageReader reader) {
        Logger.debug("CameraDualCalibration", "onImageAvailable, sub image available listener");
        Image image = reader.acquireNextImage();
        long subDumpFrameTimeStamp = image.getTimestamp();
        Size previewSize;
        int previewHeight;
        int previewWidth;
        ByteBuffer srcBuf;
        byte[] bytes;
        byte[] frameData;
        // The medium preview size is used only when the reader exceeds photoSizeLarge in both
        // width and height. Otherwise the small size is used.
        if (CameraConstants.photoSizeLarge.getWidth() < reader.getWidth() && CameraConstants.photoSizeLarge.getHeight() < reader.getHeight()) {
            previewSize = CameraConstants.photoSizeMedium;
        } else {
            previewSize = CameraConstants.photoSizeSmall;
        }
        previewWidth = previewSize.getWidth();
        previewHeight = previewSize.getHeight();
        // Plane 0 is copied into a Java array before image.close(), because the buffer belongs to
        // the Image. The copy in bytes is reused later when the raw capture is saved.
        srcBuf = image.getPlanes()[0].getBuffer();
        bytes = new byte[srcBuf.remaining()];
        srcBuf.get(bytes, 0, bytes.length);
        image.close();
        frameData = ImageProcessingUtilJNI.raw2yuv(bytes, reader.getWidth(), reader.getHeight(), 10, this.dualCalibration.mSubBayerPattern, "", 17,
                "", previewWidth, previewHeight);

        // YUV 4:2:0 needs 1.5 bytes per pixel. For example, 640x480 gives 307200 luma plus 153600
        // chroma, 460800 bytes in total.
        byte[] outData = new byte[previewWidth * previewHeight * 3 / 2];
        long rotateTimestamp = System.nanoTime();
        // After a 90 degree rotation width and height swap, so the display call passes
        // previewHeight before previewWidth.
        ImageProcessingUtilJNI.YUV420pRotateY(outData, frameData, previewWidth, previewHeight, 90);
        Logger.debug("CameraDualCalibration", "onImageAvailable, sub YUV420pRotate time cost: " + ((System.nanoTime() - rotateTimestamp) / 1000) + "us");

        long displayTimestamp = System.currentTimeMillis();
        CameraUtil.displayYuvData(this.dualCalibration.mSubRenderer, this.dualCalibration.mSubGlSurfaceView, outData, previewHeight, previewWidth);
        Logger.debug("CameraDualCalibration", "onImageAvailable, sub displayYUV420pData time cost: " + (System.currentTimeMillis() - displayTimestamp));

        // Until sub AE finishes, every frame feeds the AE step. After that, frames only count
        // toward the shutter delay.
        if (!this.dualCalibration.mSubAeResult.isFinish) {
            // Frames older than mPreviewFrameTimeStamp, or taken before the preview exposure
            // reached the target, are skipped for AE. They have still been displayed above.
            if (subDumpFrameTimeStamp < this.dualCalibration.mPreviewFrameTimeStamp ||
                    this.dualCalibration.mSubPreviewExposureTime != this.dualCalibration.mSubTargetExposureTime) {
                Logger.e("CameraDualCalibration", "onImageAvailable, sub ae algo, mPreviewFrameTimeStamp: " +
                        this.dualCalibration.mPreviewFrameTimeStamp + ", subDumpFrameTimeStamp:" +
                        subDumpFrameTimeStamp + ", mSubPreviewExposureTime:" + this.dualCalibration.mSubPreviewExposureTime +
                        ", mSubTargetExposureTime:" + this.dualCalibration.mSubTargetExposureTime);
                return;
            }
            CameraUtil.dumpPreview(outData, this.dualCalibration.mSubYuvPath);
            AeAverageGJNI.getAverageG(this.dualCalibration.mSubYuvPath, outData, this.dualCalibration.mSubAeResult, previewWidth,
                    previewHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mSubAeSpec, 64, 3);
            // The last entries of the DeltaTime and ExposureTime lists become the new targets. An
            // empty list or a non-numeric entry throws here.
            this.dualCalibration.mSubTargetDeltaTime = Long.parseLong((String) this.dualCalibration.mSubAeResult.DeltaTime.get(this.dualCalibration.mSubAeResult.DeltaTime.size() - 1));
            this.dualCalibration.mSubTargetExposureTime = Long.parseLong((String) this.dualCalibration.mSubAeResult.ExposureTime.get(this.dualCalibration.mSubAeResult.ExposureTime.size() - 1));
            // Main and sub exposures are set together. Following sub frames fail the exposure
            // check until mSubPreviewExposureTime equals the new target.
            this.dualCalibration.setAeExposureTime(this.dualCalibration.mMainTargetExposureTime, this.dualCalibration.mSubTargetExposureTime);
        } else if (this.dualCalibration.mbSubShutterButtonClicked) {
            this.dualCalibration.mSubDelayedFrameNumber++;
            // The sub frame is saved only once 10 frames have arrived after the shutter click
            if (10 == this.dualCalibration.mSubDelayedFrameNumber) {
                Logger.debug("CameraDualCalibration", "onImageAvailable, mSubDelayedFrameNumber: " + this.dualCalibration.mSubDelayedFrameNumber);
                this.dualCalibration.onCaptureDone();
                // The flag and counter are reset so that the next click starts a fresh count.
                this.dualCalibration.mbSubShutterButtonClicked = false;
                this.dualCalibration.mSubDelayedFrameNumber = 0;
                String rawName = "";
                String bmpName = "";
                // Angles 1, 2 and 3 map to the -20, 0 and 20 file names. Any other value leaves
                // both names empty.
                switch (this.dualCalibration.mCaptureAngle) {
                    case 1:
                        rawName = "IR_-20.raw";
                        bmpName = "IR_-20.bmp";
                        break;
                    case 2:
                        rawName = "IR_0.raw";
                        bmpName = "IR_0.bmp";
                        break;
                    case 3:
                        rawName = "IR_20.raw";
                        bmpName = "IR_20.bmp";
                        break;
                }
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent("/sdcard/dual_calibration/", rawName, this.dualCalibration.mSubPicWidth, this.dualCalibration.mSubPicHeight, bmpName);
                    CameraUtil.dumpPreview(bytes, "/sdcard/dual_calibration/test_" + rawName);
                } else if (this.dualCalibration.mbNewCalibAlgo) {
                    // bmpPath stays null unless mbSaveRawSupport is set.
                    String bmpPath = null;
                    if (this.dualCalibration.mbSaveRawSupport) {
                        bmpPath = "/sdcard/dual_calibration/" + bmpName;
                    }
                    switch (this.dualCalibration.mCaptureAngle) {
                        case 1:
                            this.dualCalibration.mCalibParaInput.mAuxPicNegative20 = ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth,
                                    this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, bmpPath, this.dualCalibration.errMsg);
                            break;
                        case 2:
                            this.dualCalibration.mCalibParaInput.mAuxPic0 = ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth,
                                    this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, bmpPath, this.dualCalibration.errMsg);
                            break;
                        case 3:
                            this.dualCalibration.mCalibParaInput.mAuxPicPositive20 = ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth,
                                    this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, bmpPath, this.dualCalibration.errMsg);
                            break;
                    }
                } else {
                    CameraUtil.dumpPreview(bytes, "/sdcard/dual_calibration/" + rawName);
                    ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth, this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, "/sdcard/dual_calibration/" + bmpName, this.dualCalibration.errMsg);
                }
                // The overall sCaptureDone flag is set here only if the main capture has already
                // finished.
                this.dualCalibration.mSubCaptureDone = 1;
                if (1 == this.dualCalibration.mMainCaptureDone) {
                    CameraDualCalibration.sCaptureDone = 1;
                }
            }
        }
    }
}
