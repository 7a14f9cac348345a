package com.oplus.engineercamera.tripletest;

import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import app.camera.CameraConstants;
import app.util2.CameraUtil;

import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;

import java.nio.ByteBuffer;

import app.log.Logger;

/**
 * Handles each main camera raw frame. It shows a rotated YUV preview, then either runs one AE step
 * or, once AE has finished, saves a single raw and bmp capture if the shutter flag is set.
 */
class EfficiencyTripleVerificationTest$MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$MainImageReaderCallback(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main image available listener");
        Image image = imageReader.acquireNextImage();
        long timestamp = image.getTimestamp();
        int width = imageReader.getWidth();
        int height = imageReader.getHeight();
        Size size = CameraConstants.photoSizeLarge;
        // Uses the medium size when the large size reaches the frame in either dimension, and the
        // small size otherwise.
        if (size.getWidth() >= width || size.getHeight() >= height) {
            size = CameraConstants.photoSizeMedium;
        } else {
            size = CameraConstants.photoSizeSmall;
        }
        int yuvWidth = size.getWidth();
        int yuvHeight = size.getHeight();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] rawBuffer = new byte[buffer.remaining()];
        buffer.get(rawBuffer, 0, rawBuffer.length);
        // The image is closed once its bytes are copied, which frees the reader buffer before the
        // slow conversions. After this point, rawBuffer is the only source.
        image.close();
        byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.verificationTest.mMainBayerPattern, "", 17, "", yuvWidth, yuvHeight);
        // Planar YUV420 takes 1.5 bytes per pixel. For example, 640x480 needs 307200 luma plus
        // 153600 chroma bytes, 460800 in total.
        byte[] yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
        long time2 = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData, yuvWidth, yuvHeight, 90);
        long time3 = System.nanoTime();
        Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main YUV420pRotate time cost: " + ((time3 - time2) / 1000) + "us");
        long time4 = System.currentTimeMillis();
        // The frame was rotated 90 degrees, so height and width are passed in swapped order.
        CameraUtil.displayYuvData(this.verificationTest.mMainRenderer, this.verificationTest.mMainGlSurfaceView, yuv420pDataRotate, yuvHeight, yuvWidth);
        long time5 = System.currentTimeMillis();
        Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main displayYUV420pData time cost: " + (time5 - time4));
        if (!this.verificationTest.mMainAeResult.isFinish) {
            // Frames older than mPreviewFrameTimeStamp, or taken while the preview exposure
            // differs from the target, are dropped. This means AE only measures frames taken at
            // the requested exposure.
            if (timestamp < this.verificationTest.mPreviewFrameTimeStamp || this.verificationTest.mMainPreviewExposureTime != this.verificationTest.mMainTargetExposureTime) {
                Logger.error("EfficiencyTripleVerificationTest", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.verificationTest.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + this.verificationTest.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.verificationTest.mMainTargetExposureTime);
                return;
            }
            CameraUtil.dumpPreview(yuv420pDataRotate, this.verificationTest.mMainYuvPath);
            AeAverageGJNI.getAverageG(this.verificationTest.mMainYuvPath, yuv420pDataRotate, this.verificationTest.mMainAeResult, yuvWidth, yuvHeight, this.verificationTest.mMainBayerPattern, this.verificationTest.mMainAeSpec, 64, 4);
            // The newest AE step is the last entry of each list. An empty list or a non-numeric
            // entry throws here.
            this.verificationTest.mMainTargetDeltaTime = Long.parseLong((String) this.verificationTest.mMainAeResult.DeltaTime.get(this.verificationTest.mMainAeResult.DeltaTime.size() - 1));
            this.verificationTest.mMainTargetExposureTime = Long.parseLong((String) this.verificationTest.mMainAeResult.ExposureTime.get(this.verificationTest.mMainAeResult.ExposureTime.size() - 1));
            // All three targets are passed, so the other cameras keep their current targets.
            this.verificationTest.setAeExposureTime(this.verificationTest.mMainTargetExposureTime, this.verificationTest.mWideTargetExposureTime, this.verificationTest.mTeleTargetExposureTime);
        } else if (this.verificationTest.mbMainShutterButtonClicked) {
            // The flag is cleared before saving, so one click saves one frame. The bmp uses the
            // stored picture size, not the reader size.
            this.verificationTest.mbMainShutterButtonClicked = false;
            CameraUtil.dumpPreview(rawBuffer, this.verificationTest.mSdcardTripleVerificationPath + "main.raw");
            this.verificationTest.mImageProcessingUtilJNI.raw2bmp(rawBuffer, this.verificationTest.mMainPicWidth, this.verificationTest.mMainPicHeight, this.verificationTest.mMainBayerPattern, 10, this.verificationTest.mSdcardTripleVerificationPath + "main.bmp", this.verificationTest.errMsg);
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main raw end");
        }
    }
}
