/*
 * Tracks each completed capture for the AE sync test. On the first result it looks up two vendor
 * keys by name and shows a floating warning that lists any key the device does not report. After
 * RawImageListener starts an eeprom write and sets owner.inWritingEeprom, each later result's
 * status array is checked. A finished write moves cameraType from 0 to 2 to 6, re-resolving
 * cameraId and sending message 1 to uiHandler for each step. After type 6 it runs the sensor and
 * calibration-file checks and posts the final pass or fail to uiHandler as message 0.
 */
package com.oplus.engineercamera.aesynctest;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.utils.ExternFunction;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

class AeSyncCaptureCallback extends CameraCaptureSession.CaptureCallback {
    final CameraAeSyncTest owner;

    AeSyncCaptureCallback(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        Logger.debug("CameraAeSyncTest", "onCaptureCompleted, mbInWritingEeprom: " + this.owner.inWritingEeprom);
        // Key lookup runs only while either cached key set on the owner is null, so normally only
        // the first completed capture pays for it.
        if (this.owner.availableKeys == null || this.owner.resultKeys == null) {
            this.owner.availableKeys = captureRequest.getKeys();
            this.owner.resultKeys = totalCaptureResult.getKeys();
            StringBuilder sb = new StringBuilder();
            // The request-side key is needed only on the platform that isMTKPlatform reports;
            // elsewhere aeModeKey stays unset and CaptureFlowListener.onBeforeCapture adds nothing
            // to requests.
            if (ExternFunction.isMTKPlatform()) {
                CaptureRequest.Key key = EngineerCameraMetaData.rawBppKey;
                String name = key.getName();
                // A missing key only adds its name to the warning text, and the matching field
                // stays null; a found key is stored for later use.
                if (EngineerCameraMetaData.noneMatchCaptureRequest(this.owner.availableKeys, name)) {
                    sb.append(key.getName());
                    sb.append("\n");
                } else {
                    CameraAeSyncTest test = this.owner;
                    // The matched request key is kept in aeModeKey, which onBeforeCapture fills
                    // with an int array on each capture request.
                    test.aeModeKey = EngineerCameraMetaData.findAnyCaptureRequest(test.availableKeys, name);
                }
            }
            if (EngineerCameraMetaData.noneMatchCaptureResult(this.owner.resultKeys, "com.oplus.engineercamera.eeprom.aesync.mode")) {
                sb.append("com.oplus.engineercamera.eeprom.aesync.mode");
                sb.append("\n");
            } else {
                CameraAeSyncTest test = this.owner;
                test.resultKey = EngineerCameraMetaData.findAnyCaptureResult(test.resultKeys, "com.oplus.engineercamera.eeprom.aesync.mode");
            }
            // The warning view is shown only when at least one key name was collected.
            if (!TextUtils.isEmpty(sb)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(this.owner.activity);
                warningMessageFloatView.setTitle(this.owner.getResources().getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(sb.toString());
                warningMessageFloatView.show();
            }
        }
        // Without a resolved resultKey no status is read here, so an eeprom write started by
        // RawImageListener is never resolved by this callback.
        if (this.owner.inWritingEeprom && this.owner.resultKey != null) {
            int[] status = (int[]) totalCaptureResult.get(this.owner.resultKey);
            // A null or empty status array is skipped without clearing inWritingEeprom, so the
            // next result is read again.
            if (status != null && status.length > 0) {
                boolean sendResult = false;
                int i = status[0];
                // Status 2 advances to the next camera, and 3 or 4 fail. Any other value leaves
                // inWritingEeprom set, so the next result is checked again.
                if (2 == i) {
                    this.owner.inWritingEeprom = false;
                    // Types 0 and 2 each step to the next type, looking up its cameraId before the
                    // message, so whatever handles message 1 sees the new camera.
                    if (this.owner.cameraType == 0) {
                        this.owner.cameraType = 2;
                        CameraAeSyncTest test = this.owner;
                        test.cameraId = Camera2Characteristics.findCameraIdByType(test.cameraType);
                        this.owner.uiHandler.sendEmptyMessage(1);
                    } else if (2 == this.owner.cameraType) {
                        this.owner.cameraType = 6;
                        CameraAeSyncTest test = this.owner;
                        test.cameraId = Camera2Characteristics.findCameraIdByType(test.cameraType);
                        this.owner.uiHandler.sendEmptyMessage(1);
                    } else if (6 == this.owner.cameraType) {
                        Logger.debug("CameraAeSyncTest", "onCaptureCompleted, ae sync check start");
                        boolean sensorChecked = CameraUtil.checkSensorNameAndSerial(this.owner.cameraId, this.owner.getApplicationContext());
                        boolean binSizeChecked = CameraUtil.areCalibrationFilesReady();
                        Logger.debug("CameraAeSyncTest", "onCaptureCompleted, checkSensorAndSaveSerialNumber: " + sensorChecked + ", checkBinSize: " + binSizeChecked);
                        // Both checks must pass for resultCode 1; either one false gives 0 and the
                        // fail string.
                        if (!sensorChecked || !binSizeChecked) {
                            CameraAeSyncTest.resultCode = 0;
                            this.owner.resultMessage = this.owner.getString(R.string.fail);
                        } else {
                            CameraAeSyncTest.resultCode = 1;
                            this.owner.resultMessage = this.owner.getString(R.string.pass);
                        }
                        sendResult = true;
                    }
                } else if (3 == i || 4 == i) {
                    this.owner.inWritingEeprom = false;
                    CameraAeSyncTest.resultCode = 0;
                    this.owner.resultMessage = this.owner.getString(R.string.fail);
                    sendResult = true;
                }
                // Pending message-0 posts are removed first so that only this message, with arg1
                // set to the static resultCode, is queued. For example, status 3 yields arg1 0.
                if (sendResult) {
                    this.owner.uiHandler.removeMessages(0);
                    Message obtain = Message.obtain();
                    obtain.what = 0;
                    obtain.arg1 = CameraAeSyncTest.resultCode;
                    this.owner.uiHandler.sendMessage(obtain);
                }
                Logger.debug("CameraAeSyncTest", "onCaptureCompleted, mCameraId: " + this.owner.cameraId + ", status: " + i + ", mbInWritingEeprom: " + this.owner.inWritingEeprom);
            }
        }
    }

    /**
     * Partial results only log; every status decision waits for the total result.
     */
    @Override
    public void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
        Logger.debug("CameraAeSyncTest", "onCaptureProgressed");
    }
}
