/*
 * Handles each frame from the wide distortion camera's image reader: copies the raw plane,
 * converts it to a reduced YUV picture, rotates and shows it on the wide distortion surface. While
 * mWideAeResult isn't finished, accepted frames run an auto-exposure step that updates
 * mWideTargetExposureTime, the same state the sub callback's wide branch uses. Afterwards
 * mbWideDistortionShutterButtonClicked makes the next frame save wide_distortion raw data and
 * either report it or convert it to BMP.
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
import app.util2.EngineerCameraTest;

import app.log.Logger;

    class CameraTripleVerification$WideDistortionImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final CameraTripleVerification verification;
    CameraTripleVerification$WideDistortionImageReaderCallback(CameraTripleVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        byte[] raw;
        Logger.debug("CameraTripleVerification", "onImageAvailable, wide image available listener");
        Image image = reader.acquireNextImage();
        long wideDumpFrameTimeStamp = image.getTimestamp();
        int width = reader.getWidth();
        int height = reader.getHeight();
        Size selected;
        // photoSizeMedium requires the reader to exceed photoSizeLarge in both dimensions;
        // otherwise photoSizeSmall is used.
        if (CameraConstants.photoSizeLarge.getWidth() < width && CameraConstants.photoSizeLarge.getHeight() < height) {
            selected = CameraConstants.photoSizeMedium;
        } else {
            selected = CameraConstants.photoSizeSmall;
        }

        int outw = selected.getWidth();
        int outh = selected.getHeight();
        ByteBuffer readbuf = image.getPlanes()[0].getBuffer();
        // Copying out before image.close() keeps the pixels usable after the Image's buffers are
        // released and frees the reader for the next frame.
        raw = new byte[readbuf.remaining()];
        readbuf.get(raw, 0, raw.length);
        image.close();
        byte[] yuv = ImageProcessingUtilJNI.raw2yuv(raw, width, height, 10, this.verification.mWideDistortionBayerPattern, "", 17, "", outw, outh);
        // Holds planar YUV 4:2:0 at 1.5 bytes per pixel, for example 460800 bytes at 640x480.
        byte[] yuv_rotate = new byte[(outw * outh * 3) / 2];
        long ts = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(yuv_rotate, yuv, outw, outh, 90);
        Logger.debug("CameraTripleVerification", "onImageAvailable, wide YUV420pRotate time cost: " + ((System.nanoTime() - ts) / 1000) + "us");
        ts = System.currentTimeMillis();
        // Rotated by 90 degrees, the picture is outh wide and outw tall, hence the swapped size
        // arguments.
        CameraUtil.displayYuvData(this.verification.mWideDistortionRenderer, this.verification.mWideDistortionGlSurfaceView, yuv_rotate, outh, outw);
        Logger.debug("CameraTripleVerification", "onImageAvailable, wide displayYUV420pData time cost: " + (System.currentTimeMillis() - ts));
        if (!this.verification.mWideAeResult.isFinish) {
            // Measurement waits for a frame newer than mPreviewFrameTimeStamp taken at the target
            // wide exposure; earlier frames return after being displayed.
            if (wideDumpFrameTimeStamp < this.verification.mPreviewFrameTimeStamp || this.verification.mWidePreviewExposureTime != this.verification.mWideTargetExposureTime) {
                Logger.error("CameraTripleVerification", "onImageAvailable, wide ae algo, mPreviewFrameTimeStamp: " + this.verification.mPreviewFrameTimeStamp + ", subDumpFrameTimeStamp:" + wideDumpFrameTimeStamp + ", mWidePreviewExposureTime:" + this.verification.mWidePreviewExposureTime + ", mWideTargetExposureTime:" + this.verification.mWideTargetExposureTime);
                return;
            }
            CameraUtil.dumpPreview(yuv_rotate, this.verification.mWideYuvPath);
            AeAverageGJNI.getAverageG(this.verification.mWideYuvPath, yuv_rotate, this.verification.mWideAeResult, outw, outh, this.verification.mWideDistortionBayerPattern, this.verification.mWideAeSpec, 64, 4);
            // The last list entries become the new wide targets and are then pushed with the main
            // and tele targets through setAeExposureTime.
            this.verification.mWideTargetDeltaTime = Long.parseLong((String) this.verification.mWideAeResult.DeltaTime.get(this.verification.mWideAeResult.DeltaTime.size() - 1));
            this.verification.mWideTargetExposureTime = Long.parseLong((String) this.verification.mWideAeResult.ExposureTime.get(this.verification.mWideAeResult.ExposureTime.size() - 1));
            this.verification.setAeExposureTime(this.verification.mMainTargetExposureTime, this.verification.mWideTargetExposureTime, this.verification.mTeleTargetExposureTime);
        } else if (this.verification.mbWideDistortionShutterButtonClicked) {
            // Cleared before the save so each click stores exactly one frame.
            this.verification.mbWideDistortionShutterButtonClicked = false;
            CameraUtil.dumpPreview(raw, "/sdcard/triple_verification/wide_distortion.raw");
            // In androidTest mode the raw file is only announced through notifyEvent; otherwise
            // raw2bmp converts it at the wide distortion picture size.
            if (EngineerCameraTest.androidTest) {
                EngineerCameraTest.notifyEvent("/sdcard/triple_verification/", "wide_distortion.raw", this.verification.mWideDistortionPicWidth, this.verification.mWideDistortionPicHeight, "wide_distortion.bmp");
                Logger.debug("CameraTripleVerification", "onImageAvailable, use the raw of produce line instead");
            } else {
                ImageProcessingUtilJNI.raw2bmp(raw, this.verification.mWideDistortionPicWidth, this.verification.mWideDistortionPicHeight, this.verification.mWideDistortionBayerPattern, 10, "/sdcard/triple_verification/wide_distortion.bmp", this.verification.mErrMsg);
            }

            Logger.debug("CameraTripleVerification", "onImageAvailable, wide raw end");
        }

    }
}
