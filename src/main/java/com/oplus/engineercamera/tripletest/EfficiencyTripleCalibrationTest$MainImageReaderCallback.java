package com.oplus.engineercamera.tripletest;

import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;

import java.nio.ByteBuffer;

import app.camera.CameraConstants;
import app.util2.CameraUtil;

import app.log.Logger;

/**
 * Handles main camera frames in two phases: exposure tuning until mMainAeResult reports finished,
 * then saving one raw frame per shutter click.
 */
class EfficiencyTripleCalibrationTest$MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$MainImageReaderCallback(EfficiencyTripleCalibrationTest test) {
        this.calibrationTest = test;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main image available listener");
        Image image = reader.acquireNextImage();
        long timestamp = image.getTimestamp();
        int rawWidth = reader.getWidth();
        int rawHeight = reader.getHeight();
        // Frames larger than the threshold size are scaled to the medium preview size
        Size previewSize = CameraConstants.photoSizeSmall;
        if((CameraConstants.photoSizeLarge.getWidth() < rawWidth) && (CameraConstants.photoSizeLarge.getHeight() < rawHeight)) {
            previewSize = CameraConstants.photoSizeMedium;
        }

        int previewWidth = previewSize.getWidth();
        int previewHeight = previewSize.getHeight();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        int remaining = buffer.remaining();
        byte[] rawData = new byte[remaining];
        // The raw bytes are copied out before close(), so the image returns to the reader while
        // the copy is still used for display and saving.
        buffer.get(rawData, 0, remaining);
        image.close();
        byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(rawData, rawWidth, rawHeight, 10, this.calibrationTest.mMainBayerPattern, "", 17, "", previewWidth, previewHeight);
        // YUV420 needs width*height*3/2 bytes. For example, 640x480 needs 460800.
        byte[] rotatedYuv = new byte[previewWidth * previewHeight * 3 / 2];
        long startTime = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(rotatedYuv, yuvData, previewWidth, previewHeight, 90);
        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main YUV420pRotate time cost: " + (System.nanoTime() - startTime) / 1000 + "us");
        startTime = System.currentTimeMillis();
        // The 90-degree rotation swaps the dimensions, so height is passed before width.
        CameraUtil.displayYuvData(this.calibrationTest.mMainRenderer, this.calibrationTest.mMainGlSurfaceView, rotatedYuv, previewHeight, previewWidth);
        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main displayYUV420pData time cost: " + (System.currentTimeMillis() - startTime));
        if(!this.calibrationTest.mMainAeResult.isFinish) {
            // Skips frames taken before the preview timestamp or before the target exposure is
            // applied, so the algorithm only measures frames from the latest settings.
            if((timestamp < this.calibrationTest.mPreviewFrameTimeStamp) || (this.calibrationTest.mMainPreviewExposureTime != this.calibrationTest.mMainTargetExposureTime)) {
                Logger.error("EfficiencyTripleCalibrationTest", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.calibrationTest.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + this.calibrationTest.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.calibrationTest.mMainTargetExposureTime);
                return;
            }

            CameraUtil.dumpPreview(rotatedYuv, this.calibrationTest.mMainYuvPath);
            AeAverageGJNI.getAverageG(this.calibrationTest.mMainYuvPath, rotatedYuv, this.calibrationTest.mMainAeResult, previewWidth, previewHeight, this.calibrationTest.mMainBayerPattern, this.calibrationTest.mMainAeSpec, 64, 3);
            // The last list entries hold the newest result. An empty list throws
            // IndexOutOfBoundsException, and a non-numeric entry throws NumberFormatException.
            this.calibrationTest.mMainTargetDeltaTime = Long.parseLong(((String)this.calibrationTest.mMainAeResult.DeltaTime.get(this.calibrationTest.mMainAeResult.DeltaTime.size() - 1)));
            this.calibrationTest.mMainTargetExposureTime = Long.parseLong(((String)this.calibrationTest.mMainAeResult.ExposureTime.get(this.calibrationTest.mMainAeResult.ExposureTime.size() - 1)));
            // All three targets are sent together, so the other cameras get their current targets
            // again.
            this.calibrationTest.setAeExposureTime(this.calibrationTest.mMainTargetExposureTime, this.calibrationTest.mWideTargetExposureTime, this.calibrationTest.mTeleTargetExposureTime);
            return;
        }

        if(!this.calibrationTest.mbMainShutterButtonClicked) {
            return;
        }

        // Save the frame only after a few frames have passed since the shutter click
        this.calibrationTest.mMainDelayedFrameNumber++;
        // The counter only advances while the shutter flag is set, so exactly the sixth frame
        // after a click is saved.
        if(6 != this.calibrationTest.mMainDelayedFrameNumber) {
            return;
        }

        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main mMainDelayedFrameNumber: " + this.calibrationTest.mMainDelayedFrameNumber);
        this.calibrationTest.mbMainShutterButtonClicked = false;
        this.calibrationTest.mMainDelayedFrameNumber = 0;
        String rawName = "";
        String bmpName;
        // Angle 2 saves _0, angle 1 saves _1 and angle 3 saves _2. Any other angle leaves both
        // names empty.
        switch(this.calibrationTest.mCaptureAngle) {
            case 1: {
                rawName = "main_1.raw";
                bmpName = "main_1.bmp";
                break;
            }
            case 2: {
                rawName = "main_0.raw";
                bmpName = "main_0.bmp";
                break;
            }
            case 3: {
                rawName = "main_2.raw";
                bmpName = "main_2.bmp";
                break;
            }
            default: {
                bmpName = rawName;
                break;
            }
        }

        // The same main frame goes to both the Mw and Mt directories. The bitmap uses
        // mMainPicWidth by mMainPicHeight, not the reader size.
        CameraUtil.dumpPreview(rawData, this.calibrationTest.mSdcardTripleCalibrationMwPath + rawName);
        ImageProcessingUtilJNI.raw2bmp(rawData, this.calibrationTest.mMainPicWidth, this.calibrationTest.mMainPicHeight, this.calibrationTest.mMainBayerPattern, 10, this.calibrationTest.mSdcardTripleCalibrationMwPath + bmpName, this.calibrationTest.errMsg);
        CameraUtil.dumpPreview(rawData, this.calibrationTest.mSdcardTripleCalibrationMtPath + rawName);
        ImageProcessingUtilJNI.raw2bmp(rawData, this.calibrationTest.mMainPicWidth, this.calibrationTest.mMainPicHeight, this.calibrationTest.mMainBayerPattern, 10, this.calibrationTest.mSdcardTripleCalibrationMtPath + bmpName, this.calibrationTest.errMsg);
        // One decrement per saved camera frame. The calculation button needs the count back at
        // zero.
        this.calibrationTest.mCaptureCount.decrementAndGet();
        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main raw end");
    }
}
