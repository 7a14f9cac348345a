/*
 * Reacts to camera lifecycle events from EngineerCameraManager; every hook except onBeforePreview
 * only logs. onBeforePreview prepares each preview start: a new calculation thread, a RAW
 * ImageReader that replaces the preview output and feeds ImageReaderCallback, a fixed frame rate,
 * ISO and exposure, the first entries of the AE and AF result lists, fixed-focus detection, and
 * manual lens DAC through a vendor tag.
 */
package com.oplus.engineercamera.sfr;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.WindowManager;
import android.widget.Toast;

import com.oplus.engineercamera.R;

import java.util.Arrays;
import java.util.List;

import app.log.Logger;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraMetaData;
import app.camera.CaptureCallback;

class CameraStateCallback implements CaptureCallback {

    final CameraDefocus owner;

    CameraStateCallback(CameraDefocus cameraDefocus) {
        owner = cameraDefocus;
    }

    @Override
    public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
        Logger.d("CameraDefocus", "onBeforeCapture");
    }

    @Override
    public void onBeforeOpenCamera(String cameraId) {
        Logger.d("CameraDefocus", "onBeforeOpenCamera");
    }

    @Override
    public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
        Logger.d("CameraDefocus", "onBeforePreview");

        // For the front camera the window brightness is set to 0, the darkest setting.
        if (owner.mCameraId == Camera2Characteristics.getFrontCameraId()) {
            WindowManager.LayoutParams params = owner.getWindow().getAttributes();
            params.screenBrightness = 0;
            owner.getWindow().setAttributes(params);
        }
        // Records a result of -1 for this camera, distance and zoom before any measurement is
        // made.
        SfrCalculateService.setSfrResult(owner, owner.mCameraId, owner.mFocusDistanceType,
                owner.mZoomOrderValue, -1);
        // A new calculation thread is created for each preview start; the previous one is quit
        // here and the last one in onDestroy.
        if (owner.mCalculateHandlerThread != null) {
            owner.mCalculateHandlerThread.quitSafely();
        }
        owner.mCalculateHandlerThread = new HandlerThread("CameraDefocus");
        owner.mCalculateHandlerThread.start();
        owner.mCalculateHandler = new Handler(owner.mCalculateHandlerThread.getLooper());

        // Only the first custom RAW size is used; the list needs at least one entry, or get(0)
        // throws.
        List<Size> supportedRawSize = Camera2Characteristics.getCustomRawSizes(
                Integer.parseInt(cameraId));
        Size rawSize = new Size(supportedRawSize.get(0).getWidth(),
                supportedRawSize.get(0).getHeight());
        Logger.d("CameraDefocus", "onBeforePreview, preview raw size: "
                + rawSize.getWidth() + " x " + rawSize.getHeight());
        // RAW_SENSOR frames with room for three images at once. With a null handler the listener
        // runs on the looper of the thread that calls this method.
        ImageReader previewImageReader = ImageReader.newInstance(
                rawSize.getWidth(), rawSize.getHeight(),
                ImageFormat.RAW_SENSOR, 3);
        previewImageReader.setOnImageAvailableListener(owner.mImageReaderCallback,
                null);
        // The override reader takes the preview stream, so preview frames arrive at
        // ImageReaderCallback as RAW.
        owner.mEngineerCameraManager.setPreviewOverrideReader(previewImageReader);

        CameraCharacteristics cameraCharacteristics =
                Camera2Characteristics.getCameraCharacteristics(owner.mCameraId);
        if (cameraCharacteristics != null) {
            owner.mCameraFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            owner.mFpsRanges = cameraCharacteristics.get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Logger.d("CameraDefocus", "onBeforePreview, fpsRanges: "
                    + Arrays.toString(owner.mFpsRanges));
            // Takes the last advertised range and pins both ends to its upper bound; ranges
            // [15,30] and [30,30] give a fixed [30,30]. This runs only when characteristics are
            // available.
            final int lastIndex = owner.mFpsRanges.length - 1;
            Range fpsRange = Range.create((Integer) owner.mFpsRanges[lastIndex].getUpper(),
                    (Integer) owner.mFpsRanges[lastIndex].getUpper());
            owner.mEngineerCameraManager.setFpsRange(fpsRange);
        }

        // Set iso fix value 100
        owner.mEngineerCameraManager.setIso(100);
        // Seed ae/af results with the initial targets and set preview exposure time
        owner.mAeResult.DeltaTime.add(owner.mTargetDeltaTime + "");
        // These entries let the first reads of each list's last element in ImageReaderCallback and
        // updateFocusDac find a value; each preview start appends one more entry.
        owner.mAeResult.ExposureTime.add(owner.mTargetExposureTime + "");
        owner.mAeResult.ExposureRatio.add(owner.mTargetExposureRatio + "");
        owner.mEngineerCameraManager.setExposureTime(owner.mTargetExposureTime);
        owner.mAfResult.mCurrentDAC.add(owner.mTargetAfDacValue + "");
        owner.mAfResult.mDeltaDAC.add(owner.mDeltaAfDacValue + "");
        owner.mAfResult.mFocusValue.add("");

        // Toast camera id which is fix focus sensor
        int[] availableAfModes = Camera2Characteristics.getSupportedFocusModes(owner.mCameraId);
        // A sensor counts as fixed focus only when AF_MODE_OFF is the single mode offered; a null
        // list counts as not fixed.
        if (availableAfModes != null && availableAfModes.length == 1
                && availableAfModes[0] == CaptureRequest.CONTROL_AF_MODE_OFF) {
            owner.mbFixFocus = true;
            Toast.makeText(owner.getApplicationContext(), owner.getString(R.string.camera_fix_focus),
                    Toast.LENGTH_SHORT).show();
            Logger.d("CameraDefocus", "onPreviewDone, cameraId: "
                    + cameraId + ", is fix focus sensor");
        }

        if (!owner.mbFixFocus) {// A fix focus sensor gets no manual dac
            // The set-DAC tag is looked up among the request keys. If it is found, AF is turned
            // off and the starting DAC from parseIntent is written, so that the preview can reach
            // mTargetAfDacValue.
            List requestKeys = builder.build().getKeys();
            // Set lens move vendor tag
            owner.mSetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(
                    requestKeys, "com.oplus.engineercamera.physical.set.af.dac.value");
            if (owner.mSetPhysicalAfDacVendorTag != null) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                builder.set(owner.mSetPhysicalAfDacVendorTag, new int[]{owner.mTargetAfDacValue});
            }
        }
    }

    @Override
    public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
        Logger.d("CameraDefocus", "onBeforeVideo");
    }

    @Override
    public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.d("CameraDefocus", "onCaptureDone");
    }

    @Override
    public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
        Logger.e("CameraDefocus", "onFailOpenCamera");
    }

    @Override
    public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.d("CameraDefocus", "onPreviewDone");
    }

    @Override
    public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
        Logger.d("CameraDefocus", "onVideoDone");
    }
}
