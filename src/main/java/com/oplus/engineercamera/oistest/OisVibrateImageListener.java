/*
 * Drives the OIS vibration calibration from raw preview frames. Each frame is cropped to YUV,
 * rotated by 90 degrees and shown, then goes through three phases in order: exposure until
 * aeResult reports finished, focus until afResult reports a peak, then measurement. Measurement
 * collects a window of detected target centers with OIS on and another with OIS off, turns each
 * window into a blur size, and computes a suppression ratio in dB from the pair. Stage 0 is a
 * single pass/fail check; stage 1, entered after a stage 0 failure, sweeps gain parameters and
 * keeps the best per axis until the calibration reports done.
 */
package com.oplus.engineercamera.oistest;

import android.media.Image;
import android.media.ImageReader;
import android.os.Message;
import android.util.Size;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;

import app.log.Logger;

import java.nio.ByteBuffer;
import java.util.Arrays;

class OisVibrateImageListener implements ImageReader.OnImageAvailableListener {
    final CameraOisVibrateCalibration calibration;
    /**
     * Blur size [x, y] from the window taken with OIS on; null until that window completes.
     */
    private int[] firstBlur;
    /**
     * Blur size [x, y] from the window taken with OIS off.
     */
    private int[] secondBlur;
    /**
     * Detected centers stored as interleaved x, y pairs; 240 entries hold the 120 points of a
     * stage 0 window, and 120 entries hold the 60 points of a stage 1 window.
     */
    private int[] centerPoints;
    /**
     * Number of points stored, so the next pair goes at index 2 * count.
     */
    private int centerPointCount = 0;
    private boolean calibrateOisOpen = true; // 当前是否开启OIS
    private boolean calibrateIdle = true; // 当前view是否处于idle阶段
    private int skipPreviewFrameNum = 0; // 丢弃帧数

    /**
     * Starts in the stage 0 layout: room for 120 points, OIS on first, and idle until
     * startCalibrate.
     */
    OisVibrateImageListener(final CameraOisVibrateCalibration calibration) {
        this.calibration = calibration;
        this.centerPoints = new int[240];
        this.centerPointCount = 0;
        this.firstBlur = null;
        this.secondBlur = null;
        this.calibrateOisOpen = true;
        this.calibrateIdle = true;
        this.skipPreviewFrameNum = 0;
    }

    /**
     * Returns the measurement to its starting state before a new run, sizing the center buffer for
     * the current stage: 240 entries in stage 0, 120 otherwise.
     */
    public void reset(final Size size) {
        this.centerPointCount = 0;
        this.calibrateOisOpen = true;
        this.calibrateIdle = true;
        this.skipPreviewFrameNum = 0;
        this.firstBlur = null;
        size.getWidth();
        size.getHeight();
        if (0 == CameraOisVibrateCalibration.testStage) {
            this.centerPoints = new int[240];
        } else {
            this.centerPoints = new int[120];
        }
        Arrays.fill(this.centerPoints, 0);
    }

    /**
     * Begins measurement by preparing the calibration, applying the current OIS state and leaving
     * idle, then drops frames so the image settles. It skips 120 frames in stage 0 and on the
     * first sweep of stage 1, and 15 otherwise; for example, stage 1 with firstSweep false gives
     * 15.
     */
    public void startCalibrate() {
        Logger.debug("CameraOisVibrateCalibration", "startCalibrate");
        this.calibration.prepareCalibrate();
        this.calibration.switchOisOpenState(this.calibrateOisOpen);
        this.calibrateIdle = false;
        int num = (0 != CameraOisVibrateCalibration.testStage
                && (1 != CameraOisVibrateCalibration.testStage || !this.calibration.firstSweep)) ? 15 : 120;
        this.skipPreviewFrameNum = num;
    }

    @Override
    public void onImageAvailable(final ImageReader imageReader) {
        Image image = imageReader.acquireNextImage();
        long timestamp = image.getTimestamp();
        this.calibration.dumpFrameTimeStamp = timestamp;
        Logger.debug("CameraOisVibrateCalibration", "onImageAvailable, mDumpFrameTimeStamp: "
                + timestamp);
        final int width = imageReader.getWidth();
        final int height = imageReader.getHeight();
        // Path handed to the exposure and focus algorithms: the raw dump path with .raw swapped
        // for .yuv.
        final String yuvPath = this.calibration.rawDumpPath.replace(".raw", ".yuv");
        final int width2 = CameraOisVibrateCalibration.cropSize.getWidth();
        final int height2 = CameraOisVibrateCalibration.cropSize.getHeight();
        final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        final byte[] array = new byte[buffer.remaining()];
        buffer.get(array, 0, array.length);
        // The plane is copied out before close, so the image goes back to the reader and the copy
        // stays valid afterwards.
        image.close();
        // Crops the 10-bit raw frame to cropSize as YUV. array2 receives the same crop rotated by
        // 90 degrees, so its width and height are passed swapped to onPreviewFrame and
        // updateFocusDac.
        final byte[] cropRaw2Yuv = ImageProcessingUtilJNI.cropRaw2Yuv(array, width, height, 10,
                this.calibration.rawPattern, "", 17, "", width2, height2);
        // YUV 4:2:0 takes 1.5 bytes per pixel; for example, a 640x480 crop needs 460800 bytes.
        final byte[] array2 = new byte[width2 * height2 * 3 / 2];
        long nanoTime = System.nanoTime();
        ImageProcessingUtilJNI.YUV420pRotateY(array2, cropRaw2Yuv, width2, height2, 90);
        long nanoTime2 = System.nanoTime();
        Logger.debug("CameraOisVibrateCalibration", "onImageAvailable, YUV420pRotate time cost: "
                + (nanoTime2 - nanoTime) / 1000L + "um");

        this.calibration.onPreviewFrame(array2, height2, width2);

        // Exposure runs first, focus second, and measurement only once both are done; each frame
        // takes exactly one of these branches.
        if (!this.calibration.aeResult.isFinish) {
            if (this.calibration.pendingAlgo) {
                // A frame whose timestamp is older than previewFrameTimeStamp is dropped, so the
                // algorithm only sees frames taken after that point.
                if (this.calibration.dumpFrameTimeStamp < this.calibration.previewFrameTimeStamp) {
                    Logger.error("CameraOisVibrateCalibration",
                            "onImageAvailable, ae algo, mPreviewFrameTimeStamp: "
                            + this.calibration.previewFrameTimeStamp + ", mDumpFrameTimeStamp:"
                            + this.calibration.dumpFrameTimeStamp);
                    return;
                }
                // The exposure algorithm runs on the second accepted frame after pendingAlgo is
                // set, and then the counter returns to 0; the first accepted frame is passed over.
                this.calibration.doAlgoDelayedNumber++;
                Logger.debug("CameraOisVibrateCalibration", "onImageAvailable, mDoAlgoDelayedNumber: "
                        + this.calibration.doAlgoDelayedNumber);
                if (2 == this.calibration.doAlgoDelayedNumber) {
                    AeAverageGJNI.getAverageG(yuvPath, cropRaw2Yuv, this.calibration
                            .aeResult, width2, height2, this.calibration.rawPattern, this.calibration.aeSpec, 64, 2);
                    // The last entries of the DeltaTime and ExposureTime lists are parsed as
                    // numbers; a non-numeric string throws NumberFormatException out of this
                    // callback.
                    this.calibration.deltaTime = Long.parseLong((String) this.calibration.aeResult.DeltaTime
                            .get(this.calibration.aeResult.DeltaTime.size() - 1));
                    this.calibration.mTargetExposureTime = Long
                            .parseLong((String) this.calibration.aeResult.ExposureTime.get(
                                    this.calibration.aeResult.ExposureTime.size() - 1));
                    this.calibration.cameraManager.setExposureTime(this.calibration.mTargetExposureTime);
                    this.calibration.pendingAlgo = false;
                    if (this.calibration.aeResult.isFinish) {
                        Logger.debug("CameraOisVibrateCalibration",
                                "onImageAvailable, ae result is finish, mTargetExposureTime: "
                                + this.calibration.mTargetExposureTime);
                        // Once exposure has converged, the first focus step runs on this same
                        // frame.
                        this.calibration.updateFocusDac(yuvPath, cropRaw2Yuv, height2, width2);
                    }
                    this.calibration.doAlgoDelayedNumber = 0;
                }
            }
        } else if (!this.calibration.afResult.mbPeak) {
            if (this.calibration.pendingAlgo) {
                if (this.calibration.dumpFrameTimeStamp < this.calibration.previewFrameTimeStamp) {
                    Logger.error("CameraOisVibrateCalibration",
                            "onImageAvailable, af algo, mPreviewFrameTimeStamp: "
                            + this.calibration.previewFrameTimeStamp + ", mDumpFrameTimeStamp:"
                            + this.calibration.dumpFrameTimeStamp);
                    return;
                }
                // Each pending focus step runs once, on the first frame not older than
                // previewFrameTimeStamp, and then waits for pendingAlgo to be set again.
                this.calibration.updateFocusDac(yuvPath, cropRaw2Yuv, height2, width2);
                this.calibration.pendingAlgo = false;
            }
        } else {
            // Frames are dropped while idle and for skipPreviewFrameNum frames after a start or an
            // OIS switch. The counter keeps falling below zero while idle, which the > 0 test
            // still reads as no skip.
            if (this.calibrateIdle || this.skipPreviewFrameNum > 0) {
                --this.skipPreviewFrameNum;
                Logger.debug("CameraOisVibrateCalibration",
                        "onImageAvailable, mbCalibrateIdle or mSkipPreviewFrameNum > 0,"
                                + " mSkipPreviewFrameNum:" + this.skipPreviewFrameNum
                                + ", mFrameNumber:" + this.calibration.frameNumber);
                return;
            }
            int[] centerPoint = CameraOisAlgorithmJni.detectCenterPoint(cropRaw2Yuv, width2,
                    height2);
            // The center was found in the unrotated crop, so the ratios match the rotated preview.
            // For example, with a 640x480 crop, a center at (120, 320) gives 1 - 120/480 = 0.75
            // and 320/640 = 0.5.
            this.calibration.centerRatioX = 1.0f - centerPoint[0] / (float) height2;
            this.calibration.centerRatioY = centerPoint[1] / (float) width2;
            this.calibration.mCameraOisVibrateHandler.obtainMessage(2).sendToTarget();

            this.centerPoints[2 * this.centerPointCount] = centerPoint[0];
            this.centerPoints[2 * this.centerPointCount + 1] = centerPoint[1];
            this.centerPointCount++;
            // frameCount is static and shared with the dump file names; it is not reset here, so
            // it keeps counting across windows.
            ++CameraOisVibrateCalibration.frameCount;

            // Stage 0 measures 120 points for each OIS state, and stage 1 measures 60.
            int frameWindow = ((0 == CameraOisVibrateCalibration.testStage) ? 120 : 60);
            DumpFrameData dumpFrameData = new DumpFrameData(CameraOisVibrateCalibration.frameCount,
                    CameraOisVibrateCalibration.frameCount, cropRaw2Yuv, centerPoint,
                    this.calibrateOisOpen);
            // Every measured frame is handed to calibrationHandler, which writes it to disk on its
            // own thread.
            Message obtainMessage = this.calibration.calibrationHandler.obtainMessage();
            obtainMessage.obj = dumpFrameData;
            obtainMessage.sendToTarget();
            // The window is full; calculateBlurPix turns the stored centers into a blur size [x,
            // y].
            if (frameWindow <= this.centerPointCount) {
                int[] offset = CameraOisAlgorithmJni.calculateBlurPix(this.centerPoints,
                        this.centerPointCount, width2, height2);
                Logger.debug("CameraOisVibrateCalibration",
                        "onImageAvailable, mbCalibrateOisOpen: " + this.calibrateOisOpen
                        + ", offset: " + Arrays.toString(offset)
                        + ", mCenterPointArr: " + Arrays.toString(this.centerPoints));
                // Centers that fail checkCenterPoint end the test at once: result 0, CSV written,
                // failure toast and activity finished.
                if (!this.calibration.checkCenterPoint(this.centerPoints)) {
                    CameraOisVibrateCalibration.testResult.result = 0;
                    Logger.debug("CameraOisVibrateCalibration", "onImageAvailable, checkCenterPoint FAIL");
                    this.calibration.writeCsvFiles(1);
                    String message = this.calibration.getString(R.string.test_failed);
                    Toast.makeText(this.calibration, message, Toast.LENGTH_SHORT).show();
                    this.centerPointCount = 0;
                    this.calibration.finish();
                    return;
                }
                // The window just finished belongs to the current OIS state: OIS on fills
                // firstBlur, and OIS off fills secondBlur.
                if (this.calibrateOisOpen) {
                    this.firstBlur = offset;
                } else {
                    this.secondBlur = offset;
                }
                // In stage 1 the offsets are also sampled at index frameCount, but only while that
                // index lies within the gain sample arrays.
                if (1 == CameraOisVibrateCalibration.testStage
                        && CameraOisVibrateCalibration.frameCount < this.calibration.gainSamplesX.length) {
                    this.calibration.gainSamplesX[CameraOisVibrateCalibration.frameCount] = offset[0];
                    this.calibration.gainSamplesY[CameraOisVibrateCalibration.frameCount] = offset[1];
                }
                // Both states have been measured, so the step is over: the listener goes idle and
                // stepCount advances.
                if (this.firstBlur != null && this.secondBlur != null) {
                    this.calibrateIdle = true;
                    ++CameraOisVibrateCalibration.stepCount;
                    // An OIS-on blur of 1 or less would make the divisor below zero or negative,
                    // so it is raised to 2, giving a divisor of 1.
                    if (this.firstBlur[0] - 1 <= 0) {
                        this.firstBlur[0] = 2;
                    }
                    if (this.firstBlur[1] - 1 <= 0) {
                        this.firstBlur[1] = 2;
                    }

                    // OIS 抑制比 (dB)
                    try {
                        // Ratio = 20 * log10((off - 1) / (on - 1)). For example, off 11 and on 3
                        // give 20 * log10(5), about 13.98 dB, and equal blurs give 0 dB. An
                        // OIS-off blur of 1 gives log10(0), which is negative infinity rather than
                        // an exception.
                        this.calibration.mOisSrX =
                                (double) 20.0f * Math.log10((secondBlur[0] - 1)
                                        / (float) (this.firstBlur[0] - 1));
                        this.calibration.mOisSrY =
                                (double) 20.0f * Math.log10((secondBlur[1] - 1)
                                        / (float) (this.firstBlur[1] - 1));
                        // Stage 0 passes only when both axes reach mSrThresh. The blur sizes are
                        // saved to calibrationInfo only on a pass, and the CSV is written either
                        // way.
                        if (0 == CameraOisVibrateCalibration.testStage) {
                            CameraOisVibrateCalibration.testResult.result =
                                    (this.calibration.mOisSrX >= this.calibration.mSrThresh
                                    && this.calibration.mOisSrY >= this.calibration.mSrThresh)
                                    ? (byte) 1 : (byte) 0;
                            // dB x100: 12.7 dB is stored as 1270.
                            CameraOisVibrateCalibration.testResult.oisSrX = (int) (this.calibration.mOisSrX * 100);
                            CameraOisVibrateCalibration.testResult.oisSrY = (int) (this.calibration.mOisSrY * 100);
                            if (1 == CameraOisVibrateCalibration.testResult.result) {
                                this.calibration.calibrationInfo.oisOffX = this.secondBlur[0];
                                this.calibration.calibrationInfo.oisOffY = this.secondBlur[1];
                                this.calibration.calibrationInfo.oisOnX = this.firstBlur[0];
                                this.calibration.calibrationInfo.oisOnY = this.firstBlur[1];
                            }
                            this.calibration.writeCsvFiles(1);
                        } else {
                            // In stage 1 the per-step result is set to -1 and the ratios to 0; the
                            // final result is decided when the sweep ends.
                            CameraOisVibrateCalibration.testResult.result = -1;
                            CameraOisVibrateCalibration.testResult.oisSrX = 0;
                            CameraOisVibrateCalibration.testResult.oisSrY = 0;
                        }
                        Logger.debug("CameraOisVibrateCalibration",
                                "onImageAvailable, mTestResult.mResult: "
                                + CameraOisVibrateCalibration.testResult.result
                                + ", mOisSrX: "
                                + this.calibration.mOisSrX + ", mOisSrY: " + this.calibration.mOisSrY);
                    } catch (Exception ex) {
                        // On any exception this step's result becomes 0, and the flow goes on with
                        // whatever ratios were last set.
                        Logger.exception("CameraOisVibrateCalibration",
                                "onImageAvailable, calculate ois sr exception", ex);
                        CameraOisVibrateCalibration.testResult.result = 0;
                    }
                    // Keeps, for each axis, the highest ratio seen in stage 1 together with the
                    // gain, delay and OIS-on blur that produced it. The strict less-than means the
                    // first of equal maxima wins.
                    if (1 == CameraOisVibrateCalibration.testStage) {
                        this.calibration.firstSweep = false;
                        if (this.calibration.mMaxOisSrX < this.calibration.mOisSrX) {
                            this.calibration.mMaxOisSrX = this.calibration.mOisSrX;
                            this.calibration.mMaxVcmGainX = this.calibration.mVcmGainX;
                            this.calibration.mMaxVcmDelayX = this.calibration.mVcmDelayX;
                            this.calibration.calibrationInfo.calibOisX = this.firstBlur[0];
                        }
                        if (this.calibration.mMaxOisSrY < this.calibration.mOisSrY) {
                            this.calibration.mMaxOisSrY = this.calibration.mOisSrY;
                            this.calibration.mMaxVcmGainY = this.calibration.mVcmGainY;
                            this.calibration.mMaxVcmDelayY = this.calibration.mVcmDelayY;
                            this.calibration.calibrationInfo.calibOisY = this.firstBlur[1];
                        }
                    }
                    this.calibration.updateResultViews();
                    // && binds tighter than ||, so a stage 0 failure or any stage 1 step continues
                    // the sweep, while a stage 0 pass skips this block and ends with message 1.
                    if (0 == CameraOisVibrateCalibration.testStage
                            && CameraOisVibrateCalibration.testResult.result == 0
                            || 1 == CameraOisVibrateCalibration.testStage) {
                        // Switching to stage 1 shrinks the center buffer to 120 entries for
                        // 60-point windows; the next parameters are then computed and applied.
                        CameraOisVibrateCalibration.testStage = 1;
                        this.centerPoints = new int[240 / 2];
                        Arrays.fill(this.centerPoints, 0);
                        this.calibration.updateOisParameterWithParallel();
                        CameraOisVibrateCalibration calibration = this.calibration;
                        calibration.setOisCalibParams(calibration.oisCalibParams);
                        // While the calibration is not done, message 3 is scheduled 200 ms later,
                        // and removing it first keeps only one pending.
                        if (!this.calibration.isCalibrationDone()) {
                            this.calibration.mCameraOisVibrateHandler.removeMessages(3);
                            this.calibration.mCameraOisVibrateHandler.sendEmptyMessageDelayed(3, 200);
                        } else if (this.calibration.mMaxOisSrX >= this.calibration.mSrThresh
                                && this.calibration.mMaxOisSrY >= this.calibration.mSrThresh) {
                            Logger.debug("CameraOisVibrateCalibration",
                                    "onImageAvailable, test completed and test pass");
                            CameraOisVibrateCalibration.testResult.result = 1;
                            CameraOisVibrateCalibration.testResult.oisSrX = (int) (this.calibration.mMaxOisSrX * 100);
                            CameraOisVibrateCalibration.testResult.oisSrY = (int) (this.calibration.mMaxOisSrY * 100);
                            CameraOisVibrateCalibration.testResult.maxVcmGainX = this.calibration.mMaxVcmGainX;
                            CameraOisVibrateCalibration.testResult.maxVcmGainY = this.calibration.mMaxVcmGainY;
                            this.calibration.oisCalibParams[5] = this.calibration.mMaxVcmGainY;
                            this.calibration.oisCalibParams[6] = this.calibration.mMaxVcmGainX;
                            this.calibration.oisCalibParams[7] = this.calibration.mMaxVcmDelayY;
                            this.calibration.oisCalibParams[8] = this.calibration.mMaxVcmDelayX;
                            this.calibration.sendOisResultToHal(this.calibration.oisCalibParams);
                        } else {
                            Logger.debug("CameraOisVibrateCalibration",
                                    "onImageAvailable, test completed and test fail");
                            // Only one retry: the flag is cleared, the gains of least blur are
                            // set, and they are measured once more after 3 s.
                            if (!this.calibration.retryEnabled) {
                                // With the retry used up, the failure is final and reports the
                                // best ratios and gains found during the sweep.
                                CameraOisVibrateCalibration.testResult.result = 0;
                                CameraOisVibrateCalibration.testResult.oisSrX = (int) (this.calibration.mMaxOisSrX * 100);
                                CameraOisVibrateCalibration.testResult.oisSrY = (int) (this.calibration.mMaxOisSrY * 100);
                                CameraOisVibrateCalibration.testResult.maxVcmGainX = this.calibration.mMaxVcmGainX;
                                CameraOisVibrateCalibration.testResult.maxVcmGainY = this.calibration.mMaxVcmGainY;
                            } else {
                                this.calibration.retryEnabled = false;
                                this.calibration.calculateOptimalGain();
                                this.calibration.mCameraOisVibrateHandler.removeMessages(
                                        3);
                                this.calibration.mCameraOisVibrateHandler.sendEmptyMessageDelayed(
                                        3, 3000);
                            }
                        }
                    }

                    // Message 1 is posted after every completed step, pass or fail, and removing
                    // any pending one first keeps a single update queued.
                    this.calibration.mCameraOisVibrateHandler.removeMessages(1);
                    this.calibration.mCameraOisVibrateHandler.sendEmptyMessage(1);
                } else {
                    // Only one OIS state is done: the other state is measured next, after skipping
                    // 30 frames so the switch settles, and the point buffer is cleared.
                    this.centerPointCount = 0;
                    this.skipPreviewFrameNum = 30;
                    this.calibrateOisOpen = !this.calibrateOisOpen;
                    this.calibration.switchOisOpenState(this.calibrateOisOpen);

                    Arrays.fill(this.centerPoints, 0);
                }
            }
        }
    }
}
