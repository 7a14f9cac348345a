/*
 * Measures a rotation angle from each captured still image through the native doOisCalculateRz.
 * The first plane is copied, and the image is skipped unless gain mode result [5] is nonzero and
 * mbStartCapture is set. The data is passed to the algorithm with its size, Bayer pattern and
 * magnification. The angle and average lux are stored on DoubleOis, and mTestState then chooses
 * the step: 0 runs the baseline calculation, 1 calibrates, and 2 finishes and reports.
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.media.Image;

import java.nio.ByteBuffer;

import app.log.Logger;

import app.camera.CaptureAvailableListener;

class CaptureAvailableAdapter implements CaptureAvailableListener {

    CaptureAvailableAdapter(DoubleOis doubleOis) {
        this.doubleOis = doubleOis;
    }

    @Override
    public void onCaptureAvailable(String s, Image image, int i, int i1, int i2) {
        int algorithmRet = 0;

        // Only plane 0 is copied. The copy is made before the early-return checks, so it happens
        // even for images that are then skipped.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[byteBuffer.remaining()];
        byteBuffer.get(data, 0, data.length);
        if (doubleOis.mOisCaliResults[5] == 0) {
            Logger.debug("DoubleOis", "onCaptureAvailable, Mode_GyroGain is Mode_GyroGain_Close, so return");
            image.close();
            return;
        }
        if (!doubleOis.mbStartCapture) {
            image.close();
            return;
        }

        if (doubleOis.mTestState == 0) {
            doubleOis.saveImage(data);
        }

        doubleOis.mOisAlgoInput.mImage = data;
        doubleOis.mOisAlgoInput.mImgWidth = image.getWidth();
        doubleOis.mOisAlgoInput.mImgHeight = image.getHeight();
        doubleOis.mOisAlgoInput.mBayerMode = doubleOis.getPatterType(doubleOis.mCameraId);
        // Image type 10 is used here, while PreviewImageAvailableCallback passes 1 for its NV21
        // preview frames.
        doubleOis.mOisAlgoInput.mImgType = 10;
        doubleOis.mOisAlgoInput.mAlgorithmMagnification = doubleOis.mAlgorithmMagnification;
        algorithmRet = DoubleOisAlgoJni.doOisCalculateRz(doubleOis.mOisAlgoInput, doubleOis.mOisAlgoOutput);
        doubleOis.mAngle = doubleOis.mOisAlgoOutput.mAngle;
        doubleOis.mLux = doubleOis.mOisAlgoOutput.mAverLux;

        Logger.debug("DoubleOis", "onCaptureAvailable, ret: " + algorithmRet + ", mAngle: " + doubleOis.mAngle + ", mLux: " + doubleOis.mLux);

        // An angle at or below 1e-6, including zero and negative values, counts as a failed
        // measurement. Fail is reported and no state step runs.
        if (1e-06 >= doubleOis.mAngle) {
            Logger.error("DoubleOis", "onCaptureAvailable, angle is error, so return");
            doubleOis.Fail("angle is error");
            image.close();
            return;
        }

        if (doubleOis.mTestState == 0) {
            doubleOis.doSrCalculateRz(doubleOis.mAngle, doubleOis.mLux);
        } else if (1 == doubleOis.mTestState) {
            doubleOis.defineOnAndCalcSr();
            doubleOis.doCalibrate();
        } else if (2 == doubleOis.mTestState) {
            doubleOis.defineOnAndCalcSr();
            // In the final state, message 1 makes MainHandler refresh the text and the result is
            // marked 1. Setting mCanCloseCamera lets MMIReceiver's exit action finish the screen.
            doubleOis.mMainHandler.sendEmptyMessage(1);
            doubleOis.mEndTime = System.currentTimeMillis();
            DoubleOis.mTestResult.result = 1;
            doubleOis.saveEndDataToReport();
            doubleOis.saveImage(doubleOis.mMaxData);
            doubleOis.mCanCloseCamera = true;
            Logger.debug("DoubleOis", "mTestState: TEST_STATE_LAST, mOisSrRz: " + doubleOis.mOisSrRz);
        }

        image.close();
    }

    final DoubleOis doubleOis;
}
