/*
 * Handles each frame from the tele camera's image reader, reading raw data from a single plane.
 * Based on state shared with the calibration test, it can show the frame as a rotated YUV preview,
 * feed it to auto-exposure until the AE result reports finished, or, after a capture button arms
 * it, wait several frames and write the raw data plus a BMP for the current capture angle. AE
 * pushes new targets through setAeExposureTime, and the capture buttons require preview and target
 * exposures to match. Each save decrements mCaptureCount, which the calculation button checks
 * first.
 */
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

class EfficiencyTripleCalibrationTest$TeleImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$TeleImageReaderCallback(EfficiencyTripleCalibrationTest test) {
        this.calibrationTest = test;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, tele image available listener");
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
        // Only plane 0 is copied; having a copy lets the image be closed at once, so the reader
        // gets its buffer back before the slow conversion runs.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        int remaining = buffer.remaining();
        byte[] rawData = new byte[remaining];
        buffer.get(rawData, 0, remaining);
        image.close();
        byte[] rotatedYuv;
        if(this.calibrationTest.mbDisplayWideAndTele) {
            byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(rawData, rawWidth, rawHeight, 10, this.calibrationTest.mTeleBayerPattern, "", 17, "", previewWidth, previewHeight);
            // YUV420 needs 1.5 bytes per pixel, a full Y plane plus two quarter-size chroma
            // planes; e.g. 640x480 gives 460800 bytes.
            rotatedYuv = new byte[previewWidth * previewHeight * 3 / 2];
            long startTime = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(rotatedYuv, yuvData, previewWidth, previewHeight, 90);
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, tele YUV420pRotate time cost: " + (System.nanoTime() - startTime) / 1000 + "us");
            startTime = System.currentTimeMillis();
            // Height and width are passed swapped because the 90 degree rotation turns the frame
            // on its side.
            CameraUtil.displayYuvData(this.calibrationTest.mTeleRenderer, this.calibrationTest.mTeleGlSurfaceView, rotatedYuv, previewHeight, previewWidth);
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, tele displayYUV420pData time cost: " + (System.currentTimeMillis() - startTime));
        }
        else {
            rotatedYuv = null;
        }

        if(!this.calibrationTest.mTeleAeResult.isFinish) {
            // Frames older than the preview timestamp, or taken before the tele exposure reached
            // its target, are skipped, so AE only measures frames at the exposure it asked for.
            if((timestamp < this.calibrationTest.mPreviewFrameTimeStamp) || (this.calibrationTest.mTelePreviewExposureTime != this.calibrationTest.mTeleTargetExposureTime)) {
                Logger.error("EfficiencyTripleCalibrationTest", "onImageAvailable, tele ae algo, mPreviewFrameTimeStamp: " + this.calibrationTest.mPreviewFrameTimeStamp + ", TeleDumpFrameTimeStamp: " + timestamp + ", mTelePreviewExposureTime: " + this.calibrationTest.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.calibrationTest.mTeleTargetExposureTime);
                return;
            }

            // The YUV frame was not converted for display, so convert it for the AE algorithm
            if(!this.calibrationTest.mbDisplayWideAndTele) {
                byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(rawData, rawWidth, rawHeight, 10, this.calibrationTest.mTeleBayerPattern, "", 17, "", previewWidth, previewHeight);
                rotatedYuv = new byte[previewWidth * previewHeight * 3 / 2];
                long rotateStartTime = System.nanoTime();
                ImageProcessingUtilJNI.YUV420pRotateY(rotatedYuv, yuvData, previewWidth, previewHeight, 90);
                Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, tele YUV420pRotate time cost: " + (System.nanoTime() - rotateStartTime) / 1000 + "us");
            }

            // The YUV is written to mTeleYuvPath before the AE call, which is given that same
            // path.
            CameraUtil.dumpPreview(rotatedYuv, this.calibrationTest.mTeleYuvPath);
            AeAverageGJNI.getAverageG(this.calibrationTest.mTeleYuvPath, rotatedYuv, this.calibrationTest.mTeleAeResult, previewWidth, previewHeight, this.calibrationTest.mTeleBayerPattern, this.calibrationTest.mTeleAeSpec, 64, 3);
            // The last entry of each result list is taken as the newest value and parsed from its
            // string form; an empty list would make get throw.
            this.calibrationTest.mTeleTargetDeltaTime = Long.parseLong(((String)this.calibrationTest.mTeleAeResult.DeltaTime.get(this.calibrationTest.mTeleAeResult.DeltaTime.size() - 1)));
            this.calibrationTest.mTeleTargetExposureTime = Long.parseLong(((String)this.calibrationTest.mTeleAeResult.ExposureTime.get(this.calibrationTest.mTeleAeResult.ExposureTime.size() - 1)));
            // All three targets are sent together; the tele preview exposure must catch up before
            // the next frame passes the check above.
            this.calibrationTest.setAeExposureTime(this.calibrationTest.mMainTargetExposureTime, this.calibrationTest.mWideTargetExposureTime, this.calibrationTest.mTeleTargetExposureTime);
            // A frame used for AE is never also counted as a capture.
            return;
        }

        // Captures only happen after AE has finished and a capture button has set this flag.
        if(!this.calibrationTest.mbTeleShutterButtonClicked) {
            return;
        }

        // Save the frame only after a few frames have passed since the shutter click
        this.calibrationTest.mTeleDelayedFrameNumber++;
        // The counter is reset to 0 only on the sixth frame, so frames 1 to 5 after the click are
        // dropped and the sixth is saved.
        if(6 != this.calibrationTest.mTeleDelayedFrameNumber) {
            return;
        }

        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, tele mTeleDelayedFrameNumber: " + this.calibrationTest.mTeleDelayedFrameNumber);
        this.calibrationTest.mbTeleShutterButtonClicked = false;
        this.calibrationTest.mTeleDelayedFrameNumber = 0;
        String rawName = "";
        String bmpName;
        // Angle 2 maps to suffix 0, angle 1 to suffix 1 and angle 3 to suffix 2.
        switch(this.calibrationTest.mCaptureAngle) {
            case 1: {
                rawName = "tele_1.raw";
                bmpName = "tele_1.bmp";
                break;
            }
            case 2: {
                rawName = "tele_0.raw";
                bmpName = "tele_0.bmp";
                break;
            }
            case 3: {
                rawName = "tele_2.raw";
                bmpName = "tele_2.bmp";
                break;
            }
            default: {
                bmpName = rawName;
                break;
            }
        }

        CameraUtil.dumpPreview(rawData, this.calibrationTest.mSdcardTripleCalibrationMtPath + rawName);
        // The BMP conversion uses the configured tele picture size rather than the reader's width
        // and height.
        ImageProcessingUtilJNI.raw2bmp(rawData, this.calibrationTest.mTelePicWidth, this.calibrationTest.mTelePicHeight, this.calibrationTest.mTeleBayerPattern, 10, this.calibrationTest.mSdcardTripleCalibrationMtPath + bmpName, this.calibrationTest.errMsg);
        // Each saved tele frame lowers the pending count by one; the calculation button waits for
        // it to reach zero.
        this.calibrationTest.mCaptureCount.decrementAndGet();
        Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, tele raw end");
    }
}
