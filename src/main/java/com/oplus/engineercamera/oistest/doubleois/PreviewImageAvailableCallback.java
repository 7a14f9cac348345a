/*
 * Turns one armed preview frame into blur measurements for the double OIS test. startCalibrate
 * sets mbStartCapture, and the next frame from the reader clears it, so each arming processes one
 * frame. That frame is converted to NV21 and passed to the native doOisCalculate with the blur
 * thresholds. The X and Y blur and the lux are stored on DoubleOis, and mTestState chooses the
 * baseline, calibration or finish step.
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;

import app.util2.CameraUtil;

import app.log.Logger;

class PreviewImageAvailableCallback implements ImageReader.OnImageAvailableListener {

    PreviewImageAvailableCallback(DoubleOis doubleOis) {
        this.doubleOis = doubleOis;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        int algorithmRet;
        // Every available image is acquired, even one that is then skipped, so that it can be
        // closed. The reader allows only 3 open images at once.
        Image image = imageReader.acquireNextImage();
        if (doubleOis.mOisCaliResults[5] == 0) {
            Logger.debug("DoubleOis", "onImageAvailable, Mode_GyroGain is Mode_GyroGain_Close, so return");
            if (image != null) {
                image.close();
            }
            return;
        }
        if (!doubleOis.mbStartCapture) {
            if (image != null) {
                image.close();
            }
            return;
        }

        Logger.debug("DoubleOis", "onImageAvailable, mbStartCapture is true, so continue test");

        // The flag is cleared before the slow work so that later frames are dropped until
        // startCalibrate is called again.
        doubleOis.mbStartCapture = false;

        doubleOis.mData = null;
        doubleOis.mData = CameraUtil.imageToNv21(image);
        // A failed conversion ends this frame. Because mbStartCapture is already false, nothing
        // more is processed until the callback is re-armed.
        if (doubleOis.mData == null) {
            Logger.debug("DoubleOis", "onImageAvailable, data is null, so return");
            image.close();
            return;
        }

        if (doubleOis.mTestState == 0) {
            doubleOis.saveImage(doubleOis.mData);
        }

        doubleOis.mOisAlgoInput.mImage = doubleOis.mData;
        doubleOis.mOisAlgoInput.mImgWidth = image.getWidth();
        doubleOis.mOisAlgoInput.mImgHeight = image.getHeight();
        doubleOis.mOisAlgoInput.mImgType = 1;
        doubleOis.mOisAlgoInput.mAlgorithmMagnification = doubleOis.mAlgorithmMagnification;

        doubleOis.mOisAlgoInput.mLowThreshRation = doubleOis.mLowThreshRation;
        doubleOis.mOisAlgoInput.mHighThreshRation = doubleOis.mHighThreshRation;
        algorithmRet = DoubleOisAlgoJni.doOisCalculate(doubleOis.mOisAlgoInput, doubleOis.mOisAlgoOutput);
        doubleOis.mBlurValueX = doubleOis.mOisAlgoOutput.mResultX;
        doubleOis.mBlurValueY = doubleOis.mOisAlgoOutput.mResultY;
        doubleOis.mLux = doubleOis.mOisAlgoOutput.mAverLux;

        Logger.debug("DoubleOis", "onImageAvailable, ret: " + algorithmRet + ", blurValueX: " + doubleOis.mBlurValueX + ", blurValueY: " + doubleOis.mBlurValueY + ", averLux: " + doubleOis.mLux);

        // Blur at or below 1e-6 on either axis counts as a failed measurement and is reported
        // through Fail.
        if (1e-06 >= doubleOis.mBlurValueX || 1e-06 >= doubleOis.mBlurValueY) {
            Logger.error("DoubleOis", "onImageAvailable, blurValue is error, so return");
            doubleOis.Fail("blurValue is error");
            image.close();
            return;
        }

        if (doubleOis.mTestState == 0) {
            doubleOis.doSrCalculate(doubleOis.mBlurValueX, doubleOis.mBlurValueY, doubleOis.mLux);
        } else if (1 == doubleOis.mTestState) {
            // States 1 and 2 act only in gain modes 1 and 2. In any other mode the frame is
            // measured but no step follows.
            if ((1 == doubleOis.mCurrentGyroGainMode) || (2 == doubleOis.mCurrentGyroGainMode)) {
                doubleOis.defineOnAndCalcSr();
                doubleOis.doCalibrate();
            }
        } else if (2 == doubleOis.mTestState) {
            if ((1 == doubleOis.mCurrentGyroGainMode) || (2 == doubleOis.mCurrentGyroGainMode)) {
                doubleOis.defineOnAndCalcSr();
                doubleOis.mMainHandler.sendEmptyMessage(1);
                doubleOis.mEndTime = System.currentTimeMillis();
                DoubleOis.mTestResult.result = 1;
                doubleOis.saveEndDataToReport();
                doubleOis.saveImage(doubleOis.mMaxData);
                doubleOis.mCanCloseCamera = true;
                Logger.debug("DoubleOis", "mTestState:TEST_STATE_LAST, mOisSrX: " + doubleOis.mOisSrX + ",mOisSrY: " + doubleOis.mOisSrY);
            }
        }
        image.close();
    }

    /**
     * Arms processing of the next preview frame. It is called when the countdown finishes and on
     * MainHandler message 2.
     */
    public void startCalibrate() {
        doubleOis.mbStartCapture = true;
    }

    final DoubleOis doubleOis;
}
