/*
 * Configures each preview request for the dual calibration screen and starts screen setup once
 * preview is running. onBeforePreview stores the request builder on the activity and turns OIS off
 * when a vendor key for it is present. It also fixes exposure through a vendor key when present,
 * reads both sensors' Bayer patterns and appends the AE targets to the result lists. onPreviewDone
 * finds the EEPROM calibration-mode key and pulls files from persist, falling back to the HIDL
 * path. It then sends message 1 to the activity's mCalculateHandler. The other callbacks only log
 * or do nothing.
 */
package com.oplus.engineercamera.dualtest;

import android.hardware.camera2.CaptureRequest;

import com.oplus.engineercamera.utils.OplusHalClientJNI;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.CameraUtil;

import app.log.Logger;

class DualCalibrationCaptureCallback implements CaptureCallback {
    final CameraDualCalibration outer;

    DualCalibrationCaptureCallback(CameraDualCalibration outer) {
        this.outer = outer;
    }

    @Override
    public void onBeforeCapture(String s, CaptureRequest.Builder builder) {
        Logger.d("CameraDualCalibration", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String id) {
    }

    @Override
    public void onBeforePreview(String id, CaptureRequest.Builder builder) {
        Logger.d("CameraDualCalibration", "onBeforePreview");
        // Kept on the activity so later code can reuse this preview builder.
        outer.mCaptureRequestBuilder = builder;
        // A request is built just to list its keys, so vendor tags can be looked up by name. A tag
        // absent on this device yields null, and its setting is skipped.
        List<CaptureRequest.Key<?>> captureRequestKeys =
                builder.build().getKeys();
        // OIS is set to state byte 1 only when the config declares OIS support and the key exists.
        // An exception from set is logged, and preview proceeds without it.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
            //ois off
            outer.mOisControlStateTag =
                    EngineerCameraMetaData.findAnyCaptureRequest(
                            captureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
            if (outer.mOisControlStateTag != null) {
                try {
                    builder.set(outer.mOisControlStateTag, new byte[]{1});
                    Logger.d("CameraDualCalibration", "onBeforePreview, ois off");
                } catch (Exception e) {
                    Logger.e("CameraDualCalibration", "onBeforePreview, exception: " + e);
                }
            }
        }

        //exposure time
        outer.mSetExposureTimeTag =
                EngineerCameraMetaData.findAnyCaptureRequest(
                        captureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
        if (outer.mSetExposureTimeTag != null) {
            try {
                // Auto exposure is turned off, and the vendor key gets a two-element array: main
                // exposure time, then sub. Both calls share one try, so if the first throws, the
                // second is skipped.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                builder.set(outer.mSetExposureTimeTag,
                        new long[]{outer.mMainTargetExposureTime, outer.mSubTargetExposureTime});
            } catch (Exception e) {
                Logger.e("CameraDualCalibration", "onBeforePreview, exception: " + e);
            }
            Logger.d("CameraDualCalibration", "onBeforePreview," +
                    "  mMainTargetExposureTime: " + outer.mMainTargetExposureTime +
                    ", mSubTargetExposureTime: " + outer.mSubTargetExposureTime);
        }
        // The main and sub physical ids are derived from the logical mCameraId converted to a
        // string.
        outer.mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(
                Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(outer.mCameraId)), 0);
        outer.mSubBayerPattern = Camera2Characteristics.getColorFilterArrangement(
                Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(outer.mCameraId)), 0);
        Logger.d("CameraDualCalibration", "onBeforePreview, mMainBayerPattern: " + outer.mMainBayerPattern +
                ", mSubBayerPattern: " + outer.mSubBayerPattern);

        //save ae result
        outer.mMainAeResult.DeltaTime.add(outer.mMainTargetDeltaTime + "");
        outer.mMainAeResult.ExposureTime.add(outer.mMainTargetExposureTime + "");
        outer.mMainAeResult.ExposureRatio.add(outer.mMainTargetExposureRatio + "");
        outer.mSubAeResult.DeltaTime.add(outer.mSubTargetDeltaTime + "");
        outer.mSubAeResult.ExposureTime.add(outer.mSubTargetExposureTime + "");
        outer.mSubAeResult.ExposureRatio.add(outer.mSubTargetExposureRatio + "");
    }

    @Override
    public void onBeforeVideo(String s, CaptureRequest.Builder builder) {
    }

    @Override
    public void onCaptureDone(String s, CaptureRequest.Builder builder) {
        Logger.d("CameraDualCalibration", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String id, CaptureRequest.Builder builder) {
        Logger.e("CameraDualCalibration", "onFailOpenCamera");

    }

    @Override
    public void onPreviewDone(String id, CaptureRequest.Builder builder) {
        Logger.d("CameraDualCalibration", "onPreviewDone");

        List<CaptureRequest.Key<?>> captureRequestKeys =
                builder.build().getKeys();

        //calibrationmode
        outer.mRequestWriteEepromTag =
                EngineerCameraMetaData.findAnyCaptureRequest(
                        captureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
        if (outer.mRequestWriteEepromTag != null) {
            // mKey is replaced only when the key is found; otherwise it keeps its previous value.
            outer.mKey = outer.mRequestWriteEepromTag;
        }

        //get sn
        Logger.d("CameraDualCalibration", "onPreviewDone, OplusHalClientJNI.connect and copy sn");
        // Copies the DUMP_FILE_INFO_MODEL_ARR files through the HAL client. When that returns
        // false, it falls back to CameraUtil.dumpHalFilesAsync with the same list.
        boolean toVendorFileInfoOK = CameraUtil.readFilesFromPersist(
                OplusHalClientJNI.getInstance(), CameraDualCalibration.DUMP_FILE_INFO_MODEL_ARR);
        if (!toVendorFileInfoOK) {//to use the engineermode(HIDL API)
            Logger.d("CameraDualCalibration", "onPreviewDone, use engineermode hidl");
            CameraUtil.dumpHalFilesAsync(CameraDualCalibration.DUMP_FILE_INFO_MODEL_ARR);
        }
        // Sent last, after the key lookup and the file copy have been started, to trigger the
        // handler's screen setup.
        outer.mCalculateHandler.sendEmptyMessage(1);
    }

    @Override
    public void onVideoDone(String s, CaptureRequest.Builder builder) {
    }
}
