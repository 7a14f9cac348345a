/*
 * Handles each completed preview frame and writes what it reads into the shared
 * CameraTripleCalibration fields. Until both key sets are cached, it caches them, resolves the
 * vendor tags it needs and shows a floating warning naming any that are absent. Once, while
 * mInitializedDacState is 0, it reads the AF DAC and OIS hall values, saves the parameters for
 * camera type 8 or 11, fixes the DAC on the preview request and resubmits the preview. On every
 * frame it reads per-camera exposure times to build YUV dump paths, and while mbInWritingEeprom is
 * set it polls the EEPROM status and posts the pass or fail screen.
 */
package com.oplus.engineercamera.tripletest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import java.util.Arrays;

import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

class CameraTripleCalibration$11 extends CameraCaptureSession.CaptureCallback {
    /**
     * The activity whose fields this callback reads and writes; onBeforePreview in
     * CameraTripleCalibration$10 also assigns mOisControlStateTag and mSetExposureTimeTag, and the
     * first frame here resolves them again with the same lookup.
     */
    final CameraTripleCalibration calibration;

    CameraTripleCalibration$11(CameraTripleCalibration cameraTripleCalibration) {
        this.calibration = cameraTripleCalibration;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        // Runs while either cached key set is null; once both are stored, later frames skip
        // straight to the per-frame work below.
        if (!(this.calibration.mCaptureRequestKeys != null && this.calibration.mTotalCaptureResultKeys != null)) {
            this.calibration.mCaptureRequestKeys = captureRequest.getKeys();
            this.calibration.mTotalCaptureResultKeys = totalCaptureResult.getKeys();
            // Collects the vendor tags the device does not support
            StringBuilder missingTags = new StringBuilder();
            // Each tag follows the same pattern: if it is absent, its name plus a newline goes
            // into missingTags and the field is left as it was; otherwise the matching key is
            // stored. If only the DAC result key were absent, the warning would list just that one
            // name.
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                missingTags.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                missingTags.append("\n");
            } else {
                this.calibration.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                missingTags.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                missingTags.append("\n");
            } else {
                this.calibration.mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                missingTags.append("com.oplus.af.set.dac.value");
                missingTags.append("\n");
            } else {
                this.calibration.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
            }
            // Result-side tags are checked against the result key set, not the request key set.
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibration.mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                missingTags.append("com.oplus.af.dac.value");
                missingTags.append("\n");
            } else {
                this.calibration.mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(this.calibration.mTotalCaptureResultKeys, "com.oplus.af.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value")) {
                missingTags.append("com.oplus.engineercamera.physical.set.ae.value");
                missingTags.append("\n");
            } else {
                this.calibration.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibration.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibration.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value")) {
                missingTags.append("com.oplus.engineercamera.physical.get.ae.value");
                missingTags.append("\n");
            } else {
                this.calibration.mGetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureResult(this.calibration.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value");
            }
            // The warning appears only when at least one tag name was collected.
            if (!TextUtils.isEmpty(missingTags)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.calibration.getApplicationContext());
                warningMessageFloatView.setTitle(this.calibration.getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(missingTags.toString());
                warningMessageFloatView.show();
            }
        }
        // These three request values feed only the debug log at the end of this method.
        int aeMode = captureRequest.get(CaptureRequest.CONTROL_AE_MODE).intValue();
        int afMode = captureRequest.get(CaptureRequest.CONTROL_AF_MODE).intValue();
        int iso = captureRequest.get(CaptureRequest.SENSOR_SENSITIVITY).intValue();
        // Frame number and sensor timestamp are refreshed on every frame; the frame number becomes
        // part of each YUV dump path built below.
        this.calibration.mFrameNumber = totalCaptureResult.getFrameNumber();
        this.calibration.mPreviewFrameTimeStamp = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP).longValue();
        // One-time setup: the state becomes 1 inside this block, so later frames never repeat the
        // DAC read, the parameter save or the preview update.
        if (this.calibration.mInitializedDacState == 0) {
            // Skipped unless the result tag is resolved and the frame carries a non-empty array;
            // when skipped, the DAC fields keep their earlier values.
            if (!(this.calibration.mGetAfDacVendorTag == null || totalCaptureResult.get(this.calibration.mGetAfDacVendorTag) == null || ((int[]) totalCaptureResult.get(this.calibration.mGetAfDacVendorTag)).length <= 0)) {
                Logger.debug("CameraTripleCalibration", "onCaptureCompleted, contains set af dac key");
                int[] afDacValue = (int[]) totalCaptureResult.get(this.calibration.mGetAfDacVendorTag);
                // The array is read as main, wide, tele; a shorter array such as [300, 250] is
                // only logged and sets nothing.
                if (afDacValue.length >= 3) {
                    this.calibration.mMainCameraDacValue = afDacValue[0];
                    this.calibration.mWideCameraDacValue = afDacValue[1];
                    this.calibration.mTeleCameraDacValue = afDacValue[2];
                    Logger.debug("CameraTripleCalibration", "onCaptureCompleted, get af dac mMainCameraDacValue: " + this.calibration.mMainCameraDacValue + ", mWideCameraDacValue: " + this.calibration.mWideCameraDacValue + ", mTeleCameraDacValue: " + this.calibration.mTeleCameraDacValue);
                } else {
                    Logger.error("CameraTripleCalibration", "onCaptureCompleted, get af dac exception, afDacValue: " + Arrays.toString(afDacValue));
                }
            }
            // mGetOisHallTag is not assigned in this callback, so this block runs only if it
            // already holds a key when the frame arrives.
            if (!(this.calibration.mGetOisHallTag == null || totalCaptureResult.get(this.calibration.mGetOisHallTag) == null || ((int[]) totalCaptureResult.get(this.calibration.mGetOisHallTag)).length <= 0)) {
                Logger.debug("CameraTripleCalibration", "onCaptureCompleted, contains ois hall key");
                int[] oisHallValue = (int[]) totalCaptureResult.get(this.calibration.mGetOisHallTag);
                // Four entries are expected: main X, main Y, tele X, tele Y; the wide camera has
                // no hall values here.
                if (oisHallValue.length >= 4) {
                    this.calibration.mMainCameraOisXHallValue = oisHallValue[0];
                    this.calibration.mMainCameraOisYHallValue = oisHallValue[1];
                    this.calibration.mTeleCameraOisXHallValue = oisHallValue[2];
                    this.calibration.mTeleCameraOisYHallValue = oisHallValue[3];
                    Logger.debug("CameraTripleCalibration", "onCaptureCompleted, ois is: " + this.calibration.mMainCameraOisXHallValue + ", " + ", " + this.calibration.mMainCameraOisYHallValue + ", " + this.calibration.mTeleCameraOisXHallValue + ", " + this.calibration.mTeleCameraOisYHallValue);
                } else {
                    Logger.error("CameraTripleCalibration", "onCaptureCompleted, get ois hall exception, oisHallValue: " + Arrays.toString(oisHallValue));
                }
            }
            this.calibration.mInitializedDacState = 1;
            // Type 8 saves the camera 4 parameters and type 11 the camera 5 parameters; any other
            // type saves none, though the DAC lock still follows.
            if (8 == this.calibration.mCameraType) {
                this.calibration.saveCamera4Params();
            } else if (11 == this.calibration.mCameraType) {
                this.calibration.saveCamera5Params();
            }
            // Lock the AF DAC values read from the first frame
            CaptureRequest.Builder previewBuilder = this.calibration.mEngineerCameraManager.getPreviewRequestBuilder();
            // The lock is applied only when the set-DAC tag resolved, but updatePreview runs
            // either way, so the preview is resubmitted even without it.
            if (this.calibration.mSetAfDacVendorTag != null) {
                try {
                    // Autofocus is turned off so it does not move the lens away from the
                    // fixed DAC values.
                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    // Written in the same main, wide, tele order they were read in; if the read
                    // was skipped, the earlier field values are written.
                    previewBuilder.set(this.calibration.mSetAfDacVendorTag, new int[]{this.calibration.mMainCameraDacValue, this.calibration.mWideCameraDacValue, this.calibration.mTeleCameraDacValue});
                } catch (Exception e) {
                    // A failed set is only logged; the preview is still updated afterwards.
                    Logger.error("CameraTripleCalibration", "onCaptureCompleted, e: " + e);
                }
            }
            this.calibration.mEngineerCameraManager.updatePreview();
        }
        // Runs on every frame that carries the exposure result tag; the main, wide, tele order
        // matches the target array that onBeforePreview in CameraTripleCalibration$10 writes
        // through mSetExposureTimeTag.
        if (this.calibration.mGetExposureTimeTag != null && totalCaptureResult.get(this.calibration.mGetExposureTimeTag) != null && ((long[]) totalCaptureResult.get(this.calibration.mGetExposureTimeTag)).length > 0) {
            Logger.debug("CameraTripleCalibration", "onCaptureCompleted, contains get ae value key");
            long[] exposureTimes = (long[]) totalCaptureResult.get(this.calibration.mGetExposureTimeTag);
            // With fewer than three entries the previous exposure values stay, and the comparisons
            // below use them.
            if (exposureTimes.length >= 3) {
                this.calibration.mMainPreviewExposureTime = exposureTimes[0];
                this.calibration.mWidePreviewExposureTime = exposureTimes[1];
                this.calibration.mTelePreviewExposureTime = exposureTimes[2];
                Logger.debug("CameraTripleCalibration", "onCaptureCompleted, mMainPreviewExposureTime: " + this.calibration.mMainPreviewExposureTime + ", mWidePreviewExposureTime: " + this.calibration.mWidePreviewExposureTime + ", mTelePreviewExposureTime: " + this.calibration.mTelePreviewExposureTime);
            }
            // A dump path is built only while that camera's AE result is unfinished and the
            // reported exposure equals the target exactly; with a target of 10000000, a report of
            // 9999000 builds nothing for this frame.
            if (!this.calibration.mMainAeResult.isFinish && this.calibration.mMainPreviewExposureTime == this.calibration.mMainTargetExposureTime) {
                this.calibration.mMainYuvPath = CameraUtil.buildFileName("/sdcard/triple_calibration_mw/main_dump/", "R0", this.calibration.mFrameNumber, this.calibration.mMainPreviewExposureTime, this.calibration.mMainCameraDacValue, null, ".yuv");
            }
            // The main camera is always checked; type 8 also checks wide under the mw directory,
            // type 11 checks tele under the mt directory, and other types check only main.
            if (8 == this.calibration.mCameraType) {
                if (!this.calibration.mWideAeResult.isFinish && this.calibration.mWidePreviewExposureTime == this.calibration.mWideTargetExposureTime) {
                    this.calibration.mWideYuvPath = CameraUtil.buildFileName("/sdcard/triple_calibration_mw/wide_dump/", "R1", this.calibration.mFrameNumber, this.calibration.mWidePreviewExposureTime, this.calibration.mWideCameraDacValue, null, ".yuv");
                }
            } else if (11 == this.calibration.mCameraType && !this.calibration.mTeleAeResult.isFinish && this.calibration.mTelePreviewExposureTime == this.calibration.mTeleTargetExposureTime) {
                this.calibration.mTeleYuvPath = CameraUtil.buildFileName("/sdcard/triple_calibration_mt/tele_dump/", "R2", this.calibration.mFrameNumber, this.calibration.mTelePreviewExposureTime, this.calibration.mTeleCameraDacValue, null, ".yuv");
            }
        }
        if (this.calibration.mbInWritingEeprom) {
            // While the write flag is set, the status tag is looked up on each frame from the
            // cached result key set.
            this.calibration.mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(this.calibration.mTotalCaptureResultKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            if (this.calibration.mResultWriteEepromTag != null && totalCaptureResult.get(this.calibration.mResultWriteEepromTag) != null && ((int[]) totalCaptureResult.get(this.calibration.mResultWriteEepromTag)).length > 0) {
                // Only the first element is read; any status other than 2, 3 or 4 leaves the flag
                // set, so the next frame polls again.
                int status = ((int[]) totalCaptureResult.get(this.calibration.mResultWriteEepromTag))[0];
                // Status 2 means the EEPROM write passed, 3 or 4 that it failed
                if (2 == status) {
                    // Clearing the flag first keeps later frames from reporting the result twice;
                    // the result file and the static sTestPass record the outcome before the UI is
                    // touched.
                    this.calibration.mbInWritingEeprom = false;
                    CameraUtil.createResultFile(this.calibration.mSdcardTripleCalibrationPath, true);
                    CameraTripleCalibration.sTestPass = 1;
                    // The view change is posted with runOnUiThread because Android views may only
                    // be changed on the UI thread.
                    this.calibration.mActivity.runOnUiThread(new CameraTripleCalibration$11$1(this));
                } else if (3 == status || 4 == status) {
                    this.calibration.mbInWritingEeprom = false;
                    CameraUtil.createResultFile(this.calibration.mSdcardTripleCalibrationPath, false);
                    CameraTripleCalibration.sTestPass = 0;
                    this.calibration.mActivity.runOnUiThread(new CameraTripleCalibration$11$2(this));
                }
                Logger.debug("CameraTripleCalibration", "onCaptureCompleted, status: " + status + ", mbInWritingEeprom: " + this.calibration.mbInWritingEeprom);
            }
        }
        // Logged for every frame, including frames that only passed through the exposure checks.
        Logger.debug("CameraTripleCalibration", "onCaptureCompleted, mFrameNumber: " + this.calibration.mFrameNumber + ", aeMode: " + aeMode + ", afMode: " + afMode + ", iso: " + iso + ", mPreviewFrameTimeStamp: " + this.calibration.mPreviewFrameTimeStamp + ", mMainPreviewExposureTime: " + this.calibration.mMainPreviewExposureTime + ", mMainTargetExposureTime: " + this.calibration.mMainTargetExposureTime + ", mWidePreviewExposureTime: " + this.calibration.mWidePreviewExposureTime + ", mWideTargetExposureTime: " + this.calibration.mWideTargetExposureTime + ", mTelePreviewExposureTime: " + this.calibration.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.calibration.mTeleTargetExposureTime);
    }
}
