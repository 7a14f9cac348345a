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
 * Handles each tele raw frame. The preview is shown only when mbDisplayWideAndTele is set. The
 * frame then feeds one AE step, or a single raw and bmp capture after AE finishes and the shutter
 * flag is set.
 */
class EfficiencyTripleVerificationTest$TeleImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final EfficiencyTripleVerificationTest verificationTest;

    EfficiencyTripleVerificationTest$TeleImageReaderCallback(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
        this.verificationTest = efficiencyTripleVerificationTest;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele image available listener");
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
        if (this.verificationTest.mbDisplayWideAndTele) {
            byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.verificationTest.mTeleBayerPattern, "", 17, "", yuvWidth, yuvHeight);
            // Planar YUV420 takes 1.5 bytes per pixel. For example, 640x480 gives 460800 bytes.
            yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
            long time2 = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData, yuvWidth, yuvHeight, 90);
            long time3 = System.nanoTime();
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele YUV420pRotate time cost: " + ((time3 - time2) / 1000) + "us");
            long time4 = System.currentTimeMillis();
            // The frame was rotated 90 degrees, so height and width are swapped.
            CameraUtil.displayYuvData(this.verificationTest.mTeleRenderer, this.verificationTest.mTeleGlSurfaceView, yuv420pDataRotate, yuvHeight, yuvWidth);
            long time5 = System.currentTimeMillis();
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele displayYUV420pData time cost: " + (time5 - time4));
        } else {
            yuv420pDataRotate = null;
        }
        if (!this.verificationTest.mTeleAeResult.isFinish) {
            // Frames older than mPreviewFrameTimeStamp, or taken before the target exposure is in
            // effect, are dropped without updating AE.
            if (timestamp < this.verificationTest.mPreviewFrameTimeStamp || this.verificationTest.mTelePreviewExposureTime != this.verificationTest.mTeleTargetExposureTime) {
                Logger.error("EfficiencyTripleVerificationTest", "onImageAvailable, tele ae algo, mPreviewFrameTimeStamp: " + this.verificationTest.mPreviewFrameTimeStamp + ", TeleDumpFrameTimeStamp: " + timestamp + ", mTelePreviewExposureTime: " + this.verificationTest.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.verificationTest.mTeleTargetExposureTime);
                return;
            }
            // This fills the buffer left null above, so dumpPreview and getAverageG always get
            // rotated data.
            if (!this.verificationTest.mbDisplayWideAndTele) {
                byte[] yuv420pData2 = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.verificationTest.mTeleBayerPattern, "", 17, "", yuvWidth, yuvHeight);
                yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
                long time6 = System.nanoTime();
                ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData2, yuvWidth, yuvHeight, 90);
                long time7 = System.nanoTime();
                Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele YUV420pRotate time cost: " + ((time7 - time6) / 1000) + "us");
            }
            CameraUtil.dumpPreview(yuv420pDataRotate, this.verificationTest.mTeleYuvPath);
            AeAverageGJNI.getAverageG(this.verificationTest.mTeleYuvPath, yuv420pDataRotate, this.verificationTest.mTeleAeResult, yuvWidth, yuvHeight, this.verificationTest.mTeleBayerPattern, this.verificationTest.mTeleAeSpec, 64, 4);
            // The newest AE step is the last entry of each list. An empty list or a non-numeric
            // entry throws here.
            this.verificationTest.mTeleTargetDeltaTime = Long.parseLong((String) this.verificationTest.mTeleAeResult.DeltaTime.get(this.verificationTest.mTeleAeResult.DeltaTime.size() - 1));
            this.verificationTest.mTeleTargetExposureTime = Long.parseLong((String) this.verificationTest.mTeleAeResult.ExposureTime.get(this.verificationTest.mTeleAeResult.ExposureTime.size() - 1));
            // All three targets are passed, so main and wide keep their current targets.
            this.verificationTest.setAeExposureTime(this.verificationTest.mMainTargetExposureTime, this.verificationTest.mWideTargetExposureTime, this.verificationTest.mTeleTargetExposureTime);
        } else if (this.verificationTest.mbTeleShutterButtonClicked) {
            // The flag is cleared first, so one click saves one frame. The bmp uses the stored
            // tele picture size.
            this.verificationTest.mbTeleShutterButtonClicked = false;
            CameraUtil.dumpPreview(rawBuffer, this.verificationTest.mSdcardTripleVerificationPath + "tele.raw");
            this.verificationTest.mImageProcessingUtilJNI.raw2bmp(rawBuffer, this.verificationTest.mTelePicWidth, this.verificationTest.mTelePicHeight, this.verificationTest.mTeleBayerPattern, 10, this.verificationTest.mSdcardTripleVerificationPath + "tele.bmp", this.verificationTest.errMsg);
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele raw end");
        }
    }
}
