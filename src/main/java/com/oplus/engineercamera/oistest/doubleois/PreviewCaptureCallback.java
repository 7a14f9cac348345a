/*
 * Runs on each completed preview capture to keep the lens focus fixed and to pick up vendor
 * values. On the first result it looks up four vendor tags among the result and request keys. It
 * caches the tags it finds on DoubleOis and lists the missing ones in a floating warning. On every
 * result it reads the current AF DAC, pins focus to a target DAC once the test has started, and
 * fills the initial gyro gains in modes 1 and 2. It keeps refreshing the preview while the DAC is
 * off target.
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.WarningMessageFloatView;

import app.log.Logger;

import app.camera.EngineerCameraMetaData;

class PreviewCaptureCallback extends CameraCaptureSession.CaptureCallback {

    PreviewCaptureCallback(DoubleOis doubleOis) {
        this.doubleOis = doubleOis;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        String key;
        // The key sets are cached after the first call, so the lookup and the warning run only
        // once unless either field goes back to null.
        if (doubleOis.mTotalCaptureResultKeys == null || doubleOis.mCaptureRequestKeys == null) {
            doubleOis.mTotalCaptureResultKeys = totalCaptureResult.getKeys();
            doubleOis.mCaptureRequestKeys = captureRequest.getKeys();

            StringBuilder stringBuilder = new StringBuilder();
            // Each tag is looked up by name among the available keys. A missing tag adds a line to
            // the warning text; a found one is stored for later reads or writes.
            key = "com.oplus.af.dac.value";
            if (EngineerCameraMetaData.noneMatchCaptureResult(doubleOis.mTotalCaptureResultKeys, key)) {
                stringBuilder.append(key);
                stringBuilder.append("\n");
            } else {
                doubleOis.mGetAfDac = EngineerCameraMetaData.findAnyCaptureResult(doubleOis.mTotalCaptureResultKeys, key);
            }

            key = "com.oplus.af.set.dac.value";
            if (EngineerCameraMetaData.noneMatchCaptureRequest(doubleOis.mCaptureRequestKeys, key)) {
                stringBuilder.append(key);
                stringBuilder.append("\n");
            } else {
                doubleOis.mSetAfDac = EngineerCameraMetaData.findAnyCaptureRequest(doubleOis.mCaptureRequestKeys, key);
            }

            key = "com.oplus.engineercamera.double.ois.calibration.initialgyrogain";
            if (EngineerCameraMetaData.noneMatchCaptureResult(doubleOis.mTotalCaptureResultKeys, key)) {
                stringBuilder.append(key);
                stringBuilder.append("\n");
            } else {
                doubleOis.mDoubleOisCalibrationInitial = EngineerCameraMetaData.findAnyCaptureResult(doubleOis.mTotalCaptureResultKeys, key);
            }

            // The stateCtrl tag is only checked for presence; no key is stored for it here.
            key = "com.oplus.engineercamera.double.ois.calibration.stateCtrl";
            if (EngineerCameraMetaData.noneMatchCaptureRequest(doubleOis.mCaptureRequestKeys, key)) {
                stringBuilder.append(key);
                stringBuilder.append("\n");
            }

            // The builder holds one line per missing tag. When all four tags are present it stays
            // empty and no warning appears.
            if (!TextUtils.isEmpty(stringBuilder)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(doubleOis.getApplicationContext());
                warningMessageFloatView.setTitle(doubleOis.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(stringBuilder.toString());
                warningMessageFloatView.show();
            }
        }

        // Both the cached key and its value must be non-null. An empty array leaves
        // mMainCameraDacValue unchanged.
        if (doubleOis.mGetAfDac != null && totalCaptureResult.get(doubleOis.mGetAfDac) != null) {
            if (((int[])totalCaptureResult.get(doubleOis.mGetAfDac)).length > 0) {
                doubleOis.mMainCameraDacValue = ((int[])totalCaptureResult.get(doubleOis.mGetAfDac))[0];
                Logger.info("DoubleOis", "onCaptureCompleted, mMainCameraDacValue: " + doubleOis.mMainCameraDacValue);
            }
        }

        CaptureRequest.Builder builder = doubleOis.mCameraManager.getPreviewRequestBuilder();
        // Focus is pinned only after the test has started (mCurrentState nonzero) and while the
        // lens is off target. AF is switched off. mStillDac is written,
        // or the current DAC when mStillDac is 0.
        if (doubleOis.mSetAfDac != null && doubleOis.mCurrentState != 0 && doubleOis.mMainCameraDacValue != doubleOis.mStillDac) {
            try {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                if (doubleOis.mStillDac != 0) {
                    builder.set(doubleOis.mSetAfDac, new int[]{doubleOis.mStillDac});
                    Logger.info("DoubleOis", "onCaptureCompleted, set dac StillDac: " + doubleOis.mStillDac);
                } else {
                    builder.set(doubleOis.mSetAfDac, new int[]{doubleOis.mMainCameraDacValue});
                    Logger.info("DoubleOis", "onCaptureCompleted, set dac mMainCameraDacValue: " + doubleOis.mMainCameraDacValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The gains are read only while one of them is still 0, so they are captured once. Mode 1
        // takes array elements 0 and 1, and mode 2 takes elements 2 and 3. For example, in mode 2
        // a value [a, b, c, d] gives X = c and Y = d.
        if ((1 == doubleOis.mCurrentGyroGainMode || 2 == doubleOis.mCurrentGyroGainMode) && (doubleOis.mInitialGainX == 0 || doubleOis.mInitialGainY == 0)) {
            if (doubleOis.mDoubleOisCalibrationInitial != null && totalCaptureResult.get(doubleOis.mDoubleOisCalibrationInitial) != null
                    && ((int[]) totalCaptureResult.get(doubleOis.mDoubleOisCalibrationInitial)).length > 0) {
                if (1 == doubleOis.mCurrentGyroGainMode) {
                    doubleOis.mInitialGainX = ((int[]) totalCaptureResult.get(doubleOis.mDoubleOisCalibrationInitial))[0];
                    doubleOis.mInitialGainY = ((int[]) totalCaptureResult.get(doubleOis.mDoubleOisCalibrationInitial))[1];
                } else if (2 == doubleOis.mCurrentGyroGainMode) {
                    doubleOis.mInitialGainX = ((int[]) totalCaptureResult.get(doubleOis.mDoubleOisCalibrationInitial))[2];
                    doubleOis.mInitialGainY = ((int[]) totalCaptureResult.get(doubleOis.mDoubleOisCalibrationInitial))[3];
                }
                Logger.info("DoubleOis", "onCaptureCompleted, mInitialGainX: " + doubleOis.mInitialGainX + ", mInitialGainY: " + doubleOis.mInitialGainY);
            }
        }

        // Until the reported DAC equals mStillDac, each result re-sends the preview request so the
        // focus setting above takes effect. Once they match, this refresh is skipped.
        if (doubleOis.mMainCameraDacValue != doubleOis.mStillDac) {
            doubleOis.mCameraManager.updatePreview();
        }
    }

    final DoubleOis doubleOis;
}
