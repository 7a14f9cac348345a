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

/**
 * Per-frame preview callback. The first frame resolves vendor tags, then each frame tracks
 * exposure, AF DAC and OIS hall values, names dump files and watches the EEPROM write status.
 */
class EfficiencyTripleCalibrationTest$11 extends CameraCaptureSession.CaptureCallback {
    final EfficiencyTripleCalibrationTest this$0;

    EfficiencyTripleCalibrationTest$11(EfficiencyTripleCalibrationTest this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // Runs only while either key set is still unset. Each missing tag name is collected on its
        // own line.
        if (this.this$0.mCaptureRequestKeys == null || this.this$0.mTotalCaptureResultKeys == null) {
            this.this$0.mCaptureRequestKeys = request.getKeys();
            this.this$0.mTotalCaptureResultKeys = result.getKeys();
            StringBuilder stringBuffer = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                stringBuffer.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                stringBuffer.append("\n");
            } else {
                // Tags resolved here replace any found earlier in onBeforePreview.
                this.this$0.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                stringBuffer.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                stringBuffer.append("\n");
            } else {
                this.this$0.mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                stringBuffer.append("com.oplus.af.set.dac.value");
                stringBuffer.append("\n");
            } else {
                this.this$0.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.this$0.mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                stringBuffer.append("com.oplus.af.dac.value");
                stringBuffer.append("\n");
            } else {
                this.this$0.mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(this.this$0.mTotalCaptureResultKeys, "com.oplus.af.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value")) {
                stringBuffer.append("com.oplus.engineercamera.physical.set.ae.value");
                stringBuffer.append("\n");
            } else {
                this.this$0.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(this.this$0.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.this$0.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value")) {
                stringBuffer.append("com.oplus.engineercamera.physical.get.ae.value");
                stringBuffer.append("\n");
            } else {
                this.this$0.mGetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureResult(this.this$0.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value");
            }
            // The warning is shown only if at least one tag is missing. The test carries on
            // regardless.
            if (!TextUtils.isEmpty(stringBuffer)) {
                WarningMessageFloatView warningMessageWindow = new WarningMessageFloatView(this.this$0.getApplicationContext());
                warningMessageWindow.setTitle(this.this$0.getString(R.string.lack_vendor_tag_tip));
                warningMessageWindow.setContent(stringBuffer.toString());
                warningMessageWindow.show();
            }
        }
        // These values are only logged. Each unboxing throws if the request lacks that key.
        int aeMode = request.get(CaptureRequest.CONTROL_AE_MODE).intValue();
        int afMode = request.get(CaptureRequest.CONTROL_AF_MODE).intValue();
        int iso = request.get(CaptureRequest.SENSOR_SENSITIVITY).intValue();
        this.this$0.mFrameNumber = result.getFrameNumber();
        this.this$0.mPreviewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP).longValue();
        if (this.this$0.mGetExposureTimeTag != null && result.get(this.this$0.mGetExposureTimeTag) != null && ((long[]) result.get(this.this$0.mGetExposureTimeTag)).length > 0) {
            Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, contains get ae value key");
            long[] aeValue = (long[]) result.get(this.this$0.mGetExposureTimeTag);
            // A non-empty array with fewer than 3 entries leaves the previous exposure values in
            // place.
            if (aeValue.length >= 3) {
                this.this$0.mMainPreviewExposureTime = aeValue[0];
                this.this$0.mWidePreviewExposureTime = aeValue[1];
                this.this$0.mTelePreviewExposureTime = aeValue[2];
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, mMainPreviewExposureTime: " + this.this$0.mMainPreviewExposureTime + ", mWidePreviewExposureTime: " + this.this$0.mWidePreviewExposureTime + ", mTelePreviewExposureTime: " + this.this$0.mTelePreviewExposureTime);
            }
            // A dump path is set only when the reported exposure exactly equals the target and
            // that camera's AE result is unfinished. For example, a target of 10000000 with a
            // reported 9990000 gives no path.
            if (!(this.this$0.mMainAeResult.isFinish || this.this$0.mMainPreviewExposureTime != this.this$0.mMainTargetExposureTime)) {
                // Main and wide dumps go under the Mw path and tele dumps under the Mt path. Each
                // name embeds the frame number, the exposure and the DAC value.
                this.this$0.mMainYuvPath = CameraUtil.buildFileName(this.this$0.mSdcardTripleCalibrationMwPath + "main_dump/", "R0", this.this$0.mFrameNumber, this.this$0.mMainPreviewExposureTime, this.this$0.mMainCameraDacValue, null, ".yuv");
            }
            if (!(this.this$0.mWideAeResult.isFinish || this.this$0.mWidePreviewExposureTime != this.this$0.mWideTargetExposureTime)) {
                this.this$0.mWideYuvPath = CameraUtil.buildFileName(this.this$0.mSdcardTripleCalibrationMwPath + "wide_dump/", "R1", this.this$0.mFrameNumber, this.this$0.mWidePreviewExposureTime, this.this$0.mWideCameraDacValue, null, ".yuv");
            }
            if (!(this.this$0.mTeleAeResult.isFinish || this.this$0.mTelePreviewExposureTime != this.this$0.mTeleTargetExposureTime)) {
                this.this$0.mTeleYuvPath = CameraUtil.buildFileName(this.this$0.mSdcardTripleCalibrationMtPath + "tele_dump/", "R2", this.this$0.mFrameNumber, this.this$0.mTelePreviewExposureTime, this.this$0.mTeleCameraDacValue, null, ".yuv");
            }
        }
        Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, mFrameNumber: " + this.this$0.mFrameNumber + ", aeMode: " + aeMode + ", afMode: " + afMode + ", iso: " + iso + ", mPreviewFrameTimeStamp: " + this.this$0.mPreviewFrameTimeStamp + ", mMainPreviewExposureTime: " + this.this$0.mMainPreviewExposureTime + ", mMainTargetExposureTime: " + this.this$0.mMainTargetExposureTime + ", mWidePreviewExposureTime: " + this.this$0.mWidePreviewExposureTime + ", mWideTargetExposureTime: " + this.this$0.mWideTargetExposureTime + ", mTelePreviewExposureTime: " + this.this$0.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.this$0.mTeleTargetExposureTime);
        // State 0 means the DAC values have not been read yet. The block runs once and moves to
        // state 1 even when the tags are missing, leaving the defaults.
        if (this.this$0.mInitializedDacState == 0) {
            if (!(this.this$0.mGetAfDacVendorTag == null || result.get(this.this$0.mGetAfDacVendorTag) == null || ((int[]) result.get(this.this$0.mGetAfDacVendorTag)).length <= 0)) {
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, contains set af dac key");
                int[] afDacValue = (int[]) result.get(this.this$0.mGetAfDacVendorTag);
                // DAC order is main, wide, tele. A shorter array is only logged.
                if (afDacValue.length >= 3) {
                    this.this$0.mMainCameraDacValue = afDacValue[0];
                    this.this$0.mWideCameraDacValue = afDacValue[1];
                    this.this$0.mTeleCameraDacValue = afDacValue[2];
                    Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, get af dac mMainCameraDacValue: " + this.this$0.mMainCameraDacValue + ", mWideCameraDacValue: " + this.this$0.mWideCameraDacValue + ", mTeleCameraDacValue: " + this.this$0.mTeleCameraDacValue);
                } else {
                    Logger.error("EfficiencyTripleCalibrationTest", "onCaptureCompleted, get af dac exception, afDacValue: " + Arrays.toString(afDacValue));
                }
            }
            if (!(this.this$0.mGetOisHallTag == null || result.get(this.this$0.mGetOisHallTag) == null || ((int[]) result.get(this.this$0.mGetOisHallTag)).length <= 0)) {
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, contains ois hall key");
                int[] oisHallValue = (int[]) result.get(this.this$0.mGetOisHallTag);
                // The hall array needs 4 values: main X and Y, then tele X and Y. There is no wide
                // entry.
                if (oisHallValue.length >= 4) {
                    this.this$0.mMainCameraOisXHallValue = oisHallValue[0];
                    this.this$0.mMainCameraOisYHallValue = oisHallValue[1];
                    this.this$0.mTeleCameraOisXHallValue = oisHallValue[2];
                    this.this$0.mTeleCameraOisYHallValue = oisHallValue[3];
                    Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, ois is: " + this.this$0.mMainCameraOisXHallValue + ", , " + this.this$0.mMainCameraOisYHallValue + ", " + this.this$0.mTeleCameraOisXHallValue + ", " + this.this$0.mTeleCameraOisYHallValue);
                } else {
                    Logger.error("EfficiencyTripleCalibrationTest", "onCaptureCompleted, get ois hall exception, oisHallValue: " + Arrays.toString(oisHallValue));
                }
            }
            this.this$0.mInitializedDacState = 1;
            // Parameters are saved after the DAC and hall values are read and before focus is
            // locked.
            this.this$0.saveCameraParams();
            CaptureRequest.Builder previewRequestBuilder = this.this$0.mCameraManager.getPreviewRequestBuilder();
            if (this.this$0.mSetAfDacVendorTag != null) {
                try {
                    // AF mode OFF lets the read DAC positions be written back and held for the
                    // rest of the preview.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    previewRequestBuilder.set(this.this$0.mSetAfDacVendorTag, new int[]{this.this$0.mMainCameraDacValue, this.this$0.mWideCameraDacValue, this.this$0.mTeleCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The preview is updated even when the DAC tag is missing.
            this.this$0.mCameraManager.updatePreview();
        }
        if (this.this$0.mbInWritingEeprom) {
            // The result tag is looked up on every frame from the cached key set, using the same
            // name as the request tag.
            this.this$0.mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(this.this$0.mTotalCaptureResultKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            if (this.this$0.mResultWriteEepromTag != null && result.get(this.this$0.mResultWriteEepromTag) != null && ((int[]) result.get(this.this$0.mResultWriteEepromTag)).length > 0) {
                int status = ((int[]) result.get(this.this$0.mResultWriteEepromTag))[0];
                // Status 2 counts as pass, and 3 or 4 as fail. Any other status keeps polling on
                // later frames. The writing flag is cleared first, so each outcome is handled
                // once.
                if (2 == status) {
                    this.this$0.mbInWritingEeprom = false;
                    CameraUtil.createResultFile(this.this$0.mSdcardTripleCalibrationMwPath, true);
                    CameraUtil.createResultFile(this.this$0.mSdcardTripleCalibrationMtPath, true);
                    EfficiencyTripleCalibrationTest.sTestPass = 1;
                    this.this$0.mActivity.runOnUiThread(new EfficiencyTripleCalibrationTest$11$1(this));
                } else if (3 == status || 4 == status) {
                    this.this$0.mbInWritingEeprom = false;
                    CameraUtil.createResultFile(this.this$0.mSdcardTripleCalibrationMwPath, false);
                    CameraUtil.createResultFile(this.this$0.mSdcardTripleCalibrationMtPath, false);
                    EfficiencyTripleCalibrationTest.sTestPass = 0;
                    this.this$0.mActivity.runOnUiThread(new EfficiencyTripleCalibrationTest$11$2(this));
                }
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, status: " + status + ", mbInWritingEeprom: " + this.this$0.mbInWritingEeprom);
            }
        }
    }
}
