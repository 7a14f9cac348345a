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
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$MainImageReaderCallback(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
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
        byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.this$0.mMainBayerPattern, "", 17, "", yuvWidth, yuvHeight);
        // Planar YUV420 takes 1.5 bytes per pixel. For example, 640x480 needs 307200 luma plus
        // 153600 chroma bytes, 460800 in total.
        byte[] yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
        long time2 = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData, yuvWidth, yuvHeight, 90);
        long time3 = System.nanoTime();
        Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main YUV420pRotate time cost: " + ((time3 - time2) / 1000) + "us");
        long time4 = System.currentTimeMillis();
        // The frame was rotated 90 degrees, so height and width are passed in swapped order.
        CameraUtil.displayYuvData(this.this$0.mMainRenderer, this.this$0.mMainGlSurfaceView, yuv420pDataRotate, yuvHeight, yuvWidth);
        long time5 = System.currentTimeMillis();
        Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main displayYUV420pData time cost: " + (time5 - time4));
        if (!this.this$0.mMainAeResult.isFinish) {
            // Frames older than mPreviewFrameTimeStamp, or taken while the preview exposure
            // differs from the target, are dropped. This means AE only measures frames taken at
            // the requested exposure.
            if (timestamp < this.this$0.mPreviewFrameTimeStamp || this.this$0.mMainPreviewExposureTime != this.this$0.mMainTargetExposureTime) {
                Logger.error("EfficiencyTripleVerificationTest", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.this$0.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + this.this$0.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.this$0.mMainTargetExposureTime);
                return;
            }
            CameraUtil.dumpPreview(yuv420pDataRotate, this.this$0.mMainYuvPath);
            AeAverageGJNI.getAverageG(this.this$0.mMainYuvPath, yuv420pDataRotate, this.this$0.mMainAeResult, yuvWidth, yuvHeight, this.this$0.mMainBayerPattern, this.this$0.mMainAeSpec, 64, 4);
            // The newest AE step is the last entry of each list. An empty list or a non-numeric
            // entry throws here.
            this.this$0.mMainTargetDeltaTime = Long.parseLong((String) this.this$0.mMainAeResult.DeltaTime.get(this.this$0.mMainAeResult.DeltaTime.size() - 1));
            this.this$0.mMainTargetExposureTime = Long.parseLong((String) this.this$0.mMainAeResult.ExposureTime.get(this.this$0.mMainAeResult.ExposureTime.size() - 1));
            // All three targets are passed, so the other cameras keep their current targets.
            this.this$0.setAeExposureTime(this.this$0.mMainTargetExposureTime, this.this$0.mWideTargetExposureTime, this.this$0.mTeleTargetExposureTime);
        } else if (this.this$0.mbMainShutterButtonClicked) {
            // The flag is cleared before saving, so one click saves one frame. The bmp uses the
            // stored picture size, not the reader size.
            this.this$0.mbMainShutterButtonClicked = false;
            CameraUtil.dumpPreview(rawBuffer, this.this$0.mSdcardTripleVerificationPath + "main.raw");
            this.this$0.mImageProcessingUtilJNI.raw2bmp(rawBuffer, this.this$0.mMainPicWidth, this.this$0.mMainPicHeight, this.this$0.mMainBayerPattern, 10, this.this$0.mSdcardTripleVerificationPath + "main.bmp", this.this$0.errMsg);
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main raw end");
        }
    }
}
