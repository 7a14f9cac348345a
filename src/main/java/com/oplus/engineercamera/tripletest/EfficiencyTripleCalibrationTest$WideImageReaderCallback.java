/*
 * Handles each wide-camera raw frame for the outer calibration test. It copies the first plane's
 * bytes and closes the image, and can convert the copy to YUV, rotate it 90 degrees and draw it.
 * While the wide AE result is unfinished, the frame feeds the exposure loop, which sets new target
 * exposure times. Once AE is finished and the shutter has been clicked, the sixth such frame is
 * saved as a raw file and a BMP. All state (flags, timestamps, exposure targets, paths, the AE
 * result and the capture counter) lives on the outer test object and is read and written here.
 */
package com.oplus.engineercamera.tripletest;

import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import app.camera.CameraConstants;
import app.util2.CameraUtil;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;
import app.log.Logger;

import java.nio.ByteBuffer;

class EfficiencyTripleCalibrationTest$WideImageReaderCallback implements ImageReader.OnImageAvailableListener {
    /**
     * Outer test instance whose fields this listener reads and updates on every frame.
     */
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$WideImageReaderCallback(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest) {
        this.calibrationTest = efficiencyTripleCalibrationTest;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, wide image available listener");
        Image image = reader.acquireNextImage();
        long timeStamp = image.getTimestamp();
        int imageReaderWidth = reader.getWidth();
        int imageReaderHeight = reader.getHeight();
        // Picks the small size when the large photo size reaches the reader size in either
        // dimension, and the medium size only when the reader exceeds it in both.
        Size outputPreviewSize = CameraConstants.photoSizeLarge.getWidth() >= imageReaderWidth || CameraConstants.photoSizeLarge.getHeight() >= imageReaderHeight ? CameraConstants.photoSizeSmall : CameraConstants.photoSizeMedium;
        int previewWidth = outputPreviewSize.getWidth();
        int previewHeight = outputPreviewSize.getHeight();
        ByteBuffer rawSrc = image.getPlanes()[0].getBuffer();
        int remaining = rawSrc.remaining();
        byte[] rawSrcArray = new byte[remaining];
        rawSrc.get(rawSrcArray, 0, remaining);
        // The image is closed right after its bytes are copied, so the reader can reuse the buffer
        // during the slow native work; everything below uses rawSrcArray.
        image.close();
        byte[] yuvArrayRotation = null;
        if (this.calibrationTest.mbDisplayWideAndTele) {
            byte[] yuvArray = ImageProcessingUtilJNI.raw2yuv(rawSrcArray, imageReaderWidth, imageReaderHeight, 10, this.calibrationTest.mWideBayerPattern, "", 17, "", previewWidth, previewHeight);
            // A planar YUV 4:2:0 frame needs width*height*3/2 bytes, e.g. 640x480 gives 460800.
            yuvArrayRotation = new byte[((previewWidth * previewHeight) * 3) / 2];
            long startTime = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(yuvArrayRotation, yuvArray, previewWidth, previewHeight, 90);
            long endTime = System.nanoTime();
            // The nanosecond difference divided by 1000 gives microseconds.
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, wide YUV420pRotate time cost: " + ((endTime - startTime) / 1000L) + "us");
            long startTime2 = System.currentTimeMillis();
            // Height and width are passed swapped because the 90-degree rotation swaps the frame's
            // dimensions.
            CameraUtil.displayYuvData(this.calibrationTest.mWideRenderer, this.calibrationTest.mWideGlSurfaceView, yuvArrayRotation, previewHeight, previewWidth);
            long endTime2 = System.currentTimeMillis();
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, wide displayYUV420pData time cost: " + (endTime2 - startTime2));
        }
        if (!this.calibrationTest.mWideAeResult.isFinish) {
            // Skips frames older than the last preview timestamp, or frames whose exposure does
            // not yet match the target, so AE only measures frames taken at the requested
            // exposure.
            if (timeStamp < this.calibrationTest.mPreviewFrameTimeStamp || this.calibrationTest.mWidePreviewExposureTime != this.calibrationTest.mWideTargetExposureTime) {
                Logger.error("EfficiencyTripleCalibrationTest", "onImageAvailable, wide ae algo, mPreviewFrameTimeStamp: " + this.calibrationTest.mPreviewFrameTimeStamp + ", WideDumpFrameTimeStamp:" + timeStamp + ", mWidePreviewExposureTime:" + this.calibrationTest.mWidePreviewExposureTime + ", mWideTargetExposureTime:" + this.calibrationTest.mWideTargetExposureTime);
                return;
            }
            // Without the display path, yuvArrayRotation is still null here, so the conversion and
            // rotation are done here instead.
            if (!this.calibrationTest.mbDisplayWideAndTele) {
                byte[] yuvArray2 = ImageProcessingUtilJNI.raw2yuv(rawSrcArray, imageReaderWidth, imageReaderHeight, 10, this.calibrationTest.mWideBayerPattern, "", 17, "", previewWidth, previewHeight);
                yuvArrayRotation = new byte[((previewWidth * previewHeight) * 3) / 2];
                long startTime3 = System.nanoTime();
                ImageProcessingUtilJNI.YUV420pRotateY(yuvArrayRotation, yuvArray2, previewWidth, previewHeight, 90);
                long endTime3 = System.nanoTime();
                Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, wide YUV420pRotate time cost: " + ((endTime3 - startTime3) / 1000L) + "us");
            }
            CameraUtil.dumpPreview(yuvArrayRotation, this.calibrationTest.mWideYuvPath);
            // Measures the rotated frame against the wide AE spec and appends results to
            // mWideAeResult.
            AeAverageGJNI.getAverageG(this.calibrationTest.mWideYuvPath, yuvArrayRotation, this.calibrationTest.mWideAeResult, previewWidth, previewHeight, this.calibrationTest.mWideBayerPattern, this.calibrationTest.mWideAeSpec, 64, 3);
            // The last entries of the DeltaTime and ExposureTime lists are parsed as longs and
            // become the new wide targets.
            this.calibrationTest.mWideTargetDeltaTime = Long.parseLong((String) this.calibrationTest.mWideAeResult.DeltaTime.get(this.calibrationTest.mWideAeResult.DeltaTime.size() - 1));
            this.calibrationTest.mWideTargetExposureTime = Long.parseLong((String) this.calibrationTest.mWideAeResult.ExposureTime.get(this.calibrationTest.mWideAeResult.ExposureTime.size() - 1));
            // Sends all three targets so the next wide frame can be checked against the updated
            // mWideTargetExposureTime.
            this.calibrationTest.setAeExposureTime(this.calibrationTest.mMainTargetExposureTime, this.calibrationTest.mWideTargetExposureTime, this.calibrationTest.mTeleTargetExposureTime);
            return;
        }
        // Capture is only reached once AE is finished.
        if (this.calibrationTest.mbWideShutterButtonClicked) {
            EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest = this.calibrationTest;
            efficiencyTripleCalibrationTest.mWideDelayedFrameNumber = efficiencyTripleCalibrationTest.mWideDelayedFrameNumber + 1;
            // The counter goes up on each frame after the click, so the sixth frame is saved;
            // resetting it and the flag makes the next click start a fresh count.
            if (6 == this.calibrationTest.mWideDelayedFrameNumber) {
                Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, wide mWideDelayedFrameNumber: " + this.calibrationTest.mWideDelayedFrameNumber);
                this.calibrationTest.mbWideShutterButtonClicked = false;
                this.calibrationTest.mWideDelayedFrameNumber = 0;
                String rawFileName = "";
                String bmpFileName = "";
                // Angle 1 maps to wide_1, 2 to wide_0 and 3 to wide_2; any other value leaves both
                // names empty.
                switch (this.calibrationTest.mCaptureAngle) {
                    case 1:
                        rawFileName = "wide_1.raw";
                        bmpFileName = "wide_1.bmp";
                        break;
                    case 2:
                        rawFileName = "wide_0.raw";
                        bmpFileName = "wide_0.bmp";
                        break;
                    case 3:
                        rawFileName = "wide_2.raw";
                        bmpFileName = "wide_2.bmp";
                        break;
                }
                CameraUtil.dumpPreview(rawSrcArray, this.calibrationTest.mSdcardTripleCalibrationMwPath + rawFileName);
                // The BMP conversion uses the wide picture size fields rather than the reader's
                // size.
                ImageProcessingUtilJNI.raw2bmp(rawSrcArray, this.calibrationTest.mWidePicWidth, this.calibrationTest.mWidePicHeight, this.calibrationTest.mWideBayerPattern, 10, this.calibrationTest.mSdcardTripleCalibrationMwPath + bmpFileName, this.calibrationTest.errMsg);
                // One decrement of the shared atomic capture counter for each saved wide capture.
                this.calibrationTest.mCaptureCount.decrementAndGet();
                Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, wide raw end");
            }
        }
    }
}
