/*
 * Acts as the camera2 capture callback for the OIS vibration calibration screen. On the first
 * completed frame it looks up vendor request and result keys in that frame's key lists and stores
 * them on the parent activity, and it shows a floating warning naming each key it cannot find. On
 * every frame it records the frame number, timestamp, exposure time and lens DAC values on the
 * parent. It then sets pendingAlgo once the frame matches the targets of the current AE or AF
 * step. The per-frame reads depend on the keys resolved in that first pass.
 */
package com.oplus.engineercamera.oistest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraMetaData;

import app.log.Logger;

import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

/**
 * Resolves vendor tags from the first capture, and for each result decides whether its frame is
 * ready for the AE or AF step (pendingAlgo, with the raw dump path of that frame).
 */
class CalibrateCaptureCallback extends CameraCaptureSession.CaptureCallback {
    CalibrateCaptureCallback(CameraOisVibrateCalibration parent) {
        mParent = parent;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                   TotalCaptureResult result) {
        // These three are only logged. The request must carry each key, since unboxing a null
        // Integer into an int throws NullPointerException.
        int aeMode;
        int afMode;
        int iso;
        // Both key lists are filled here, so this block runs once unless the parent clears itemsX
        // or itemsY again.
        if (mParent.itemsX == null || mParent.itemsY == null) {
            mParent.itemsX = result.getKeys();
            mParent.itemsY = request.getKeys();
            // sb collects the name of each missing key, one per line, and the warning below
            // appears only when at least one key is missing.
            StringBuilder sb = new StringBuilder();
            mParent.physicalDacKey = EngineerCameraMetaData.findAnyCaptureRequest(
                    mParent.itemsY,
                    "com.oplus.engineercamera.physical.set.af.dac.value");
            if (mParent.physicalDacKey == null) {
                sb.append("com.oplus.engineercamera.physical.set.af.dac.value");
                sb.append("\n");
            }
            mParent.lastResultKey = EngineerCameraMetaData.findAnyCaptureResult(
                    mParent.itemsX,
                    "com.oplus.engineercamera.physical.get.af.dac.value");
            if (mParent.lastResultKey == null) {
                sb.append("com.oplus.engineercamera.physical.get.af.dac.value");
                sb.append("\n");
            }
            // For the remaining keys, the code tests noneMatch before fetching. A missing key
            // therefore leaves the parent field at its earlier value instead of assigning it.
            if (EngineerCameraMetaData.noneMatchCaptureResult(mParent.itemsX,
                    "com.oplus.af.dac.value")) {
                sb.append("com.oplus.af.dac.value");
                sb.append("\n");
            } else {
                mParent.resultKey = EngineerCameraMetaData.findAnyCaptureResult(
                        mParent.itemsX, "com.oplus.af.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(mParent.itemsY,
                    "com.oplus.af.set.dac.value")) {
                sb.append("com.oplus.af.set.dac.value");
                sb.append("\n");
            } else {
                mParent.requestKey = EngineerCameraMetaData.findAnyCaptureRequest(
                        mParent.itemsY,
                        "com.oplus.af.set.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(mParent.itemsY,
                    "com.oplus.engineercamera.sois.calibration.results")) {
                sb.append("com.oplus.engineercamera.sois.calibration.results");
                sb.append("\n");
            } else {
                mParent.oisResultKey = EngineerCameraMetaData.findAnyCaptureRequest(
                        mParent.itemsY,
                        "com.oplus.engineercamera.sois.calibration.results");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(mParent.itemsY,
                    "com.oplus.engineercamera.sois.calibration.parameters")) {
                sb.append("com.oplus.engineercamera.sois.calibration.parameters");
                sb.append("\n");
            } else {
                mParent.calibParamKey = EngineerCameraMetaData.findAnyCaptureRequest(
                        mParent.itemsY,
                        "com.oplus.engineercamera.sois.calibration.parameters");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(mParent.itemsY,
                    "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                sb.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                sb.append("\n");
            } else {
                mParent.stateCtrlKey = EngineerCameraMetaData.findAnyCaptureRequest(
                        mParent.itemsY,
                        "com.oplus.engineercamera.ois.calibration.stateCtrl");
            }
            // TextUtils.isEmpty takes the builder as a CharSequence and is true when every key was
            // found.
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView mWarningMessageFloatView
                        = new WarningMessageFloatView(mParent.getApplicationContext());
                mWarningMessageFloatView.setTitle(
                        mParent.getString(R.string.lack_vendor_tag_tip));
                mWarningMessageFloatView.setContent(sb.toString());
                mWarningMessageFloatView.show();
            }
        }

        // mainCameraDacValue takes element 0 of the int[] result. It is left unchanged when the
        // key is unresolved, the value is absent or the array is empty.
        if (null != mParent.resultKey) {
            if (result.get(mParent.resultKey) != null) {
                if (((int[]) result.get(mParent.resultKey)).length > 0) {
                    mParent.mainCameraDacValue = ((int[]) result.get(mParent.resultKey))[0];
                    Logger.verbose("CameraOisVibrateCalibration",
                            "onCaptureCompleted, mMainCameraDacValue: "
                                    + mParent.mainCameraDacValue);
                }
            }
        }
        aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
        afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
        iso = request.get(CaptureRequest.SENSOR_SENSITIVITY);
        // These parent fields are overwritten on every frame, so they always describe the latest
        // completed capture.
        mParent.frameNumber = result.getFrameNumber();
        mParent.previewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        mParent.previewExposureTime = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        // When the DAC cannot be read, previewDacValue keeps the value from an earlier frame and
        // only an error is logged. The match tests below then compare that older value.
        if (mParent.lastResultKey != null
                && result.get(mParent.lastResultKey) != null
                && ((int[]) result.get(mParent.lastResultKey)).length > 0) {
            mParent.previewDacValue =
                    ((int[]) result.get(mParent.lastResultKey))[0];
        } else {
            Logger.error("CameraOisVibrateCalibration",
                    "onCaptureCompleted, get preview dac value error");
        }
        Logger.debug("CameraOisVibrateCalibration", "onCaptureCompleted, mFrameNumber: "
                + mParent.frameNumber + ", aeMode: " + aeMode + ", afMode: " + afMode
                + ", iso: " + iso
                + ", mPreviewFrameTimeStamp: " + mParent.previewFrameTimeStamp
                + ", mPreviewExposureTime: " + mParent.previewExposureTime
                + ", mTargetExposureTime: " + mParent.mTargetExposureTime
                + ", mPreviewDacValue: " + mParent.previewDacValue
                + ", mTargetAfDacValue: " + mParent.mTargetAfDacValue);
        // The AE step accepts a frame whose requested exposure equals the target and whose DAC
        // equals the target, or any DAC on a fixed-focus sensor. For example, with a target of
        // 10000000 ns and DAC 300, a frame at 10000000 ns with DAC 300 qualifies, while DAC 298
        // qualifies only if fixFocusSensor is set.
        if (!mParent.aeResult.isFinish) {
            if (mParent.previewExposureTime == mParent.mTargetExposureTime
                    && (mParent.previewDacValue == mParent.mTargetAfDacValue
                    || mParent.fixFocusSensor)) {
                // The raw dump path is built from model name, frame number, exposure and DAC, so
                // each qualifying frame gets its own file name before pendingAlgo is raised.
                mParent.rawDumpPath = CameraUtil.buildFileName("/sdcard/ois_its_test/",
                        mParent.modelName, mParent.frameNumber,
                        mParent.previewExposureTime,
                        mParent.previewDacValue, null, ".raw");
                mParent.pendingAlgo = true;
            }
        } else {
            // Once AE is finished, fixed-focus sensors skip DAC matching and flag every frame.
            // Until sfrAlgoStarted is set, the AF result is marked as peaked and previewDacValue
            // is replaced by mPeakDAC.
            if (mParent.fixFocusSensor == true) {
                mParent.pendingAlgo = true;
                if (!mParent.sfrAlgoStarted) {
                    mParent.afResult.mbPeak = true;
                    mParent.previewDacValue = mParent.afResult.mPeakDAC;
                    Logger.debug("CameraOisVibrateCalibration",
                            "onCaptureCompleted, sensor is fix focus, so sfr algo start");
                }
                return;
            }
            // On focusable sensors the AF step needs an exact match between the frame's DAC and
            // the target.
            if (mParent.previewDacValue == mParent.mTargetAfDacValue) {
                mParent.rawDumpPath = CameraUtil.buildFileName("/sdcard/ois_its_test/",
                        mParent.modelName, mParent.frameNumber,
                        mParent.previewExposureTime,
                        mParent.previewDacValue, null, ".raw");
                mParent.pendingAlgo = true;
            }
        }
    }

    /**
     * Parent activity that owns every key, counter and flag read and written by this callback.
     */
    final CameraOisVibrateCalibration mParent;
}
