/*
 * Watches every completed preview capture. On the first one it caches the request and result keys,
 * looks up the vendor tags that set and read the lens DAC, and shows a floating warning that lists
 * any tag the device does not expose. For each result it records frame number, timestamp, exposure
 * and DAC in CameraDefocus, and it arms ImageReaderCallback by building mRawPath and setting
 * mbCaptureEnable only when the result matches the current targets for the active phase.
 */
package com.oplus.engineercamera.sfr;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.text.TextUtils;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;
import app.camera.EngineerCameraMetaData;
import app.log.Logger;

class PreviewCaptureCallback extends CameraCaptureSession.CaptureCallback {

    final CameraDefocus owner;

    PreviewCaptureCallback(CameraDefocus cameraDefocus) {
        owner = cameraDefocus;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                   TotalCaptureResult result) {
        // Runs until both key lists are cached, normally on the first result. It also overwrites
        // the set-DAC tag found in onBeforePreview with the one found among these request keys.
        if (owner.mCaptureRequestKeys == null || owner.mTotalCaptureResultKeys == null) {
            owner.mCaptureRequestKeys = request.getKeys();
            owner.mTotalCaptureResultKeys = result.getKeys();

            // Collect the names of missing vendor tags
            StringBuilder builder = new StringBuilder();
            owner.mSetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(
                    owner.mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.af.dac.value");
            if (owner.mSetPhysicalAfDacVendorTag == null) {
                builder.append("com.oplus.engineercamera.physical.set.af.dac.value");
                builder.append("\n");
            }
            owner.mGetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(
                    owner.mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.af.dac.value");
            if (owner.mGetPhysicalAfDacVendorTag == null) {
                builder.append("com.oplus.engineercamera.physical.get.af.dac.value");
                builder.append("\n");
            }

            // The text is non-empty only when at least one of the two tags was not found.
            if (!TextUtils.isEmpty(builder)) {
                WarningMessageFloatView floatView = new WarningMessageFloatView(
                        owner.getApplicationContext());
                floatView.setTitle(owner.getString(R.string.lack_vendor_tag_tip));
                floatView.setContent(builder.toString());
                floatView.show();
            }
        }

        // These three values are unboxed to int and used only in the log line.
        int aeModeValue = request.get(CaptureRequest.CONTROL_AE_MODE);
        int afModeValue = request.get(CaptureRequest.CONTROL_AF_MODE);
        int isoValue = request.get(CaptureRequest.SENSOR_SENSITIVITY);
        owner.mFrameNumber = result.getFrameNumber();
        // ImageReaderCallback reads these: the timestamp rejects older frames, and the frame
        // number, exposure and DAC go into the dump names.
        owner.mPreviewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        owner.mPreviewExposureTime = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        // If the get-DAC tag is unknown or gives no value, mPreviewDacValue keeps the value from
        // an earlier result.
        if (owner.mGetPhysicalAfDacVendorTag != null
                && result.get(owner.mGetPhysicalAfDacVendorTag) != null
                && ((int[]) result.get(owner.mGetPhysicalAfDacVendorTag)).length > 0) {
            owner.mPreviewDacValue = ((int[]) result.get(owner.mGetPhysicalAfDacVendorTag))[0];
        } else {
            Logger.e("CameraDefocus", "onCaptureCompleted, get preview dac value error");
        }

        Logger.d("CameraDefocus", "onCaptureCompleted, mFrameNumber: " + owner.mFrameNumber
                + ", aeMode: " + aeModeValue + ", afMode: " + afModeValue + ", iso: " + isoValue
                + ", mPreviewFrameTimeStamp: " + owner.mPreviewFrameTimeStamp
                + ", mPreviewExposureTime: " + owner.mPreviewExposureTime
                + ", mTargetExposureTime: " + owner.mTargetExposureTime
                + ", mPreviewDacValue: " + owner.mPreviewDacValue
                + ", mTargetAfDacValue: " + owner.mTargetAfDacValue);

        // Exposure phase. The boxed exposure time is unboxed for the != test, so the values
        // compare by number.
        if (!owner.mAeResult.isFinish) {
            // Only preview exposure time as same as target exposure time, can dump yuv frame to do ae
            if (owner.mPreviewExposureTime != owner.mTargetExposureTime) {
                return;
            }
            // Wait until preview dac value reaches target dac value, unless sensor is fix focus
            if (owner.mPreviewDacValue != owner.mTargetAfDacValue && !owner.mbFixFocus) {
                return;
            }
        } else {
            // Once exposure is done, a fixed-focus sensor arms every frame without a DAC check.
            if (owner.mbFixFocus) {
                // Sensor is fix focus, always enable capture
                if (!owner.mbShutterButtonClicked) {
                    // Before the sweep starts, the peak is forced and the reported DAC is set to
                    // mPeakDAC, so the peak check in ImageReaderCallback matches and the sweep is
                    // set up around whatever mPeakDAC holds.
                    owner.mAfResult.mbPeak = true;
                    owner.mPreviewDacValue = owner.mAfResult.mPeakDAC;
                    Logger.d("CameraDefocus", "onCaptureCompleted, sensor is fix focus, so sfr algo start");
                }
            } else if (owner.mPreviewDacValue != owner.mTargetAfDacValue) {
                // Only preview dac value is same as target dac value, can dump yuv frame to do af
                return;
            }
        }
        // The name carries this result's frame number, exposure and DAC; ImageReaderCallback swaps
        // .raw for .yuv when it dumps a frame.
        owner.mRawPath = CameraUtil.buildFileName("/sdcard/camera_sfr/",
                owner.mCameraAbbreviation, owner.mFrameNumber, owner.mPreviewExposureTime,
                owner.mPreviewDacValue, null, ".raw");
        // Arms the next RAW frame. In the exposure and focus phases ImageReaderCallback clears
        // this flag after using one frame.
        owner.mbCaptureEnable = true;
    }
}
