/*
 * Hooks the calibration activity into the app camera lifecycle. Before the camera opens, it
 * installs a YUV capture reader sized from the JPEG size list. Before preview, it installs a
 * RAW_SENSOR preview reader feeding the parent's image listener, sizes the TextureView, records
 * the starting AE and AF targets, and on focusable sensors turns AF off and requests the target
 * DAC through a vendor key. When preview is running, a three-second countdown hands control to the
 * listener's startCalibrate. The other hooks only log.
 */
package com.oplus.engineercamera.oistest;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oplus.engineercamera.R;

import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraMetaData;

import app.log.Logger;

import app.util2.CameraUtil;

class OisCalibrateCameraCallback implements app.camera.CaptureCallback {

    OisCalibrateCameraCallback(CameraOisVibrateCalibration instance) {
        mParent = instance;
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisVibrateCalibration", "onPreviewDone");
        new PrepareCountDownTimer(this, 3000L, 1000L).start();
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisVibrateCalibration", "onVideoDone");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        Logger.debug("CameraOisVibrateCalibration", "onBeforeOpenCamera");
        // The last entry of the size list becomes the capture size, so the list must be non-empty
        // or get throws.
        List sizeList = Camera2Characteristics.getEngineerCameraJpegSizes(Integer.parseInt(cameraId));

        Size yuvSize = (Size) (sizeList.get(sizeList.size() - 1));
        Logger.debug("CameraOisVibrateCalibration", "onBeforeOpenCamera, capture yuv size: "
                + yuvSize.getWidth() + " x " + yuvSize.getHeight());
        // The reader holds at most 3 images at once, the same limit used for the preview reader
        // below.
        ImageReader imageReader = ImageReader.newInstance(yuvSize.getWidth(), yuvSize.getHeight(),
                ImageFormat.YUV_420_888, 3);
        mParent.cameraManager.setImageReader(imageReader);
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.error("CameraOisVibrateCalibration", "onFailOpenCamera");
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisVibrateCalibration", "onBeforePreview");
        ImageReader imageReader = ImageReader.newInstance(
                CameraOisVibrateCalibration.previewSize.getWidth(),
                CameraOisVibrateCalibration.previewSize.getHeight(),
                ImageFormat.RAW_SENSOR, 3);
        imageReader.setOnImageAvailableListener(mParent.mOisVibrateImageListener, null);
        mParent.cameraManager.setPreviewReader(imageReader);
        mParent.mOisVibrateImageListener.reset(CameraOisVibrateCalibration.previewSize);
        ViewGroup.LayoutParams param = mParent.previewTextureView.getLayoutParams();
        param.width = CameraUtil.getScreenWidth(mParent);
        // Height is screen width times preview width divided by preview height. For example, a
        // 1080 px screen and a 4000x3000 preview give 1080*4000/3000 = 1440.
        param.height = (int) ((float) (param.width * CameraOisVibrateCalibration.previewSize.getWidth()) / CameraOisVibrateCalibration.previewSize.getHeight());
        mParent.previewTextureView.setLayoutParams(param);
        // Each preview start appends one row of the current exposure, delta and ratio to the AE
        // lists, and the DAC and delta to the AF lists, with an empty focus-value placeholder.
        mParent.aeResult.DeltaTime.add("" + mParent.deltaTime);
        mParent.aeResult.ExposureTime.add("" + mParent.mTargetExposureTime);
        mParent.aeResult.ExposureRatio.add("" + mParent.exposureRatio);
        mParent.cameraManager.setExposureTime(mParent.mTargetExposureTime);
        mParent.afResult.mCurrentDAC.add("" + mParent.mTargetAfDacValue);
        mParent.afResult.mDeltaDAC.add("" + mParent.deltaDac);
        mParent.afResult.mFocusValue.add("");
        // A sensor counts as fixed focus only when OFF is its sole supported AF mode. The flag is
        // never cleared here, so it stays set for later previews.
        int[] afModes = Camera2Characteristics.getSupportedFocusModes(mParent.mCameraId);
        if (afModes != null && afModes.length == 1 && afModes[0] == CameraMetadata.CONTROL_AF_MODE_OFF) {
            mParent.fixFocusSensor = true;
            Toast.makeText(mParent.getApplicationContext(),
                    mParent.getString(R.string.camera_fix_focus),
                    Toast.LENGTH_SHORT).show();
            Logger.debug("CameraOisVibrateCalibration", "onBeforePreview, cameraId: "
                    + cameraId + ", is fix focus sensor");
        }
        // The DAC key is looked up in the built request's keys. When it exists, AF is switched off
        // so that the manual DAC value in the request controls the lens.
        if (!mParent.fixFocusSensor) {/*is not fixed focus*/
            CaptureRequest request = builder.build();
            List requestKeys = request.getKeys();
            mParent.physicalDacKey = EngineerCameraMetaData.findAnyCaptureRequest(
                    requestKeys, "com.oplus.engineercamera.physical.set.af.dac.value");
            if (mParent.physicalDacKey != null) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                builder.set(mParent.physicalDacKey, new int[]{mParent.mTargetAfDacValue});
            }
        }
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisVibrateCalibration", "onBeforeCapture");
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisVibrateCalibration", "onBeforeVideo");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.verbose("CameraOisVibrateCalibration", "onCaptureDone");
    }

    final CameraOisVibrateCalibration mParent;
}
