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
 * Handles each wide raw frame. The preview is shown only when mbDisplayWideAndTele is set. The
 * frame then feeds one AE step, or a single raw and bmp capture after AE finishes and the shutter
 * flag is set.
 */
class EfficiencyTripleVerificationTest$WideImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final EfficiencyTripleVerificationTest this$0;

    EfficiencyTripleVerificationTest$WideImageReaderCallback(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.this$0 = efficiencyTripleVerificationTest;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, wide image available listener");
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
        int remaining = buffer.remaining();
        byte[] rawBuffer = new byte[remaining];
        buffer.get(rawBuffer, 0, remaining);
        // The image is closed right after its bytes are copied, so rawBuffer is the only source
        // for all later work.
        image.close();
        byte[] yuv420pDataRotate;
        // Without the preview, conversion waits for the AE branch. Dropped and capture frames then
        // skip the conversion cost.
        if (this.this$0.mbDisplayWideAndTele) {
            byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.this$0.mWideBayerPattern, "", 17, "", yuvWidth, yuvHeight);
            // Planar YUV420 takes 1.5 bytes per pixel. For example, 640x480 gives 460800 bytes.
            yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
            long time2 = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData, yuvWidth, yuvHeight, 90);
            long time3 = System.nanoTime();
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, wide YUV420pRotate time cost: " + ((time3 - time2) / 1000) + "us");
            long time4 = System.currentTimeMillis();
            // The frame was rotated 90 degrees, so height and width are swapped.
            CameraUtil.displayYuvData(this.this$0.mWideRenderer, this.this$0.mWideGlSurfaceView, yuv420pDataRotate, yuvHeight, yuvWidth);
            long time5 = System.currentTimeMillis();
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, wide displayYUV420pData time cost: " + (time5 - time4));
        } else {
            yuv420pDataRotate = null;
        }
        if (!this.this$0.mWideAeResult.isFinish) {
            // Frames older than mPreviewFrameTimeStamp, or taken before the target exposure is in
            // effect, are dropped without updating AE.
            if (timestamp < this.this$0.mPreviewFrameTimeStamp || this.this$0.mWidePreviewExposureTime != this.this$0.mWideTargetExposureTime) {
                Logger.error("EfficiencyTripleVerificationTest", "onImageAvailable, wide ae algo, mPreviewFrameTimeStamp: " + this.this$0.mPreviewFrameTimeStamp + ", WideDumpFrameTimeStamp:" + timestamp + ", mWidePreviewExposureTime:" + this.this$0.mWidePreviewExposureTime + ", mWideTargetExposureTime:" + this.this$0.mWideTargetExposureTime);
                return;
            }
            // This fills the buffer left null above, so dumpPreview and getAverageG always get
            // rotated data.
            if (!this.this$0.mbDisplayWideAndTele) {
                byte[] yuv420pData2 = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.this$0.mWideBayerPattern, "", 17, "", yuvWidth, yuvHeight);
                yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
                long time6 = System.nanoTime();
                ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData2, yuvWidth, yuvHeight, 90);
                long time7 = System.nanoTime();
                Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, wide YUV420pRotate time cost: " + ((time7 - time6) / 1000) + "us");
            }
            CameraUtil.dumpPreview(yuv420pDataRotate, this.this$0.mWideYuvPath);
            AeAverageGJNI.getAverageG(this.this$0.mWideYuvPath, yuv420pDataRotate, this.this$0.mWideAeResult, yuvWidth, yuvHeight, this.this$0.mWideBayerPattern, this.this$0.mWideAeSpec, 64, 4);
            // The newest AE step is the last entry of each list. An empty list or a non-numeric
            // entry throws here.
            this.this$0.mWideTargetDeltaTime = Long.parseLong((String) this.this$0.mWideAeResult.DeltaTime.get(this.this$0.mWideAeResult.DeltaTime.size() - 1));
            this.this$0.mWideTargetExposureTime = Long.parseLong((String) this.this$0.mWideAeResult.ExposureTime.get(this.this$0.mWideAeResult.ExposureTime.size() - 1));
            // All three targets are passed, so main and tele keep their current targets.
            this.this$0.setAeExposureTime(this.this$0.mMainTargetExposureTime, this.this$0.mWideTargetExposureTime, this.this$0.mTeleTargetExposureTime);
        } else if (this.this$0.mbWideShutterButtonClicked) {
            // The flag is cleared first, so one click saves one frame. The bmp uses the stored
            // wide picture size.
            this.this$0.mbWideShutterButtonClicked = false;
            CameraUtil.dumpPreview(rawBuffer, this.this$0.mSdcardTripleVerificationPath + "wide.raw");
            this.this$0.mImageProcessingUtilJNI.raw2bmp(rawBuffer, this.this$0.mWidePicWidth, this.this$0.mWidePicHeight, this.this$0.mWideBayerPattern, 10, this.this$0.mSdcardTripleVerificationPath + "wide.bmp", this.this$0.errMsg);
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, wide raw end");
        }
    }
}
