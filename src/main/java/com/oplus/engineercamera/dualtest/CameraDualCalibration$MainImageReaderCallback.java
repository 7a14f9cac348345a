package com.oplus.engineercamera.dualtest;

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

/**
 * Handles main camera frames. Each raw frame is converted to YUV, rotated and shown. Until main AE
 * finishes, frames feed the AE algorithm. Afterwards a shutter press saves the tenth following
 * frame as the picture for the chosen angle.
 */
class CameraDualCalibration$MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final CameraDualCalibration dualCalibration;

    CameraDualCalibration$MainImageReaderCallback(CameraDualCalibration calibration) {
        this.dualCalibration = calibration;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info("CameraDualCalibration", "onImageAvailable, main image available listener");
        Image image = reader.acquireNextImage();
        long timestamp = image.getTimestamp();
        int srcPhotoWidth = reader.getWidth();
        int srcPhotoHeight = reader.getHeight();
        Size yuvSize = CameraConstants.photoSizeLarge;
        // The medium size is used only when the reader exceeds the large size in both width and
        // height. Otherwise the small size is used.
        if (yuvSize.getWidth() < srcPhotoWidth && yuvSize.getHeight() < srcPhotoHeight) {
            yuvSize = CameraConstants.photoSizeMedium;
        } else {
            yuvSize = CameraConstants.photoSizeSmall;
        }

        int yWidth = yuvSize.getWidth();
        int yHeight = yuvSize.getHeight();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // The pixels are copied out before image.close() so the image goes back to the reader. The
        // copy stays in use for raw2yuv and for the picture save below.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data, 0, data.length);
        image.close();
        byte[] src = ImageProcessingUtilJNI.raw2yuv(data, srcPhotoWidth, srcPhotoHeight, 10, this.dualCalibration.mMainBayerPattern, "", 17, "", yWidth, yHeight);
        // YUV420 takes 1.5 bytes per pixel, so 640x480 needs 640*480*3/2 = 460800 bytes.
        byte[] dst = new byte[yWidth * yHeight * 3 / 2];
        long startTimeRotate = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(dst, src, yWidth, yHeight, 90);
        long costTimeRotate = System.nanoTime() - startTimeRotate;
        Logger.info("CameraDualCalibration", "onImageAvailable, main YUV420pRotate time cost: " + costTimeRotate / 1000L + "us");
        long displayYUV420pDataStart = System.currentTimeMillis();
        // Width and height are passed swapped because the 90 degree rotation turned the frame on
        // its side.
        CameraUtil.displayYuvData(this.dualCalibration.mMainRenderer, this.dualCalibration.mMainGlSurfaceView, dst, yHeight, yWidth);
        Logger.info("CameraDualCalibration", "onImageAvailable, main displayYUV420pData time cost: " + (System.currentTimeMillis() - displayYUV420pDataStart));
        String path;
        String tempString;
        if (!this.dualCalibration.mMainAeResult.isFinish) {
            // Only run the AE algorithm on frames taken with the target exposure time
            if (timestamp >= this.dualCalibration.mPreviewFrameTimeStamp && this.dualCalibration.mMainPreviewExposureTime == this.dualCalibration.mMainTargetExposureTime) {
                CameraUtil.dumpPreview(dst, this.dualCalibration.mMainYuvPath);
                AeAverageGJNI.getAverageG(this.dualCalibration.mMainYuvPath, dst, this.dualCalibration.mMainAeResult, yWidth, yHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mMainAeSpec, 64, 3);
                // The last entries of DeltaTime and ExposureTime are the newest, so both lists
                // must be non-empty here. The new main target is sent together with the sub's
                // current target.
                this.dualCalibration.mMainTargetDeltaTime = Long.parseLong((String)this.dualCalibration.mMainAeResult.DeltaTime.get(this.dualCalibration.mMainAeResult.DeltaTime.size() - 1));
                this.dualCalibration.mMainTargetExposureTime = Long.parseLong((String)this.dualCalibration.mMainAeResult.ExposureTime.get(this.dualCalibration.mMainAeResult.ExposureTime.size() - 1));
                this.dualCalibration.setAeExposureTime(this.dualCalibration.mMainTargetExposureTime, this.dualCalibration.mSubTargetExposureTime);
            } else {
                Logger.error("CameraDualCalibration", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.dualCalibration.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + this.dualCalibration.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.dualCalibration.mMainTargetExposureTime);
            }
        } else if (this.dualCalibration.mbMainShutterButtonClicked) {
            // Save the picture on the tenth frame after the shutter was pressed
            this.dualCalibration.mMainDelayedFrameNumber++;
            // The counter is reset to 0 and the shutter flag is cleared, so the next press starts
            // a fresh count.
            if (10 == this.dualCalibration.mMainDelayedFrameNumber) {
                Logger.info("CameraDualCalibration", "onImageAvailable, mMainDelayedFrameNumber: " + this.dualCalibration.mMainDelayedFrameNumber);
                this.dualCalibration.onCaptureDone();
                this.dualCalibration.mbMainShutterButtonClicked = false;
                this.dualCalibration.mMainDelayedFrameNumber = 0;
                String rawName = "";
                path = "";
                // Angles 1, 2 and 3 map to the -20, 0 and 20 file names. Any other value leaves
                // both names empty.
                switch(this.dualCalibration.mCaptureAngle) {
                    case 1:
                        path = "RGB_-20.bmp";
                        rawName = "RGB_-20.raw";
                        break;
                    case 2:
                        path = "RGB_0.bmp";
                        rawName = "RGB_0.raw";
                        break;
                    case 3:
                        path = "RGB_20.bmp";
                        rawName = "RGB_20.raw";
                }

                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent("/sdcard/dual_calibration/", rawName, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, path);
                    CameraUtil.dumpPreview(data, "/sdcard/dual_calibration/test_" + rawName);
                } else if (this.dualCalibration.mbNewCalibAlgo) {
                    // A bitmap file is written only when raw saving is on. The returned bitmap
                    // fills the calibration input slot for the current angle.
                    if (this.dualCalibration.mbSaveRawSupport) {
                        tempString = "/sdcard/dual_calibration/" + path;
                    } else {
                        tempString = null;
                    }

                    switch(this.dualCalibration.mCaptureAngle) {
                        case 1:
                            this.dualCalibration.mCalibParaInput.mMainPicNegative20 = ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, tempString, this.dualCalibration.errMsg);
                            break;
                        case 2:
                            this.dualCalibration.mCalibParaInput.mMainPic0 = ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, tempString, this.dualCalibration.errMsg);
                            break;
                        case 3:
                            this.dualCalibration.mCalibParaInput.mMainPicPositive20 = ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, tempString, this.dualCalibration.errMsg);
                    }
                } else {
                    CameraUtil.dumpPreview(data, "/sdcard/dual_calibration/" + rawName);
                    ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, "/sdcard/dual_calibration/" + path, this.dualCalibration.errMsg);
                }

                this.dualCalibration.mMainCaptureDone = 1;
                // sCaptureDone is set here only if the sub capture had already finished.
                if (this.dualCalibration.mSubCaptureDone == 1) {
                    CameraDualCalibration.sCaptureDone = 1;
                }
            }
        }

    }
}
