/*
 * Handles each frame from the main camera's image reader: copies the raw plane, shrinks it to YUV,
 * rotates and displays it, then either runs one auto-exposure step or saves a capture. Until
 * mMainAeResult.isFinish is set, accepted frames produce a new main target exposure that
 * setAeExposureTime receives together with the wide and tele targets. After that, a raised
 * mbMainShutterButtonClicked makes the next frame save its raw data and either report it or
 * convert it to BMP.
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

    class CameraTripleVerification$MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
    final CameraTripleVerification verification;
    CameraTripleVerification$MainImageReaderCallback(CameraTripleVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        byte[] raw;
        Logger.debug("CameraTripleVerification", "onImageAvailable, main image available listener");
        Image image = reader.acquireNextImage();
        long mainDumpFrameTimeStamp = image.getTimestamp();
        int width = reader.getWidth();
        int height = reader.getHeight();
        Size selected;
        // Both reader dimensions must exceed photoSizeLarge to pick photoSizeMedium; a reader
        // larger only in width, or equal in either dimension, gets photoSizeSmall.
        if (CameraConstants.photoSizeLarge.getWidth() < width && CameraConstants.photoSizeLarge.getHeight() < height) {
            selected = CameraConstants.photoSizeMedium;
        } else {
            selected = CameraConstants.photoSizeSmall;
        }

        int outw = selected.getWidth();
        int outh = selected.getHeight();
        ByteBuffer readbuf = image.getPlanes()[0].getBuffer();
        // The plane is copied into a heap array before image.close(), because an Image's buffers
        // can't be read after closing; closing early also frees the reader slot for the next
        // frame.
        raw = new byte[readbuf.remaining()];
        readbuf.get(raw, 0, raw.length);
        image.close();
        byte[] yuv = ImageProcessingUtilJNI.raw2yuv(raw, width, height, 10, this.verification.mMainBayerPattern, "", 17, "", outw, outh);
        // Rotation output needs outw*outh*3/2 bytes, a full Y plane plus two quarter-size chroma
        // planes; at 640x480 that is 460800 bytes.
        byte[] yuv_rotate = new byte[(outw * outh * 3) / 2];
        long ts = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(yuv_rotate, yuv, outw, outh, 90);
        Logger.debug("CameraTripleVerification", "onImageAvailable, main YUV420pRotate time cost: " + ((System.nanoTime() - ts) / 1000) + "us");
        ts = System.currentTimeMillis();
        // The 90-degree rotation swaps the dimensions, so the picture shown is outh wide and outw
        // tall.
        CameraUtil.displayYuvData(this.verification.mMainRenderer, this.verification.mMainGlSurfaceView, yuv_rotate, outh, outw);
        Logger.debug("CameraTripleVerification", "onImageAvailable, main displayYUV420pData time cost: " + (System.currentTimeMillis() - ts));
        if (!this.verification.mMainAeResult.isFinish) {
            // Frames older than the latest preview timestamp, or taken while the preview exposure
            // hasn't reached the target, are dropped so each measurement uses the current target;
            // the frame is still displayed.
            if (mainDumpFrameTimeStamp < this.verification.mPreviewFrameTimeStamp || this.verification.mMainPreviewExposureTime != this.verification.mMainTargetExposureTime) {
                Logger.error("CameraTripleVerification", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.verification.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + mainDumpFrameTimeStamp + ", mMainPreviewExposureTime:" + this.verification.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.verification.mMainTargetExposureTime);
                return;
            }
            CameraUtil.dumpPreview(yuv_rotate, this.verification.mMainYuvPath);
            AeAverageGJNI.getAverageG(this.verification.mMainYuvPath, yuv_rotate, this.verification.mMainAeResult, outw, outh, this.verification.mMainBayerPattern, this.verification.mMainAeSpec, 64, 4);
            // The last entry of each result list becomes the next target; Long.parseLong throws
            // NumberFormatException on a non-numeric entry.
            this.verification.mMainTargetDeltaTime = Long.parseLong((String) this.verification.mMainAeResult.DeltaTime.get(this.verification.mMainAeResult.DeltaTime.size() - 1));
            this.verification.mMainTargetExposureTime = Long.parseLong((String) this.verification.mMainAeResult.ExposureTime.get(this.verification.mMainAeResult.ExposureTime.size() - 1));
            // A changed target makes later frames fail the check above until
            // mMainPreviewExposureTime equals it again.
            this.verification.setAeExposureTime(this.verification.mMainTargetExposureTime, this.verification.mWideTargetExposureTime, this.verification.mTeleTargetExposureTime);
        } else if (this.verification.mbMainShutterButtonClicked) {
            // Clearing the flag before saving means one click saves one frame.
            this.verification.mbMainShutterButtonClicked = false;
            String fileName = "";
            String bmpFileName = "";
            // Camera type 8 uses the mw_ file names and 11 the mt_ names.
            if (8 == this.verification.mCameraType) {
                fileName = "mw_main.raw";
                bmpFileName = "mw_main.bmp";
            } else if (11 == this.verification.mCameraType) {
                fileName = "mt_main.raw";
                bmpFileName = "mt_main.bmp";
            }

            CameraUtil.dumpPreview(raw, "/sdcard/triple_verification/" + fileName);
            // In androidTest mode the raw file is only announced through notifyEvent with the BMP
            // name; otherwise raw2bmp converts it here at the main picture size, passing mErrMsg.
            if (EngineerCameraTest.androidTest) {
                EngineerCameraTest.notifyEvent("/sdcard/triple_verification/", fileName, this.verification.mMainPicWidth, this.verification.mMainPicHeight, bmpFileName);
                Logger.debug("CameraTripleVerification", "onImageAvailable, use the raw of produce line instead");
            } else {
                ImageProcessingUtilJNI.raw2bmp(raw, this.verification.mMainPicWidth, this.verification.mMainPicHeight, this.verification.mMainBayerPattern, 10, "/sdcard/triple_verification/" + bmpFileName, this.verification.mErrMsg);
            }

            Logger.debug("CameraTripleVerification", "onImageAvailable, main raw end");
        }

    }
}
