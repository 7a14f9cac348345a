/*
 * Measures how well OIS suppresses vibration, using the preview frames. After startCalibrate and a
 * skip count, each frame is converted to NV21 and native code finds its center point, which is
 * stored and passed to the parent's workHandler for dumping. Once enough points exist for one OIS
 * state, native code computes blur offsets, OIS is toggled and the collection repeats. With both
 * states measured, the suppression ratio is computed in dB and the static test result is set. In
 * mode 1, gain parameters are swept round by round through handler message 3 until all gains are
 * reached. configure must run first so the frame width and height are known.
 */
package com.oplus.engineercamera.oistest;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Message;
import android.util.Size;
import android.widget.Toast;

import com.oplus.engineercamera.R;


import app.log.Logger;

import app.util2.CameraUtil;

import java.io.File;
import java.util.Arrays;

class OisCalibrateImageListener implements ImageReader.OnImageAvailableListener {

    OisCalibrateImageListener(CameraOisVibrateCalibrate instance) {
        mParent = instance;
        // The listener starts idle, so every frame is dropped until startCalibrate runs.
        mCenterPointArr = new int[240];
        mOffsetOn = null;
        mOffsetOff = null;
        mCenterPointNum = 0;
        mbCalibrateOisOpen = true;
        mwidth = 0;
        mheight = 0;
        mbCalibrateIdle = true;
        mSkipPreviewFrameNum = 0;
    }

    /**
     * Resets the per-run state. mOffsetOff is not cleared here, so an off-state offset from an
     * earlier run stays. Mode 0 uses 240 slots (120 points) and mode 1 uses 120 slots (60 points),
     * matching the sample counts below.
     */
    public void configure(Size previewSize) {
        mCenterPointNum = 0;
        mbCalibrateOisOpen = true;
        mbCalibrateIdle = true;
        mSkipPreviewFrameNum = 0;
        mOffsetOn = null;
        mwidth = previewSize.getWidth();
        mheight = previewSize.getHeight();
        if (mParent.testMode == 0) {
            mCenterPointArr = new int[240];
        } else {
            mCenterPointArr = new int[120];
        }
        Arrays.fill(mCenterPointArr, 0);
    }

    /**
     * Applies the current OIS state and sets the number of frames to drop: 120 in mode 0 or in
     * mode 1 while oisSupported is set, otherwise 15.
     */
    public void startCalibrate() {
        Logger.debug("CameraOisVibrateCalibrate", "startCalibrate");
        File testDir = new File("/sdcard/ois_test/");
        if (!testDir.exists()) {
            testDir.mkdirs();
        }
        mParent.switchOisOpenState(mbCalibrateOisOpen);
        mbCalibrateIdle = false;
        mSkipPreviewFrameNum = (0 == mParent.testMode
                || (1 == mParent.testMode && mParent.oisSupported)) ? 120 : 15;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        int[] offsetXY;
        Image img = reader.acquireNextImage();
        // Dropped frames still decrement the counter, so while idle it falls below zero. Only
        // startCalibrate or an OIS switch sets it positive again. Each image is closed so the
        // reader, limited to a few images, can keep delivering frames.
        if (mbCalibrateIdle || mSkipPreviewFrameNum > 0) {
            mSkipPreviewFrameNum--;
            if (img != null) {
                img.close();
            }
            Logger.debug("CameraOisVibrateCalibrate",
                    "onImageAvailable, mbCalibrateIdle or mSkipPreviewFrameNum > 0, so return");
            return;
        }
        // The image is closed right after conversion, and only the NV21 copy is used afterwards.
        byte[] bytes = CameraUtil.imageToNv21(img);
        if (img != null) {
            img.close();
        }
        if (bytes == null) {
            Logger.debug("CameraOisVibrateCalibrate",
                    "onImageAvailable, data is null, so return");
            return;
        }
        offsetXY = CameraOisAlgorithmJni.detectCenterPoint(
                bytes, mwidth, mheight);
        // The X offset is divided by height and mirrored, and the Y offset is divided by width.
        // For example, a point (540, 960) in a 1920x1080 frame gives offsetX = 1 - 540/1080 = 0.5
        // and offsetY = 960/1920 = 0.5. Message 2 is removed first so only one is queued.
        mParent.offsetX = 1 - ((float) (offsetXY[0]) / mheight);
        mParent.offsetY = (float) (offsetXY[1]) / mwidth;
        mParent.handler.removeMessages(2);
        mParent.handler.obtainMessage(2).sendToTarget();
        // Each point fills two slots, x then y, so the array is full exactly when mCenterPointNum
        // reaches the sample count (120 points in 240 slots).
        mCenterPointArr[mCenterPointNum * 2] = offsetXY[0];
        mCenterPointArr[(mCenterPointNum * 2) + 1] = offsetXY[1];
        mCenterPointNum = mCenterPointNum + 1;
        mParent.frameCount++;
        mParent.captureIndex++;
        int samplePoint;
        if (mParent.testMode == 0) {
            samplePoint = 120;
        } else {
            samplePoint = 60;
        }
        // The frame bytes and point are queued on the parent's workHandler so dumping happens
        // there and not in this callback.
        DumpFrameData frameData = new DumpFrameData(mParent.captureIndex, mParent.frameCount, bytes,
                offsetXY, mbCalibrateOisOpen);
        Message msg = mParent.workHandler.obtainMessage();
        msg.obj = frameData;
        msg.sendToTarget();
        // Once enough points are collected, offsetXY is reused to hold the blur offsets computed
        // from all collected points.
        if (samplePoint <= mCenterPointNum) {
            offsetXY = CameraOisAlgorithmJni.calculateBlurPix(mCenterPointArr, mCenterPointNum,
                    mwidth, mheight);
            Logger.debug("CameraOisVibrateCalibrate",
                    "onImageAvailable, mbCalibrateOisOpen: " + mbCalibrateOisOpen
                            + ", offset: " + Arrays.toString(offsetXY) + ", mCenterPointArr: "
                            + Arrays.toString(mCenterPointArr));
            // A failed center-point check ends the whole test: the result is set to 0, a failure
            // toast is shown and the activity finishes.
            if (!mParent.checkCenterPoint(mCenterPointArr)) {
                CameraOisVibrateCalibrate.testResult.result = 0;
                Logger.debug("CameraOisVibrateCalibrate",
                        "onImageAvailable, checkCenterPoint FAIL");
                String failStr = mParent.getString(R.string.test_failed);
                Toast.makeText(mParent, failStr, Toast.LENGTH_SHORT).show();
                mCenterPointNum = 0;
                mParent.finish();
                return;
            }
            if (mbCalibrateOisOpen) {
                mOffsetOn = offsetXY;
            } else {
                mOffsetOff = offsetXY;
            }
            // In mode 1 the blur offsets are also stored at index frameCount, but only while that
            // index fits inside gainSamplesX.
            if (1 == mParent.testMode) {
                if (mParent.frameCount < mParent.gainSamplesX.length) {
                    mParent.gainSamplesX[mParent.frameCount] = offsetXY[0];
                    mParent.gainSamplesY[mParent.frameCount] = offsetXY[1];
                }
            }
            // Both OIS states are now measured, so the listener goes idle and the sample round is
            // counted.
            if (mOffsetOn != null && mOffsetOff != null) {
                mbCalibrateIdle = true;
                mParent.sampleCount++;
                // Values of 1 or less become 2, so the on-state divisor (on - 1) below is at least
                // 1.
                if (mOffsetOn[0] - 1 <= 0) {
                    mOffsetOn[0] = 2;
                }
                if (mOffsetOn[1] - 1 <= 0) {
                    mOffsetOn[1] = 2;
                }
                try {
                    // The ratio is 20·log10((off−1)/(on−1)). For example, off 21 and on 3 give
                    // 20·log10(20/2) = 20 dB, which is stored as 2000 after the ×100 scaling.
                    mParent.oisSrX = 20 * Math.log10((float) (mOffsetOff[0] - 1) / (mOffsetOn[0] - 1));
                    mParent.oisSrY = 20 * Math.log10((float) (mOffsetOff[1] - 1) / (mOffsetOn[1] - 1));
                    // Mode 0 passes only when both axes reach srThresh and the sensor name and
                    // serial check succeeds. Mode 1 rounds report -1 with zero ratios while the
                    // sweep runs.
                    if (mParent.testMode == 0) {
                        Logger.debug("CameraOisVibrateCalibrate",
                                "onImageAvailable, OisVibrateCalibrate sn and sensor check start first");
                        boolean checkSnAndSensor = CameraUtil.checkSensorNameAndSerial(
                                mParent.cameraId, mParent.getApplicationContext());
                        Logger.debug("CameraOisVibrateCalibrate",
                                "onImageAvailable, OisVibrateCalibrate first, checkSensorAndSaveSerialNumber: "
                                        + checkSnAndSensor);
                        CameraOisVibrateCalibrate.testResult.result
                                = (byte) (mParent.oisSrX >= mParent.srThresh
                                && mParent.oisSrY >= mParent.srThresh && checkSnAndSensor
                                ? 1
                                : 0);
                        CameraOisVibrateCalibrate.testResult.oisSrX
                                = (int) (mParent.oisSrX * 100);
                        CameraOisVibrateCalibrate.testResult.oisSrY
                                = (int) (mParent.oisSrY * 100);
                    } else {
                        CameraOisVibrateCalibrate.testResult.result = -1;
                        CameraOisVibrateCalibrate.testResult.oisSrX = 0;
                        CameraOisVibrateCalibrate.testResult.oisSrY = 0;
                    }
                    Logger.debug("CameraOisVibrateCalibrate",
                            "onImageAvailable, mTestResult.mResult: "
                                    + CameraOisVibrateCalibrate.testResult.result
                                    + ", mOisSrX: " + mParent.oisSrX + ", mOisSrY: "
                                    + mParent.oisSrY);
                } catch (Exception e) {
                    Logger.exception("CameraOisVibrateCalibrate",
                            "onImageAvailable, calculate ois sr exception", e);
                    // Any exception in this calculation counts as a failed test.
                    CameraOisVibrateCalibrate.testResult.result = 0;
                }
                // Mode 1 keeps the best ratio per axis together with the gain and delay that
                // produced it. Clearing oisSupported makes the next startCalibrate skip 15 frames
                // instead of 120.
                if (1 == mParent.testMode) {
                    mParent.oisSupported = false;
                    if (mParent.maxOisSrX < mParent.oisSrX) {
                        mParent.maxOisSrX = mParent.oisSrX;
                        mParent.maxVcmGainX = mParent.vcmGainX;
                        mParent.maxVcmDelayX = mParent.vcmDelayX;
                    }
                    if (mParent.maxOisSrY < mParent.oisSrY) {
                        mParent.maxOisSrY = mParent.oisSrY;
                        mParent.maxVcmGainY = mParent.vcmGainY;
                        mParent.maxVcmDelayY = mParent.vcmDelayY;
                    }
                }
                mParent.dumpOisLog();

                // A failed mode 0 test, or any mode 1 round, moves into the mode 1 sweep: the
                // array is resized for 60 points and the next parameters are computed and applied.
                if ((0 == mParent.testMode
                        && CameraOisVibrateCalibrate.testResult.result == 0)
                        || 1 == mParent.testMode) {
                    mParent.testMode = 1;
                    mCenterPointArr = new int[120];
                    Arrays.fill(mCenterPointArr, 0);
                    mParent.updateOisParameterWithParallel();
                    mParent.setOisCalibParameters(mParent.oisCalibParams);
                    boolean checkSnAndSensor = true;
                    // The sensor name and serial check runs only once all gains are reached.
                    // Before that, checkSnAndSensor stays true.
                    if (mParent.isAllGainReached()) {
                        Logger.debug("CameraOisVibrateCalibrate",
                                "onImageAvailable, all test completed, sn and sensor check start");
                        checkSnAndSensor = CameraUtil.checkSensorNameAndSerial(
                                mParent.cameraId, mParent.getApplicationContext());
                        Logger.debug("CameraOisVibrateCalibrate",
                                "onImageAvailable, OisVibrateCalibrate oisall test completed, checkSensorAndSaveSerialNumber: "
                                        + checkSnAndSensor);
                    }
                    // While gains remain, message 3 is sent after 200 ms to start the next round.
                    // When all are done, a pass needs both best ratios to reach the threshold and
                    // the check to succeed. The best values then go to oisCalibParams slots 5–8 as
                    // Y gain, X gain, Y delay and X delay, and are sent.
                    if (!mParent.isAllGainReached()) {
                        mParent.handler.removeMessages(3);
                        mParent.handler.sendEmptyMessageDelayed(3, 200L);
                    } else if (mParent.maxOisSrX >= mParent.srThresh
                            && mParent.maxOisSrY >= mParent.srThresh && checkSnAndSensor) {
                        Logger.debug("CameraOisVibrateCalibrate",
                                "onImageAvailable, OisVibrateCalibrate test completed and test pass");
                        CameraOisVibrateCalibrate.testResult.result = 1;
                        CameraOisVibrateCalibrate.testResult.oisSrX
                                = (int) (mParent.maxOisSrX * 100);
                        CameraOisVibrateCalibrate.testResult.oisSrY
                                = (int) (mParent.maxOisSrY * 100);
                        CameraOisVibrateCalibrate.testResult.maxVcmGainX
                                = mParent.maxVcmGainX;
                        CameraOisVibrateCalibrate.testResult.maxVcmGainY
                                = mParent.maxVcmGainY;
                        mParent.oisCalibParams[5] = mParent.maxVcmGainY;
                        mParent.oisCalibParams[6] = mParent.maxVcmGainX;
                        mParent.oisCalibParams[7] = mParent.maxVcmDelayY;
                        mParent.oisCalibParams[8] = mParent.maxVcmDelayX;
                        mParent.sendOisResultToHal(mParent.oisCalibParams);
                    } else {
                        Logger.debug("CameraOisVibrateCalibrate",
                                "onImageAvailable, OisVibrateCalibrate test completed and test fail" +
                                        ", checkSensorAndSaveSerialNumber: " + checkSnAndSensor
                                        + ", testResult: " + (mParent.maxOisSrX >= mParent.srThresh
                                        && mParent.maxOisSrY >= mParent.srThresh)
                                        + ", mMaxOisSrX: " + mParent.maxOisSrX + ", mMaxOisSrY: "
                                        + mParent.maxOisSrY + ", mOisSrThresh: "
                                        + mParent.srThresh + ", mbNeedOneMoreTestWhenFail: "
                                        + mParent.oisEnabled);
                        // With oisEnabled false, the failure is final. Otherwise the flag is
                        // cleared, applyOptimalGain runs and message 3 is sent after 3000 ms to
                        // allow one more attempt.
                        if (!mParent.oisEnabled) {
                            CameraOisVibrateCalibrate.testResult.result = 0;
                            CameraOisVibrateCalibrate.testResult.oisSrX
                                    = (int) (mParent.maxOisSrX * 100);
                            CameraOisVibrateCalibrate.testResult.oisSrY
                                    = (int) (mParent.maxOisSrY * 100);
                            CameraOisVibrateCalibrate.testResult.maxVcmGainX
                                    = mParent.maxVcmGainX;
                            CameraOisVibrateCalibrate.testResult.maxVcmGainY
                                    = mParent.maxVcmGainY;
                        } else {
                            mParent.oisEnabled = false;
                            mParent.applyOptimalGain();
                            mParent.handler.removeMessages(3);
                            mParent.handler.sendEmptyMessageDelayed(3, 3000L);
                        }
                    }
                }
                // Message 1 is sent after every completed on/off pair, whether the round passed,
                // failed or continues.
                mParent.handler.removeMessages(1);
                mParent.handler.sendEmptyMessage(1);
            } else {
                // Only one OIS state has been measured so far. The count is reset, 30 frames are
                // skipped after the switch, and OIS is toggled for the other state.
                mCenterPointNum = 0;
                mSkipPreviewFrameNum = 30;
                mbCalibrateOisOpen = !mbCalibrateOisOpen;
                mParent.switchOisOpenState(mbCalibrateOisOpen);
                Arrays.fill(mCenterPointArr, 0);
            }
        }
    }

    private int[] mCenterPointArr;
    private int mCenterPointNum;
    /**
     * True while points are collected with OIS on. Each run starts in the on state.
     */
    private boolean mbCalibrateOisOpen;
    private int mwidth;
    private int mheight;
    private boolean mbCalibrateIdle;
    /**
     * Frames still to drop before collecting. The value may be negative.
     */
    private int mSkipPreviewFrameNum;
    final CameraOisVibrateCalibrate mParent;
    private int[] mOffsetOn;         // X Y
    private int[] mOffsetOff;        // X Y
}
