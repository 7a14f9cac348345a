/*
 * Per-frame capture callback that drives the triple calibration preview. On the first completed
 * frame it caches the request and result key sets, resolves the vendor tags it needs and shows a
 * warning that lists any missing tags. Every frame it records the frame number, the timestamp and
 * the per-camera exposure readback, and builds YUV dump paths for cameras whose exposure has
 * reached its target. Once, it reads the AF DAC and OIS hall values, saves them and locks focus at
 * those DAC positions. While an EEPROM write is pending it polls the write status and reports pass
 * or fail.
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

class EfficiencyTripleCalibrationTest$11 extends CameraCaptureSession.CaptureCallback {
    final EfficiencyTripleCalibrationTest calibrationTest;

    EfficiencyTripleCalibrationTest$11(EfficiencyTripleCalibrationTest calibrationTest) {
        this.calibrationTest = calibrationTest;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // This block runs while either cached key set is null, which is the case on the first
        // completed frame; once both sets are stored it is skipped.
        if (this.calibrationTest.mCaptureRequestKeys == null || this.calibrationTest.mTotalCaptureResultKeys == null) {
            this.calibrationTest.mCaptureRequestKeys = request.getKeys();
            this.calibrationTest.mTotalCaptureResultKeys = result.getKeys();
            // Collects the names of missing tags, one per line, for the warning shown below; each
            // tag that is present is stored in its field instead.
            StringBuilder stringBuffer = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                stringBuffer.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                stringBuffer.append("\n");
            } else {
                // This can replace the tag already found in onBeforePreview, using the same lookup
                // over this frame's request keys.
                this.calibrationTest.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                stringBuffer.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                stringBuffer.append("\n");
            } else {
                this.calibrationTest.mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                stringBuffer.append("com.oplus.af.set.dac.value");
                stringBuffer.append("\n");
            } else {
                this.calibrationTest.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
            }
            // The DAC and exposure readback tags are looked up in the result keys rather than the
            // request keys, because their values are read from results.
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibrationTest.mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                stringBuffer.append("com.oplus.af.dac.value");
                stringBuffer.append("\n");
            } else {
                this.calibrationTest.mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(this.calibrationTest.mTotalCaptureResultKeys, "com.oplus.af.dac.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value")) {
                stringBuffer.append("com.oplus.engineercamera.physical.set.ae.value");
                stringBuffer.append("\n");
            } else {
                this.calibrationTest.mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(this.calibrationTest.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.calibrationTest.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value")) {
                stringBuffer.append("com.oplus.engineercamera.physical.get.ae.value");
                stringBuffer.append("\n");
            } else {
                this.calibrationTest.mGetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureResult(this.calibrationTest.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value");
            }
            // The warning window appears only when at least one tag is missing; this callback
            // carries on either way.
            if (!TextUtils.isEmpty(stringBuffer)) {
                WarningMessageFloatView warningMessageWindow = new WarningMessageFloatView(this.calibrationTest.getApplicationContext());
                warningMessageWindow.setTitle(this.calibrationTest.getString(R.string.lack_vendor_tag_tip));
                warningMessageWindow.setContent(stringBuffer.toString());
                warningMessageWindow.show();
            }
        }
        // These three values are used only in the log line below.
        int aeMode = request.get(CaptureRequest.CONTROL_AE_MODE).intValue();
        int afMode = request.get(CaptureRequest.CONTROL_AF_MODE).intValue();
        int iso = request.get(CaptureRequest.SENSOR_SENSITIVITY).intValue();
        this.calibrationTest.mFrameNumber = result.getFrameNumber();
        this.calibrationTest.mPreviewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP).longValue();
        // The exposure readback is used only when the tag exists and the result carries a
        // non-empty array.
        if (this.calibrationTest.mGetExposureTimeTag != null && result.get(this.calibrationTest.mGetExposureTimeTag) != null && ((long[]) result.get(this.calibrationTest.mGetExposureTimeTag)).length > 0) {
            Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, contains get ae value key");
            long[] aeValue = (long[]) result.get(this.calibrationTest.mGetExposureTimeTag);
            // With fewer than three entries, the preview exposure fields keep their previous
            // values, yet the dump-path checks below still run against them.
            if (aeValue.length >= 3) {
                this.calibrationTest.mMainPreviewExposureTime = aeValue[0];
                this.calibrationTest.mWidePreviewExposureTime = aeValue[1];
                this.calibrationTest.mTelePreviewExposureTime = aeValue[2];
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, mMainPreviewExposureTime: " + this.calibrationTest.mMainPreviewExposureTime + ", mWidePreviewExposureTime: " + this.calibrationTest.mWidePreviewExposureTime + ", mTelePreviewExposureTime: " + this.calibrationTest.mTelePreviewExposureTime);
            }
            // This reads as: AE result not finished and preview exposure equal to the target.
            // Example: a target of 10000000, a readback of 10000000 and isFinish false build the
            // main path, while a readback of 9990000 leaves the previous path in place.
            if (!(this.calibrationTest.mMainAeResult.isFinish || this.calibrationTest.mMainPreviewExposureTime != this.calibrationTest.mMainTargetExposureTime)) {
                // The path is rebuilt on every matching frame from the frame number, the exposure
                // readback and the DAC value passed here.
                this.calibrationTest.mMainYuvPath = CameraUtil.buildFileName(this.calibrationTest.mSdcardTripleCalibrationMwPath + "main_dump/", "R0", this.calibrationTest.mFrameNumber, this.calibrationTest.mMainPreviewExposureTime, this.calibrationTest.mMainCameraDacValue, null, ".yuv");
            }
            if (!(this.calibrationTest.mWideAeResult.isFinish || this.calibrationTest.mWidePreviewExposureTime != this.calibrationTest.mWideTargetExposureTime)) {
                this.calibrationTest.mWideYuvPath = CameraUtil.buildFileName(this.calibrationTest.mSdcardTripleCalibrationMwPath + "wide_dump/", "R1", this.calibrationTest.mFrameNumber, this.calibrationTest.mWidePreviewExposureTime, this.calibrationTest.mWideCameraDacValue, null, ".yuv");
            }
            if (!(this.calibrationTest.mTeleAeResult.isFinish || this.calibrationTest.mTelePreviewExposureTime != this.calibrationTest.mTeleTargetExposureTime)) {
                // Tele dumps go under the MT calibration path, while main and wide share the MW
                // path.
                this.calibrationTest.mTeleYuvPath = CameraUtil.buildFileName(this.calibrationTest.mSdcardTripleCalibrationMtPath + "tele_dump/", "R2", this.calibrationTest.mFrameNumber, this.calibrationTest.mTelePreviewExposureTime, this.calibrationTest.mTeleCameraDacValue, null, ".yuv");
            }
        }
        Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, mFrameNumber: " + this.calibrationTest.mFrameNumber + ", aeMode: " + aeMode + ", afMode: " + afMode + ", iso: " + iso + ", mPreviewFrameTimeStamp: " + this.calibrationTest.mPreviewFrameTimeStamp + ", mMainPreviewExposureTime: " + this.calibrationTest.mMainPreviewExposureTime + ", mMainTargetExposureTime: " + this.calibrationTest.mMainTargetExposureTime + ", mWidePreviewExposureTime: " + this.calibrationTest.mWidePreviewExposureTime + ", mWideTargetExposureTime: " + this.calibrationTest.mWideTargetExposureTime + ", mTelePreviewExposureTime: " + this.calibrationTest.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.calibrationTest.mTeleTargetExposureTime);
        // This block runs while the DAC state is 0; it sets the state to 1 below, so it runs at
        // most once unless the state is set back to 0.
        if (this.calibrationTest.mInitializedDacState == 0) {
            // If the tag is absent or the array is empty, the DAC fields keep their earlier
            // values.
            if (!(this.calibrationTest.mGetAfDacVendorTag == null || result.get(this.calibrationTest.mGetAfDacVendorTag) == null || ((int[]) result.get(this.calibrationTest.mGetAfDacVendorTag)).length <= 0)) {
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, contains set af dac key");
                int[] afDacValue = (int[]) result.get(this.calibrationTest.mGetAfDacVendorTag);
                // The array order is main, wide, tele; a shorter non-empty array is only logged.
                if (afDacValue.length >= 3) {
                    this.calibrationTest.mMainCameraDacValue = afDacValue[0];
                    this.calibrationTest.mWideCameraDacValue = afDacValue[1];
                    this.calibrationTest.mTeleCameraDacValue = afDacValue[2];
                    Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, get af dac mMainCameraDacValue: " + this.calibrationTest.mMainCameraDacValue + ", mWideCameraDacValue: " + this.calibrationTest.mWideCameraDacValue + ", mTeleCameraDacValue: " + this.calibrationTest.mTeleCameraDacValue);
                } else {
                    Logger.error("EfficiencyTripleCalibrationTest", "onCaptureCompleted, get af dac exception, afDacValue: " + Arrays.toString(afDacValue));
                }
            }
            if (!(this.calibrationTest.mGetOisHallTag == null || result.get(this.calibrationTest.mGetOisHallTag) == null || ((int[]) result.get(this.calibrationTest.mGetOisHallTag)).length <= 0)) {
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, contains ois hall key");
                int[] oisHallValue = (int[]) result.get(this.calibrationTest.mGetOisHallTag);
                // The hall array holds X and Y for main and then for tele, four entries in all; no
                // wide values are read.
                if (oisHallValue.length >= 4) {
                    this.calibrationTest.mMainCameraOisXHallValue = oisHallValue[0];
                    this.calibrationTest.mMainCameraOisYHallValue = oisHallValue[1];
                    this.calibrationTest.mTeleCameraOisXHallValue = oisHallValue[2];
                    this.calibrationTest.mTeleCameraOisYHallValue = oisHallValue[3];
                    Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, ois is: " + this.calibrationTest.mMainCameraOisXHallValue + ", , " + this.calibrationTest.mMainCameraOisYHallValue + ", " + this.calibrationTest.mTeleCameraOisXHallValue + ", " + this.calibrationTest.mTeleCameraOisYHallValue);
                } else {
                    Logger.error("EfficiencyTripleCalibrationTest", "onCaptureCompleted, get ois hall exception, oisHallValue: " + Arrays.toString(oisHallValue));
                }
            }
            // The state is set before saving and updating the preview, so this block does not
            // repeat even if those later steps fail.
            this.calibrationTest.mInitializedDacState = 1;
            this.calibrationTest.saveCameraParams();
            // Changes go into the camera manager's preview request builder and take effect only
            // when updatePreview is called at the end of this block.
            CaptureRequest.Builder previewRequestBuilder = this.calibrationTest.mCameraManager.getPreviewRequestBuilder();
            if (this.calibrationTest.mSetAfDacVendorTag != null) {
                try {
                    // AF mode OFF lets the read DAC positions be written back and held for the
                    // rest of the preview.
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    previewRequestBuilder.set(this.calibrationTest.mSetAfDacVendorTag, new int[]{this.calibrationTest.mMainCameraDacValue, this.calibrationTest.mWideCameraDacValue, this.calibrationTest.mTeleCameraDacValue});
                } catch (Exception e) {
                    // A failure to set the tags is only printed, and updatePreview still runs with
                    // whatever was already set.
                    e.printStackTrace();
                }
            }
            this.calibrationTest.mCameraManager.updatePreview();
        }
        // While an EEPROM write is pending, every frame polls its status; statuses other than 2, 3
        // and 4 leave the flag set, so polling continues.
        if (this.calibrationTest.mbInWritingEeprom) {
            // The result tag is looked up in the key set cached from the first frame, not in this
            // frame's keys.
            this.calibrationTest.mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(this.calibrationTest.mTotalCaptureResultKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            if (this.calibrationTest.mResultWriteEepromTag != null && result.get(this.calibrationTest.mResultWriteEepromTag) != null && ((int[]) result.get(this.calibrationTest.mResultWriteEepromTag)).length > 0) {
                int status = ((int[]) result.get(this.calibrationTest.mResultWriteEepromTag))[0];
                // Status 2 is handled as success and 3 or 4 as failure; both clear the pending
                // flag first, so each outcome is reported once.
                if (2 == status) {
                    this.calibrationTest.mbInWritingEeprom = false;
                    // Result files are written to both the MW and MT paths with the same outcome.
                    CameraUtil.createResultFile(this.calibrationTest.mSdcardTripleCalibrationMwPath, true);
                    CameraUtil.createResultFile(this.calibrationTest.mSdcardTripleCalibrationMtPath, true);
                    EfficiencyTripleCalibrationTest.sTestPass = 1;
                    // The result view must be changed on the UI thread, so the text update and the
                    // engineer-mode launch are posted there.
                    this.calibrationTest.mActivity.runOnUiThread(new EfficiencyTripleCalibrationTest$11$1(this));
                } else if (3 == status || 4 == status) {
                    this.calibrationTest.mbInWritingEeprom = false;
                    CameraUtil.createResultFile(this.calibrationTest.mSdcardTripleCalibrationMwPath, false);
                    CameraUtil.createResultFile(this.calibrationTest.mSdcardTripleCalibrationMtPath, false);
                    EfficiencyTripleCalibrationTest.sTestPass = 0;
                    this.calibrationTest.mActivity.runOnUiThread(new EfficiencyTripleCalibrationTest$11$2(this));
                }
                // Logged for every polled status, including those that leave the write pending.
                Logger.info("EfficiencyTripleCalibrationTest", "onCaptureCompleted, status: " + status + ", mbInWritingEeprom: " + this.calibrationTest.mbInWritingEeprom);
            }
        }
    }
}
