/*
 * Handles each frame from the sub camera's image reader, which serves the wide or the tele role
 * depending on mCameraType. Every frame is copied out of the Image, converted to a reduced YUV
 * picture, rotated 90 degrees and shown on the sub surface. Then type 8 drives the wide exposure
 * loop and saves mw_wide captures, type 11 drives the tele loop and saves mt_tele captures, and
 * any other type stops after display. Within a role, frames feed auto-exposure until its result
 * reports isFinish; afterwards mbSubShutterButtonClicked requests a single raw save.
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

    class CameraTripleVerification$SubImageReaderCallback implements ImageReader.OnImageAvailableListener {
        final CameraTripleVerification verification;

        CameraTripleVerification$SubImageReaderCallback(CameraTripleVerification verification) {
            this.verification = verification;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image;
            Logger.debug("CameraTripleVerification", "onImageAvailable, sub image available listener");
            image = reader.acquireNextImage();
            long subDumpFrameTimeStamp = image.getTimestamp();
            int width = reader.getWidth();
            int height = reader.getHeight();
            Size selected;
            // photoSizeMedium is chosen only when the reader is larger than photoSizeLarge in both
            // width and height; any other reader falls back to photoSizeSmall.
            if (CameraConstants.photoSizeLarge.getWidth() < width && CameraConstants.photoSizeLarge.getHeight() < height) {
                selected = CameraConstants.photoSizeMedium;
            } else {
                selected = CameraConstants.photoSizeSmall;
            }

            int outw = selected.getWidth();
            int outh = selected.getHeight();
            ByteBuffer readbuf = image.getPlanes()[0].getBuffer();
            // The raw bytes are copied before the Image is closed, since its buffers become
            // unreadable after close; the copy also serves the later raw dump and BMP conversion.
            byte[] raw = new byte[readbuf.remaining()];
            readbuf.get(raw, 0, raw.length);
            image.close();
            byte[] yuv = ImageProcessingUtilJNI.raw2yuv(raw, width, height, 10, this.verification.mSubBayerPattern, "", 17, "", outw, outh);
            // Sized for planar YUV 4:2:0 at 1.5 bytes per pixel, e.g. 1280x720 needs 1382400
            // bytes.
            byte[] yuv_rotate = new byte[(outw * outh * 3) / 2];
            long ts = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(yuv_rotate, yuv, outw, outh, 90);
            Logger.debug("CameraTripleVerification", "onImageAvailable, sub YUV420pRotate time cost: " + ((System.nanoTime() - ts) / 1000) + "us");
            ts = System.currentTimeMillis();
            // Height and width are passed swapped because the rotated picture is outh wide.
            CameraUtil.displayYuvData(this.verification.mSubRenderer, this.verification.mSubGlSurfaceView, yuv_rotate, outh, outw);
            Logger.debug("CameraTripleVerification", "onImageAvailable, sub displayYUV420pData time cost: " + (System.currentTimeMillis() - ts));
            // Type 8 reads and writes the wide fields; the wide distortion callback uses the same
            // mWideAeResult, mWideYuvPath and mWideTargetExposureTime, so both can advance that
            // loop.
            if (8 == this.verification.mCameraType) {
                if (!this.verification.mWideAeResult.isFinish) {
                    // A frame taken before mPreviewFrameTimeStamp, or while
                    // mWidePreviewExposureTime differs from the target, was exposed under old
                    // settings and is skipped for measurement.
                    if (subDumpFrameTimeStamp < this.verification.mPreviewFrameTimeStamp || this.verification.mWidePreviewExposureTime != this.verification.mWideTargetExposureTime) {
                        Logger.error("CameraTripleVerification", "onImageAvailable, wide ae algo, mPreviewFrameTimeStamp: " + this.verification.mPreviewFrameTimeStamp + ", subDumpFrameTimeStamp:" + subDumpFrameTimeStamp + ", mWidePreviewExposureTime:" + this.verification.mWidePreviewExposureTime + ", mWideTargetExposureTime:" + this.verification.mWideTargetExposureTime);
                        return;
                    }
                    CameraUtil.dumpPreview(yuv_rotate, this.verification.mWideYuvPath);
                    AeAverageGJNI.getAverageG(this.verification.mWideYuvPath, yuv_rotate, this.verification.mWideAeResult, outw, outh, this.verification.mSubBayerPattern, this.verification.mWideAeSpec, 64, 4);
                    // The newest DeltaTime and ExposureTime strings become the wide targets; an
                    // unparsable string throws NumberFormatException.
                    this.verification.mWideTargetDeltaTime = Long.parseLong((String) this.verification.mWideAeResult.DeltaTime.get(this.verification.mWideAeResult.DeltaTime.size() - 1));
                    this.verification.mWideTargetExposureTime = Long.parseLong((String) this.verification.mWideAeResult.ExposureTime.get(this.verification.mWideAeResult.ExposureTime.size() - 1));
                    // All three targets are passed together, so the unchanged main and tele values
                    // are sent again alongside the new wide one.
                    this.verification.setAeExposureTime(this.verification.mMainTargetExposureTime, this.verification.mWideTargetExposureTime, this.verification.mTeleTargetExposureTime);
                    return;
                } else if (!this.verification.mbSubShutterButtonClicked) {
                    return;
                } else {
                    // Clearing the flag first limits each click to one saved frame.
                    this.verification.mbSubShutterButtonClicked = false;
                    CameraUtil.dumpPreview(raw, "/sdcard/triple_verification/" + "mw_wide.raw");
                    // With androidTest set, the saved raw is announced through notifyEvent instead
                    // of being converted to BMP here.
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent("/sdcard/triple_verification/", "mw_wide.raw", this.verification.mWidePicWidth, this.verification.mWidePicHeight, "mw_wide.bmp");
                        Logger.debug("CameraTripleVerification", "onImageAvailable, wide use the raw of produce line instead");
                    } else {
                        ImageProcessingUtilJNI.raw2bmp(raw, this.verification.mWidePicWidth, this.verification.mWidePicHeight, this.verification.mSubBayerPattern, 10, "/sdcard/triple_verification/" + "mw_wide.bmp", this.verification.mErrMsg);
                    }

                    Logger.debug("CameraTripleVerification", "onImageAvailable, wide raw end");
                    return;
                }
            } else if (11 != this.verification.mCameraType) {
                return;
            } else {
                if (!this.verification.mTeleAeResult.isFinish) {
                    // Frames from before the latest preview timestamp, or at a preview exposure
                    // other than the tele target, are ignored until the two match.
                    if (subDumpFrameTimeStamp < this.verification.mPreviewFrameTimeStamp || this.verification.mTelePreviewExposureTime != this.verification.mTeleTargetExposureTime) {
                        Logger.error("CameraTripleVerification", "onImageAvailable, tele ae algo, mPreviewFrameTimeStamp: " + this.verification.mPreviewFrameTimeStamp + ", TeleDumpFrameTimeStamp: " + subDumpFrameTimeStamp + ", mTelePreviewExposureTime: " + this.verification.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.verification.mTeleTargetExposureTime);
                        return;
                    }
                    CameraUtil.dumpPreview(yuv_rotate, this.verification.mTeleYuvPath);
                    // The tele call passes 3 as its last argument where the wide and main calls
                    // pass 4.
                    AeAverageGJNI.getAverageG(this.verification.mTeleYuvPath, yuv_rotate, this.verification.mTeleAeResult, outw, outh, this.verification.mSubBayerPattern, this.verification.mTeleAeSpec, 64, 3);
                    // The tele targets come from the last entries of the result lists, and the
                    // next accepted frame must match the new exposure.
                    this.verification.mTeleTargetDeltaTime = Long.parseLong((String) this.verification.mTeleAeResult.DeltaTime.get(this.verification.mTeleAeResult.DeltaTime.size() - 1));
                    this.verification.mTeleTargetExposureTime = Long.parseLong((String) this.verification.mTeleAeResult.ExposureTime.get(this.verification.mTeleAeResult.ExposureTime.size() - 1));
                    this.verification.setAeExposureTime(this.verification.mMainTargetExposureTime, this.verification.mWideTargetExposureTime, this.verification.mTeleTargetExposureTime);
                    return;
                } else if (!this.verification.mbSubShutterButtonClicked) {
                    return;
                } else {
                    // Reset before saving so a single click saves only one tele frame.
                    this.verification.mbSubShutterButtonClicked = false;
                    CameraUtil.dumpPreview(raw, "/sdcard/triple_verification/" + "mt_tele.raw");
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent("/sdcard/triple_verification/", "mt_tele.raw", this.verification.mWidePicWidth, this.verification.mWidePicHeight, "mt_tele.bmp");
                        Logger.debug("CameraTripleVerification", "onImageAvailable, tele use the raw of produce line instead");
                    } else {
                        ImageProcessingUtilJNI.raw2bmp(raw, this.verification.mWidePicWidth, this.verification.mWidePicHeight, this.verification.mSubBayerPattern, 10, "/sdcard/triple_verification/" + "mt_tele.bmp", this.verification.mErrMsg);
                    }

                    Logger.debug("CameraTripleVerification", "onImageAvailable, tele raw end");
                    return;
                }
            }
        }
    }
