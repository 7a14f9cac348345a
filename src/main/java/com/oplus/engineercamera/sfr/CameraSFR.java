/*
 * Runs a focus-and-sharpness test on one camera: it drives exposure and lens position to
 * convergence on RAW preview frames, then hands one RAW frame to SfrCalculateService and closes
 * itself. onCreate reads the intent and an XML file into the target exposure, the lens DAC
 * settings and an SfrAlgoInput, then sets up EngineerCameraManager; onResume opens the camera, and
 * onBeforePreview sets the fixed fps, ISO, exposure, DAC and a RAW reader. For each completed
 * preview result, mPreviewCallback checks whether the frame carries the current targets and, if
 * so, sets mbCaptureEnable and mRawPath. ImageReaderCallback converts each RAW frame to YUV, shows
 * it, and while that flag is set runs one AE step (AeAverageGJNI) or one AF step (AfAlgoJNI),
 * clearing the flag each time. Once the AF peak has held for DELAYED_COUNT frames, it dumps the
 * RAW frame, starts the service and posts MSG_FINISH to MainHandler.
 */
package com.oplus.engineercamera.sfr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;
import com.oplus.engineercamera.utils.autofocus.af.AfAlgoJNI;
import com.oplus.engineercamera.utils.autofocus.af.AfResult;
import com.oplus.engineercamera.utils.autofocus.af.ModuleDac;
import com.oplus.engineercamera.utils.autofocus.af.RoiSpec;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.gl.YuvRenderer;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CameraSFR extends Activity {
    private static final int MSG_FINISH = 0;
    /**
     * Output folder for every dumped YUV frame and for the RAW file passed to the service;
     * onCreate creates it with mkdirs if it is missing.
     */
    private static final String CAMERA_SFR_PATH = "/sdcard/camera_sfr/";
    private static final String CONFIG_NAME = "ITS_SFR_Param.xml";
    /**
     * Number of frames at the peak DAC that are counted (and dumped) before the SFR service
     * starts; the frame that raises mDoAlgoDelayedNumber to this value triggers it.
     */
    private static final int DELAYED_COUNT = 3;
    /**
     * maxImages for both ImageReaders; onImageAvailable closes each image right after copying its
     * plane, so the RAW reader can keep delivering frames.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    /**
     * Compared with the camera frame number, not with the number of AE/AF steps, so it bounds
     * every preview frame since the session started; once passed, each new RAW frame posts
     * MSG_FINISH.
     */
    private static final int MAX_ITS_AE_AF_CONVERGENCE_COUNT = 2000;
    /**
     * Zero serves as the "not configured" value for the gravity compensation checks, as the start
     * value for counters, and as the last argument to the AF algorithm.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final String TAG = "CameraSFR";

    EngineerCameraManager mEngineerCameraManager = null;
    BreathLampController mBreathLampController = null;
    /**
     * Built with this activity during field initialisation; onBeforePreview attaches it to the RAW
     * preview reader.
     */
    ImageReaderCallback mImageReaderCallback = new ImageReaderCallback(this);
    HandlerThread mCalculateHandlerThread = null;
    Handler mCalculateHandler = null;
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that constructs the activity.
     */
    MainHandler mHandler = new MainHandler(this);

    /**
     * Holds an SfrFocusDistance ordinal (set in parseIntent) and is always compared against
     * ordinal() values, never against the enum itself.
     */
    int mFocusDistanceType = SfrFocusDistance.DISTANCE_INVALID.ordinal();
    int mZoomOrderValue = 0;
    /**
     * Default used when parseIntent cannot resolve a camera from the intent extras.
     */
    int mCameraId =  Camera2Characteristics.getRearCameraId();
    private int mCameraType = -1;
    int mCameraFacing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Lens position the preview request is driven to; parseIntent replaces 100 for most camera and
     * distance cases, addTargetAfDacValue then adds gravity compensation, and each AF step
     * overwrites it.
     */
    int mTargetAfDacValue = 100;
    int mDeltaAfDacValue = 5;
    /**
     * Counts RAW frames seen at the peak DAC before the service is started; compared for equality
     * with DELAYED_COUNT.
     */
    int mDoAlgoDelayedNumber = DEFAULT_VALUE;
    long mFrameNumber = DEFAULT_VALUE;
    /**
     * Set once the SFR service has been started (or never, for a run that times out); it stops a
     * second trigger and, for fixed focus, stops the peak from being forced again.
     */
    boolean mbShutterButtonClicked = false;
    /**
     * Handshake flag: mPreviewCallback sets it when a result carries the current targets, and
     * ImageReaderCallback clears it after one AE or AF step, so each step waits for a frame taken
     * with the settings from the previous step.
     */
    boolean mbCaptureEnable = false;
    boolean mbFixFocus = false;
    AeResult mAeResult = new AeResult();
    AeSpec mAeSpec = new AeSpec();
    long mTargetDeltaTime = 0;
    /**
     * Nanoseconds; initConfigParams can replace the 10 ms default from the exposureTime tag, and
     * each AE step replaces it again.
     */
    long mTargetExposureTime = 10000000;//10ms
    float mTargetExposureRatio = (float)1.0;
    AfResult mAfResult = new AfResult();
    private RoiSpec mRoiSpec = new RoiSpec();
    private ModuleDac mModuleDac = new ModuleDac();
    private GLSurfaceView mGlSurfaceView = null;
    private YuvRenderer mRenderer = null;
    private TextureView mTextureView = null;

    /**
     * Built in parseIntent, completed with the RAW size when the test ends, and sent to
     * SfrCalculateService as a Serializable extra.
     */
    SfrAlgoInput mSFRAlgoInput = null;
    /**
     * Request and result key lists are filled from the first completed capture; while either is
     * null, the vendor tag lookup in mPreviewCallback runs again.
     */
    List mCaptureRequestKeys = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mSetPhysicalAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    List mTotalCaptureResultKeys = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureResult.Key mGetPhysicalAfDacVendorTag = null;
    /**
     * Exposure and DAC the last completed preview result reports; ImageReaderCallback uses them in
     * file names and compares the DAC with the AF peak.
     */
    Long mPreviewExposureTime = 0L;
    int mPreviewDacValue = DEFAULT_VALUE;

    Context mContext = null;
    long mAeAfTimeCostStart = 0;
    long mAeAfTimeCostEnd = 0;
    String mRawPath = "";
    String mCameraAbbreviation = null;
    /**
     * Sensor timestamp of the last completed result, compared with the RAW image timestamp
     * (mDumpFrameTimeStamp) to reject images older than the result that armed a step.
     */
    long mPreviewFrameTimeStamp = 0;
    long mDumpFrameTimeStamp = 0;
    Range[] mFpsRanges = null;

    /**
     * Gate between preview results and RAW frames: each result records its frame number,
     * timestamp, exposure and DAC, and arms mbCaptureEnable only if those match the current AE/AF
     * targets.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            // The key lists are taken from this result, so the vendor-tag lookup and the
            // missing-tag warning happen on the first result, not on every frame.
            if (null == mCaptureRequestKeys || null == mTotalCaptureResultKeys) {
                mCaptureRequestKeys = request.getKeys();

                mTotalCaptureResultKeys = result.getKeys();

                // Collects the names of vendor tags the device did not expose, one per line, for
                // the warning view shown below.
                StringBuilder sb = new StringBuilder();
                mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value");
                mSetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.af.dac.value");
                // Both set-DAC keys are reported only if both are missing, because either one is
                // enough to drive the lens.
                if (null == mSetAfDacVendorTag) {
                    if (null == mSetPhysicalAfDacVendorTag) {
                        sb.append("com.oplus.af.set.dac.value").append("\n");
                        sb.append("com.oplus.engineercamera.physical.set.af.dac.value").append("\n");
                    }
                }

                mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value");
                mGetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.af.dac.value");
                // Same rule for the read-back keys.
                if (null == mGetAfDacVendorTag) {
                    if (null == mGetPhysicalAfDacVendorTag) {
                        sb.append("com.oplus.af.dac.value").append("\n");
                        sb.append("com.oplus.engineercamera.physical.get.af.dac.value").append("\n");
                    }
                }

                // The OIS control tag is only looked for, or reported missing, when the
                // engineering config says OIS is supported.
                if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                    if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                        sb.append("com.oplus.engineercamera.ois.calibration.stateCtrl").append("\n");
                    } else {
                        mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                    }
                }

                if (!TextUtils.isEmpty(sb)) {
                    WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
                    warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(sb.toString());
                    warningMessageFloatView.show();
                }

                // Start of the AE/AF timing shown in the final toast; it is taken at the first
                // completed result, not when the activity starts.
                mAeAfTimeCostStart = System.currentTimeMillis();
            }

            // Unboxed from the request for the debug log only; none of these three drives the
            // gating below.
            int aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
            int afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
            int iso = request.get(CaptureRequest.SENSOR_SENSITIVITY);
            // These fields are overwritten on every result, whether or not the frame is armed, so
            // they always describe the most recent result.
            mFrameNumber = result.getFrameNumber();
            mPreviewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            mPreviewExposureTime = request.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
            // The generic read-back tag is read first; if the physical tag also has a value it
            // wins. If neither has a value, the error is logged twice and mPreviewDacValue keeps
            // its previous value.
            if ((null != mGetAfDacVendorTag) && (null != result.get(mGetAfDacVendorTag))
                    && ((int[]) result.get(mGetAfDacVendorTag)).length > 0) {
                mPreviewDacValue = ((int[]) result.get(mGetAfDacVendorTag))[0];
            } else {
                Logger.error(TAG, "onCaptureCompleted, get preview dac value error");
            }
            // When physical AF is set, replace the getAfDacVendorTag
            if ((null != mGetPhysicalAfDacVendorTag) && (null != result.get(mGetPhysicalAfDacVendorTag))
                    && ((int[]) result.get(mGetPhysicalAfDacVendorTag)).length > 0) {
                mPreviewDacValue = ((int[]) result.get(mGetPhysicalAfDacVendorTag))[0];
            } else {
                Logger.error(TAG, "onCaptureCompleted, get preview dac value error");
            }
            Logger.debug(TAG, "onCaptureCompleted, mFrameNumber: " + mFrameNumber +
                    ", aeMode: " + aeMode + ", afMode: " + afMode  + ", iso: " + iso +
                    ", mPreviewFrameTimeStamp: " + mPreviewFrameTimeStamp +
                    ", mPreviewExposureTime: " + mPreviewExposureTime + ", " +
                    "mTargetExposureTime: " + mTargetExposureTime + ", " +
                    "mPreviewDacValue: " + mPreviewDacValue +
                    ", mTargetAfDacValue: " + mTargetAfDacValue);
            // After AE has converged, a fixed-focus module has no DAC to wait for. Every frame is
            // capture-enabled, and mPreviewDacValue is forced to the peak so ImageReaderCallback
            // goes straight to the delayed-algorithm path.
            if (mAeResult.isFinish) {
                // When AE has finished and the module has a lens, only the DAC must match the
                // target; before AE has finished, both exposure and DAC must match, or only
                // exposure for a fixed-focus module. Example: target exposure 10000000 ns and a
                // result reporting 9998000 ns returns here without arming a step.
                if (mbFixFocus) {
                    if (!mbShutterButtonClicked) {
                        mAfResult.mbPeak = true;
                        mPreviewDacValue = mAfResult.mPeakDAC;
                        Logger.debug(TAG, "onCaptureCompleted, sensor is fix focus, so sfr algo start");
                    }
                } else if (mPreviewDacValue != mTargetAfDacValue) {
                    return;
                }
            } else if ((mPreviewExposureTime != mTargetExposureTime) ||
                    (mPreviewDacValue != mTargetAfDacValue && (!mbFixFocus))) {
                return;
            }

            // The RAW-suffixed path encodes camera, frame number, exposure and DAC;
            // ImageReaderCallback swaps the suffix to .yuv for the frame it dumps.
            mRawPath = CameraUtil.buildFileName(CAMERA_SFR_PATH, mCameraAbbreviation, mFrameNumber, mPreviewExposureTime, mPreviewDacValue, null, ".raw");
            mbCaptureEnable = true;
            return;
        }
    };

    /**
     * Camera lifecycle hooks from EngineerCameraManager; only open, preview setup and preview-done
     * do real work, the others just log.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder requestBuilder) {
            Logger.debug(TAG, "onBeforeCapture");
        }

        @Override
        public void onBeforeOpenCamera(String cameraId) {
            Logger.debug(TAG, "onBeforeOpenCamera");

            // CaptureYUV
            List<Size> jpegSizes = Camera2Characteristics.getEngineerCameraJpegSizes(Integer.parseInt(cameraId));
            // The last entry of the engineering JPEG size list is used for the YUV capture reader;
            // no image listener is attached to that reader here.
            Size captureSizeYUV = jpegSizes.get(jpegSizes.size() - 1);
            Logger.debug(TAG, "onBeforeOpenCamera, capture yuv size: " + captureSizeYUV.getWidth() + " x " + captureSizeYUV.getHeight());
            ImageReader mCaptureImageReaderYUV = ImageReader.newInstance(captureSizeYUV.getWidth(), captureSizeYUV.getHeight(), ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);
            mEngineerCameraManager.setImageReader(mCaptureImageReaderYUV);
        }
        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder requestBuilder) {
            Logger.debug(TAG, "onBeforePreview");

            //set screen brightness to dim
            if (mCameraId == Camera2Characteristics.getFrontCameraId()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                getWindow().setAttributes(lp);
            }

            // Stores -1 as the result for this camera, distance and zoom before the new run
            // starts.
            SfrCalculateService.setSfrResult(mContext, mCameraId, mFocusDistanceType, mZoomOrderValue, -1);
            // A new thread is started on every onBeforePreview call, after the previous one is
            // quit.
            if (mCalculateHandlerThread != null) {
                mCalculateHandlerThread.quitSafely();
            }
            mCalculateHandlerThread = new HandlerThread(TAG);
            mCalculateHandlerThread.start();
            mCalculateHandler = new Handler(mCalculateHandlerThread.getLooper());
            // RawPreview
            List<Size> rawSizes = Camera2Characteristics.getCustomRawSizes(Integer.parseInt(cameraId));
            Size size = new Size(rawSizes.get(0).getWidth(), rawSizes.get(0).getHeight());
            Logger.debug(TAG, "onBeforePreview, preview raw size: " + size.getWidth() + " x " + size.getHeight());
            ImageReader reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
            reader.setOnImageAvailableListener(mImageReaderCallback, null);
            mEngineerCameraManager.setPreviewOverrideReader(reader);
            CameraCharacteristics cameraCharacteristics = Camera2Characteristics.getCameraCharacteristics(mCameraId);
            if (null != cameraCharacteristics) {
                // The facing read here picks the rotate-and-flip path in ImageReaderCallback.
                mCameraFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // set fps range
                mFpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                Logger.debug(TAG, "onBeforePreview, fpsRanges: " + Arrays.toString(mFpsRanges));
                // The last advertised range is turned into a fixed range at its upper bound.
                // Example: ranges [15,30] and [30,30] give [30,30]. The array is assumed
                // non-empty.
                int topFpsRangeIndex = mFpsRanges.length - 1;
                final Range<Integer> topRange = Range.create((Integer) mFpsRanges[topFpsRangeIndex].getUpper(), (Integer) mFpsRanges[topFpsRangeIndex].getUpper());
                mEngineerCameraManager.setFpsRange(topRange);
            }
            // set iso
            mEngineerCameraManager.setIso(100);
            // set default exposure time
            mAeResult.DeltaTime.add("" + mTargetDeltaTime);
            mAeResult.ExposureTime.add("" + mTargetExposureTime);
            mAeResult.ExposureRatio.add("" + mTargetExposureRatio);
            mEngineerCameraManager.setExposureTime(mTargetExposureTime);
            // set default dac value
            mAfResult.mCurrentDAC.add("" + mTargetAfDacValue);
            mAfResult.mDeltaDAC.add("" + mDeltaAfDacValue);
            mAfResult.mFocusValue.add("");
            // fix focus
            int[] supportedFocusModes = Camera2Characteristics.getSupportedFocusModes(mCameraId);
            if ((null != supportedFocusModes)
                    && ((supportedFocusModes.length == 1) && (supportedFocusModes[0] == CaptureRequest.CONTROL_AF_MODE_OFF))) {
                mbFixFocus = true;
                Toast.makeText(getApplicationContext(), getString(R.string.camera_fix_focus), Toast.LENGTH_SHORT).show();
                Logger.debug(TAG, "onBeforePreview, cameraId: " + cameraId + ", is fix focus sensor");
            }

            // The physical DAC tag takes priority over the generic one when both exist;
            // updateFocusDac and the peak branch in ImageReaderCallback use the same order.
            List keys = requestBuilder.build().getKeys();
            if (!mbFixFocus) {
                mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.af.set.dac.value");
                mSetPhysicalAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.physical.set.af.dac.value");
                if (null != mSetPhysicalAfDacVendorTag) {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    requestBuilder.set(mSetPhysicalAfDacVendorTag, new int[]{mTargetAfDacValue});
                } else if (null != mSetAfDacVendorTag) {
                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    requestBuilder.set(mSetAfDacVendorTag, new int[]{mTargetAfDacValue});
                }
            }

            // set ois state to off
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                if (null != mOisControlStateTag) {
                    try {
                        // Writes the one-byte value held in oisOff to the OIS control tag; any
                        // failure is printed and preview setup goes on without it.
                        byte oisOff = (byte) 1;
                        requestBuilder.set(mOisControlStateTag, new byte[]{oisOff});
                        Logger.info(TAG, "onBeforePreview, ois off");
                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onBeforeVideo(String s, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onBeforeVideo");
        }

        @Override
        public void onCaptureDone(String path, CaptureRequest.Builder requestBuilder) {
            Logger.debug(TAG, "onCaptureDone");
        }

        @Override
        public void onFailOpenCamera(String s, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onPreviewDone(String s, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onPreviewDone");

            // Torch is turned on only when onResume created a BreathLampController for this
            // camera.
            if (null != mBreathLampController) {
                mBreathLampController.setBreathingLampState(true);
                if (null != mEngineerCameraManager) {
                    mEngineerCameraManager.setFlashMode("torch");
                }
            }
        }

        @Override
        public void onVideoDone(String s, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onVideoDone");
        }
    };

    /**
     * Runs the per-frame pipeline: RAW to YUV, display, then one AE or AF step when
     * mbCaptureEnable is armed, and finally the peak hold and service start.
     */
    class ImageReaderCallback implements ImageReader.OnImageAvailableListener {
        final CameraSFR cameraSfr;

        ImageReaderCallback(CameraSFR cameraSfr) {
            this.cameraSfr = cameraSfr;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            long totalStart = System.currentTimeMillis();

            // The image is closed right after plane 0 is copied, so the reader's MAX_IMAGE_COUNT
            // slots are freed before the slower conversion and algorithms run.
            Image image = reader.acquireNextImage();
            cameraSfr.mDumpFrameTimeStamp = image.getTimestamp();
            Logger.debug(TAG, "onImageAvailable, mDumpFrameTimeStamp: " + cameraSfr.mDumpFrameTimeStamp);
            int width = reader.getWidth();
            int height = reader.getHeight();
            String yuvFilePath = cameraSfr.mRawPath.replace(".raw", ".yuv");
            Size mPreviewYuvSize;
            // The medium size is used only when the RAW frame is larger than photoSizeLarge in
            // both width and height; if it is larger in one dimension only, the small size is
            // used.
            if (!(CameraConstants.photoSizeLarge.getWidth() < width
                    && CameraConstants.photoSizeLarge.getHeight() < height)) {
                mPreviewYuvSize = CameraConstants.photoSizeSmall;
            } else {
                mPreviewYuvSize = CameraConstants.photoSizeMedium;
            }
            int imageWidth = mPreviewYuvSize.getWidth();
            int imageHeight = mPreviewYuvSize.getHeight();
            Logger.debug(TAG, "onImageAvailable, yuvWidth: " + imageWidth + ", " +
                    "yuvHeight: " + imageHeight);

            final Image.Plane[] planes = image.getPlanes();
            // A RAW_SENSOR image has a single plane, so plane 0 holds the whole Bayer frame.
            final ByteBuffer buffer = planes[0].getBuffer();
            byte[] dataBuffer = new byte[buffer.remaining()];
            buffer.get(dataBuffer, 0, dataBuffer.length);
            image.close();

            // raw to yuv
            long start = System.currentTimeMillis();
            // Converts the copied Bayer data to NV21 at the chosen output size, using the color
            // filter arrangement read in parseIntent.
            byte[] yuvDataBuffer = ImageProcessingUtilJNI.raw2yuv(dataBuffer, width, height, 10,
                    cameraSfr.mSFRAlgoInput.mBayerPattern, "", ImageFormat.NV21, "", imageWidth, imageHeight);
            Logger.debug(TAG, "onImageAvailable, ImageProcessingUtilJNI.raw2yuv time cost: " +
                    (System.currentTimeMillis() - start));
            byte[] yuvDataBufferIn = null;
            // Both paths allocate width*height*3/2 bytes and display with width and height
            // swapped. Example: 1600x1200 output needs 2880000 bytes and is shown as 1200x1600.
            // The front path also flips after rotating.
            if (cameraSfr.mCameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                byte[] yuvDataBufferOut = new byte[imageWidth * imageHeight * 3 / 2];
                ImageProcessingUtilJNI.YUV420pRotateY(yuvDataBufferOut, yuvDataBuffer, imageWidth, imageHeight, 270);
                yuvDataBufferIn = new byte[imageHeight * imageWidth * 3/2];
                ImageProcessingUtilJNI.YUV420pFlipY(yuvDataBufferIn, yuvDataBufferOut, imageHeight, imageWidth, 1);
                cameraSfr.displayYUV420pData(yuvDataBufferIn, imageHeight, imageWidth);
            } else {
                yuvDataBufferIn = new byte[imageWidth * imageHeight * 3/2];
                long rotateyuv = System.nanoTime();
                ImageProcessingUtilJNI.YUV420pRotateY(yuvDataBufferIn, yuvDataBuffer,
                        imageWidth, imageHeight, 90);
                Logger.debug(TAG, "onImageAvailable, YUV420pRotate time cost: " +
                        (System.nanoTime() - rotateyuv) / 1000 + "um");

                start = System.currentTimeMillis();
                cameraSfr.displayYUV420pData(yuvDataBufferIn, imageHeight, imageWidth);
                Logger.debug(TAG, "onImageAvailable, displayYUV420pData time cost: " +
                        (System.currentTimeMillis() - start));
            }

            Logger.debug(TAG, "onImageAvailable, mTargetExposureTime: " + cameraSfr.mTargetExposureTime +
                    ", mAeResult.isFinish: " + cameraSfr.mAeResult.isFinish);
            // AE phase. If the RAW image is older than the result that armed the step, it is
            // dumped with an ERROR tag and the method returns with mbCaptureEnable still set, so
            // the next image is tried. The timeout check at the end is skipped for that frame.
            if (!cameraSfr.mAeResult.isFinish) {
                if (cameraSfr.mbCaptureEnable) {
                    if (cameraSfr.mDumpFrameTimeStamp < cameraSfr.mPreviewFrameTimeStamp) {
                        String errorYuvFilePath = CameraUtil.buildFileName(CAMERA_SFR_PATH, cameraSfr.mCameraAbbreviation, cameraSfr.mFrameNumber, cameraSfr.mPreviewExposureTime,
                                cameraSfr.mPreviewDacValue, "ERROR", ".yuv");
                        CameraUtil.dumpPreview(yuvDataBufferIn, errorYuvFilePath);
                        Logger.error(TAG, "onImageAvailable, ae algo, mPreviewFrameTimeStamp: "
                                + cameraSfr.mPreviewFrameTimeStamp
                                + ", mDumpFrameTimeStamp:" + cameraSfr.mDumpFrameTimeStamp);
                        return;
                    } else {
                        // The frame is written to yuvFilePath before getAverageG, which is given
                        // the same path together with the buffer.
                        CameraUtil.dumpPreview(yuvDataBufferIn, yuvFilePath);
                    }

                    // AE
                    start = System.currentTimeMillis();
                    AeAverageGJNI.getAverageG(yuvFilePath, yuvDataBufferIn, cameraSfr.mAeResult,
                            imageWidth, imageHeight, cameraSfr.mSFRAlgoInput.mBayerPattern,
                            cameraSfr.mAeSpec, 64, 1);
                    Logger.debug(TAG, "onImageAvailable, getAverageG time cost: " +
                            (System.currentTimeMillis() - start));

                    // The newest history entries become the next targets. Clearing mbCaptureEnable
                    // makes mPreviewCallback wait for a result that reports the new exposure.
                    cameraSfr.mTargetDeltaTime = Long.parseLong((String) cameraSfr.mAeResult.DeltaTime.get(cameraSfr.mAeResult.DeltaTime.size() - 1));
                    cameraSfr.mTargetExposureTime = Long.parseLong((String) cameraSfr.mAeResult.ExposureTime.get(cameraSfr.mAeResult.ExposureTime.size() - 1));
                    cameraSfr.mEngineerCameraManager.setExposureTime(cameraSfr.mTargetExposureTime);
                    cameraSfr.mbCaptureEnable = false;

                    // When AE converges on this frame, the first AF step runs on the same frame
                    // without waiting for another armed result.
                    if (true == cameraSfr.mAeResult.isFinish) {
                        Logger.debug(TAG, "onImageAvailable, ae result is finish, mTargetExposureTime: " + cameraSfr.mTargetExposureTime);
                        cameraSfr.updateFocusDac(yuvFilePath, yuvDataBufferIn,
                                imageHeight, imageWidth);
                    }
                }
            } else {
                Logger.debug(TAG, "onImageAvailable, mTargetAfDacValue: " + cameraSfr.mTargetAfDacValue +
                        ", mAfResult.mbPeak: " + cameraSfr.mAfResult.mbPeak);
                // AF phase before the peak is found: the same stale-frame check as in AE, then one
                // AF step that moves the lens, then the flag is cleared.
                if (!cameraSfr.mAfResult.mbPeak) {
                    if (cameraSfr.mbCaptureEnable) {
                        if (cameraSfr.mDumpFrameTimeStamp < cameraSfr.mPreviewFrameTimeStamp) {
                            String errorYuvFilePath = CameraUtil.buildFileName(CAMERA_SFR_PATH, cameraSfr.mCameraAbbreviation, cameraSfr.mFrameNumber, cameraSfr.mPreviewExposureTime,
                                    cameraSfr.mPreviewDacValue, "ERROR", ".yuv");
                            CameraUtil.dumpPreview(yuvDataBufferIn, errorYuvFilePath);
                            Logger.error(TAG, "onImageAvailable, af algo, mPreviewFrameTimeStamp: "
                                    + cameraSfr.mPreviewFrameTimeStamp
                                    + ", mDumpFrameTimeStamp:" + cameraSfr.mDumpFrameTimeStamp);
                            return;
                        } else {
                            CameraUtil.dumpPreview(yuvDataBufferIn, yuvFilePath);
                        }

                        // AF
                        cameraSfr.updateFocusDac(yuvFilePath, yuvDataBufferIn,
                                imageHeight, imageWidth);
                        cameraSfr.mbCaptureEnable = false;
                    }
                } else {
                    Logger.debug(TAG, "onImageAvailable, mAfResult.mPeakDAC: " + cameraSfr.mAfResult.mPeakDAC);

                    // Counting starts only once a result reports the peak DAC and the service has
                    // not been started; this path does not check mbCaptureEnable.
                    boolean checkDoAlgoCondition = (cameraSfr.mPreviewDacValue == cameraSfr.mAfResult.mPeakDAC)
                            && (!cameraSfr.mbShutterButtonClicked) ? true : false;
                    if (checkDoAlgoCondition) {
                        // delay three frames for algo
                        Logger.debug(TAG, "onImageAvailable, mDoAlgoDelayedNumber: " + cameraSfr.mDoAlgoDelayedNumber);
                        cameraSfr.mDoAlgoDelayedNumber++;
                        CameraUtil.dumpPreview(yuvDataBufferIn, yuvFilePath);
                        if (DELAYED_COUNT == cameraSfr.mDoAlgoDelayedNumber) {
                            Logger.debug(TAG, "onImageAvailable, do algo mRawPath: " + cameraSfr.mRawPath);
                            // From here on, checkDoAlgoCondition is false, so later frames take
                            // the else branch and are only dumped until the activity finishes.
                            cameraSfr.mbShutterButtonClicked = true;// false value may be trigger algo more times
                            cameraSfr.mAeAfTimeCostEnd = System.currentTimeMillis();
                            // Step counts are history sizes minus the seed entry. Example: five
                            // ExposureTime entries are reported as "Ae times: 4".
                            final String aeAftimeString = "Ae times: "
                                    + (cameraSfr.mAeResult.ExposureTime.size() - 1)
                                    + " ; Af time: " + (cameraSfr.mAfResult.mCurrentDAC.size() - 1)
                                    + "\n" + "AEAF totaltimes: "
                                    + (cameraSfr.mAeAfTimeCostEnd - cameraSfr.mAeAfTimeCostStart) + "ms";
                            Toast.makeText(cameraSfr.mContext, aeAftimeString, Toast.LENGTH_LONG).show();
                            // The RAW size and the untouched Bayer bytes (not the YUV) go to the
                            // service; the bytes are written to mDirectory before the intent is
                            // sent.
                            cameraSfr.mSFRAlgoInput.mWidth = width;
                            cameraSfr.mSFRAlgoInput.mHeight = height;
                            CameraUtil.dumpPreview(dataBuffer, cameraSfr.mSFRAlgoInput.mDirectory);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("intent_extras_boundle", cameraSfr.mSFRAlgoInput);
                            Intent intent = new Intent(cameraSfr.mContext, SfrCalculateService.class);
                            intent.putExtras(bundle);
                            intent.putExtra("zoom_order", cameraSfr.mZoomOrderValue);
                            intent.putExtra("focus_distance", cameraSfr.mFocusDistanceType);
                            cameraSfr.startService(intent);
                            // Set to 1 when the service is started; onResume puts it back to -1.
                            SfrCalculateService.sCaptureDone = 1;

                            if (null != cameraSfr.mHandler) {
                                // Any pending messages are dropped first, so exactly one finish
                                // message is queued.
                                cameraSfr.mHandler.removeCallbacksAndMessages(null);
                                cameraSfr.mHandler.sendEmptyMessage(MSG_FINISH);
                            }
                        }
                    } else {
                        // The peak is known but the lens is not yet there: the target moves to the
                        // peak with zero delta and the preview request is updated once. Further
                        // frames see target equal to peak and only dump until a result reports the
                        // peak.
                        if (cameraSfr.mTargetAfDacValue != cameraSfr.mAfResult.mPeakDAC) {
                            cameraSfr.mTargetAfDacValue = cameraSfr.mAfResult.mPeakDAC;
                            cameraSfr.mDeltaAfDacValue = 0;
                            if (null != cameraSfr.mSetPhysicalAfDacVendorTag) {
                                CaptureRequest.Builder builder = cameraSfr.mEngineerCameraManager.getPreviewRequestBuilder();
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                                builder.set(cameraSfr.mSetPhysicalAfDacVendorTag, new int[]{cameraSfr.mTargetAfDacValue});
                                cameraSfr.mEngineerCameraManager.updatePreview();
                                Logger.debug(TAG, "onImageAvailable, physical id set peak dac: "
                                        + cameraSfr.mTargetAfDacValue);
                            } else if (null != cameraSfr.mSetAfDacVendorTag) {
                                CaptureRequest.Builder builder = cameraSfr.mEngineerCameraManager.getPreviewRequestBuilder();
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                                builder.set(cameraSfr.mSetAfDacVendorTag, new int[]{cameraSfr.mTargetAfDacValue});
                                cameraSfr.mEngineerCameraManager.updatePreview();
                                Logger.debug(TAG, "onImageAvailable, set peak dac: "
                                        + cameraSfr.mTargetAfDacValue);
                            }
                        }

                        CameraUtil.dumpPreview(yuvDataBufferIn, yuvFilePath);
                    }
                }
            }

            // The timeout compares the last result's frame number, so it fires on each RAW frame
            // once the session is past 2000 frames; removeMessages keeps a single MSG_FINISH
            // queued.
            if (cameraSfr.mFrameNumber > MAX_ITS_AE_AF_CONVERGENCE_COUNT) {
                Toast.makeText(cameraSfr.mContext, cameraSfr.getString(R.string.camera_out_of_time),
                        Toast.LENGTH_SHORT).show();
                cameraSfr.mHandler.removeMessages(MSG_FINISH);
                cameraSfr.mHandler.sendEmptyMessage(MSG_FINISH);
            }

            Logger.debug(TAG, "onImageAvailable, total time cost: " + (System.currentTimeMillis() - totalStart));
        }
    }

    /**
     * Static, with a weak reference to the activity, so a queued MSG_FINISH does not keep a
     * destroyed activity alive; if the activity is gone, the message is logged and dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference mCameraSfr = null;

        public MainHandler(CameraSFR cameraSFR) {
            mCameraSfr = new WeakReference(cameraSFR);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CameraSFR cameraSfr = (CameraSFR) mCameraSfr.get();
            if (null == cameraSfr) {
                Logger.error(TAG, "handleMessage, cameraSFR is null, so return");
                return;
            }

            Logger.debug(TAG, "handleMessage, message.what: " + msg.what);
            switch (msg.what) {
                case MSG_FINISH:
                    cameraSfr.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one gravity compensation to the target DAC: the far compensation for a far test when it
     * is non-zero, otherwise the macro compensation if that is non-zero. Example: a far test with
     * inf comp 0, macro comp 12 and target 300 gives 312. It must run after parseIntent has set
     * the target and read the XML values.
     */
    private void addTargetAfDacValue() {
        Logger.debug(TAG, "addTargetAfDacValue, mTargetAfDacValue: " + mTargetAfDacValue);

        if ((SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType)
                && (mModuleDac.mInfDacGravityComp != DEFAULT_VALUE)) {
            mTargetAfDacValue += mModuleDac.mInfDacGravityComp;
        } else if (mModuleDac.mMacroDacGravityComp != DEFAULT_VALUE) {
            mTargetAfDacValue += mModuleDac.mMacroDacGravityComp;
        }

        Logger.debug(TAG, "addTargetAfDacValue, mInfDacGravityComp: " + mModuleDac.mInfDacGravityComp
                + ", mMacroDacGravityComp: " + mModuleDac.mMacroDacGravityComp
                + ", mTargetAfDacValue: " + mTargetAfDacValue);
    }
    /**
     * With RENDERMODE_WHEN_DIRTY set in initView, each call draws the new frame once; width and
     * height are the displayed (post-rotation) dimensions.
     */
    final void displayYUV420pData(byte[] data, int width, int height) {
        mRenderer.updateFrame(data, width, height);
        mGlSurfaceView.requestRender();
    }

    /**
     * Maps the camera id to a two-character section name, then reads the XML file. An unknown id,
     * a missing folder (which is created, one level only) or a missing file returns early and
     * leaves every default untouched.
     */
    private void initConfigParams(int iCameraId, String fileFolder, String sfrFileName) {
        Logger.debug(TAG, "initConfigParams, cameraId: " + iCameraId + ", configDirectory: " + fileFolder + ", configName: " + sfrFileName);

        if (iCameraId == Camera2Characteristics.getRearCameraId()) {
            mCameraAbbreviation = "R0";
        } else if (iCameraId == Camera2Characteristics.getFrontCameraId()) {
            mCameraAbbreviation = "F0";
        } else if (iCameraId == Camera2Characteristics.getSecondRearCameraId()) {
            mCameraAbbreviation = "R1";
        } else if (iCameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            mCameraAbbreviation = "F1";
        } else if (iCameraId == Camera2Characteristics.getThirdRearCameraId()) {
            mCameraAbbreviation = "R2";
        } else if (iCameraId == Camera2Characteristics.getFourthRearCameraId()) {
            mCameraAbbreviation = "R3";
        } else {
            Logger.error(TAG, "initConfigParams, error cameraId: " + iCameraId);
            return;
        }

        String configDirectory = fileFolder;
        String configName = sfrFileName;
        File cfgFolder = new File(configDirectory);
        if (!cfgFolder.exists()) {
            Logger.error(TAG, "initConfigParams, cfg folder is not exist, so return");
            cfgFolder.mkdir();
            return;
        }
        File cfgFile = new File(configDirectory, configName);
        if (!cfgFile.exists()) {
            Logger.error(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }

        try (FileInputStream fileSteam = new FileInputStream(cfgFile)) {
            int eventType = 0;
            // tags are skipped until a CameraType attribute matching this camera is found
            boolean isBreak = true;
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fileSteam, StandardCharsets.UTF_8.toString());

            for (eventType = xmlPullParser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = xmlPullParser.next()) {
                String tagName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Any start tag with a CameraType attribute switches sections: a match
                        // enables reading of the following tags, and a non-match disables it until
                        // a matching attribute appears again. The tag carrying the attribute is
                        // never read as a value.
                        String getCameraAttr = xmlPullParser.getAttributeValue(null, "CameraType");
                        if (null != getCameraAttr) {
                            Logger.debug(TAG, "initConfigParams, mCameraAbbreviation: " + mCameraAbbreviation + ", attr: " + getCameraAttr);
                            isBreak = mCameraAbbreviation.equals(getCameraAttr) ? false : true;
                        } else if (isBreak) {
                            Logger.debug(TAG, "initConfigParams, break");
                        } else {
                            Logger.debug(TAG, "initConfigParams, tagName: " + tagName);
                            if (tagName.equals("exposureTime")) {
                                try {
                                    // Milliseconds in the file become nanoseconds. Example: "12.5"
                                    // gives 12500000. Only this tag has its own catch; a bad
                                    // number in any other tag throws to the outer catch, which
                                    // stops the parse and keeps the values read so far.
                                    mTargetExposureTime = (long) (Float.parseFloat(xmlPullParser.nextText()) * 1000000); //ms to ns
                                } catch (Exception e) {
                                    Logger.error(TAG, "initConfigParams, " + e.toString());
                                }
                            } else if (tagName.equals("dstMax")) {
                                mAeSpec.dst_max = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("dstMin")) {
                                mAeSpec.dst_min = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("afMethod")) {
                                mModuleDac.mAfMethod = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("infDac")) {
                                // Lens positions of zero or below are ignored, so the positions
                                // parseIntent read from the camera characteristics stay in effect.
                                int dac = Integer.parseInt(xmlPullParser.nextText());
                                if (dac > 0) {
                                    mModuleDac.mInfDac = dac;
                                } else {
                                    Logger.debug(TAG, "initConfigParams, infDac is illegal, abandone it");
                                }
                            } else if (tagName.equals("macroDac")) {
                                int dac = Integer.parseInt(xmlPullParser.nextText());
                                if (dac > 0) {
                                    mModuleDac.mMacroDac = dac;
                                } else {
                                    Logger.debug(TAG, "initConfigParams, macroDac is illegal, abandone it");
                                }
                            } else if (tagName.equals("middleDac")) {
                                int dac = Integer.parseInt(xmlPullParser.nextText());
                                if (dac > 0) {
                                    mModuleDac.mMidDac = dac;
                                } else {
                                    Logger.debug(TAG, "initConfigParams, middleDac is illegal, abandone it");
                                }
                            } else if (tagName.equals("infDirection")) {
                                mModuleDac.mInfDirection = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("macroDirection")) {
                                mModuleDac.mMacroDirection = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("fullSweepStep")) {
                                mModuleDac.mFullSweepStep = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("infExtend")) {
                                mModuleDac.mInfExtend = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("macroExtend")) {
                                mModuleDac.mMacroExtend = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("infStep")) {
                                mModuleDac.mInfStep = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("macroStep")) {
                                mModuleDac.mMacroStep = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("infLargeStep")) {
                                mModuleDac.mInfLargeStep = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("infSmallStep")) {
                                mModuleDac.mInfSmallStep = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("macroLargeStep")) {
                                mModuleDac.mMacroLargeStep = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("macrosmallStep")) {
                                mModuleDac.mMacrosmallStep = Integer.parseInt(xmlPullParser.nextText());
                            } else if (tagName.equals("numOfDecrease")) {
                                mAfResult.mNumOfDecrease = Integer.parseInt(xmlPullParser.nextText());
                            } else if ("infDacGravityComp".equals(tagName)) {
                                mModuleDac.mInfDacGravityComp = Integer.parseInt(xmlPullParser.nextText());
                            } else if ("macroDacGravityComp".equals(tagName)) {
                                mModuleDac.mMacroDacGravityComp = Integer.parseInt(xmlPullParser.nextText());
                            } else if ("fvDecreaseRatio".equals(tagName)) {
                                mModuleDac.mFvDecreaseRatio = Float.parseFloat(xmlPullParser.nextText());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "initConfigureParams, e: " + e.toString());
        }
        Logger.debug(TAG, "initConfigParams, mTargetExposureTime: " + mTargetExposureTime
                + ", dst max: " + mAeSpec.dst_max
                + ", dst min: " + mAeSpec.dst_min
                + ", mAfMethod: " + mModuleDac.mAfMethod
                + ", mInfDac: " + mModuleDac.mInfDac
                + ", mMacroDac: " + mModuleDac.mMacroDac
                + ", mMiddleDac: " + mModuleDac.mMidDac
                + ", mInfDirection: " + mModuleDac.mInfDirection
                + ", mMacroDirection: " + mModuleDac.mMacroDirection
                + ", mFullSweepStep: " + mModuleDac.mFullSweepStep
                + ", mInfExtend: " + mModuleDac.mInfExtend
                + ", mMacroStep: " + mModuleDac.mMacroStep
                + ", mInfLargeStep: " + mModuleDac.mInfLargeStep
                + ", mInfSmallStep: " + mModuleDac.mInfSmallStep
                + ", mMacroLargeStep: " + mModuleDac.mMacroLargeStep
                + ", mMacrosmallStep: " + mModuleDac.mMacrosmallStep
                + ", mInfDacGravityComp: " + mModuleDac.mInfDacGravityComp
                + ", mMacroDacGravityComp: " + mModuleDac.mMacroDacGravityComp
                + ", mFvDecreaseRatio: " + mModuleDac.mFvDecreaseRatio
                + ", mNumOfDecrease: " + mAfResult.mNumOfDecrease);
    }

    /**
     * The TextureView goes to EngineerCameraManager for the camera stream, while the GL view shows
     * the converted YUV frames at screen width and 4:3 height. Example: width 1080 gives height
     * 1440.
     */
    private void initView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.preview_layout_id);
        FrameLayout.LayoutParams previewLayoutParams;
        int previewWidth = CameraUtil.getScreenWidth(this);
        previewLayoutParams = new FrameLayout.LayoutParams(previewWidth,
                (int)(previewWidth * 1.3333334F));
        previewLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);

        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(mTextureView);

        mGlSurfaceView = findViewById(R.id.gl_surface_view);
        mGlSurfaceView.setEGLContextClientVersion(3);
        mRenderer = new YuvRenderer(mContext);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.setLayoutParams(previewLayoutParams);

        TextView mCameraNameTextView = findViewById(R.id.camera_name_id);
        String cameraTypeName = Camera2Characteristics.getCameraTypeName(mCameraId);
        mCameraNameTextView.setText(TextUtils.isEmpty(cameraTypeName) ? "" : cameraTypeName);
    }

    /**
     * Runs one AF step on the dumped frame, takes the newest DAC and delta from the AF history,
     * and pushes the DAC to the preview request. If neither set tag exists, the new target is only
     * recorded, and no request is sent.
     */
    final void updateFocusDac(String yuvFilePath, byte[] yuvDataBufferIn,
                            int imageWidth, int imageHeight) {
        Logger.debug(TAG, "updateFocusDac, yuvPath: " + yuvFilePath + ", " +
                "displayWidth: " + imageWidth + ", displayHeight: " + imageHeight);
        long start = System.currentTimeMillis();
        AfAlgoJNI.getOptimalFocusDac(yuvFilePath, yuvDataBufferIn,
                imageHeight, imageWidth, mRoiSpec, mModuleDac, mAfResult, DEFAULT_VALUE);
        Logger.debug(TAG, "updateFocusDac, getOptimalFocusDac time cost: " +
                (System.currentTimeMillis() - start));
        mTargetAfDacValue = Integer.parseInt((String) mAfResult.mCurrentDAC.get(mAfResult.mCurrentDAC.size() - 1));
        mDeltaAfDacValue = Integer.parseInt((String) mAfResult.mDeltaDAC.get(mAfResult.mDeltaDAC.size() - 1));
        if (null != mSetPhysicalAfDacVendorTag) {
            CaptureRequest.Builder builder = mEngineerCameraManager.getPreviewRequestBuilder();
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            builder.set(mSetPhysicalAfDacVendorTag, new int[]{mTargetAfDacValue});
            mEngineerCameraManager.updatePreview();
            Logger.debug(TAG, "updateFocusDac, physical id set preview dac value: " + mTargetAfDacValue);
        } else if ((null != mSetAfDacVendorTag)) {
            CaptureRequest.Builder builder = mEngineerCameraManager.getPreviewRequestBuilder();
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            builder.set(mSetAfDacVendorTag, new int[]{mTargetAfDacValue});
            mEngineerCameraManager.updatePreview();
            Logger.debug(TAG, "updateFocusDac, set preview dac value: " + mTargetAfDacValue);
        }
    }

    /**
     * Order matters: parseIntent fills the target DAC and gravity values before
     * addTargetAfDacValue uses them, mContext is set before YuvRenderer is built in initView, and
     * initView creates the TextureView the manager needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.camera_sfr_test);
        File cameraSfrPath =  new File(CAMERA_SFR_PATH);
        if (!cameraSfrPath.exists()) {
            cameraSfrPath.mkdirs();
        }

        parseIntent(getIntent());
        addTargetAfDacValue();
        initView();

        mEngineerCameraManager = new EngineerCameraManager(this, mTextureView);
        mEngineerCameraManager.setCameraEventListener(mOnCameraStateListener);
        mEngineerCameraManager.setSessionCallback(mPreviewCallback);
        mEngineerCameraManager.setImageFormat(ImageFormat.YUV_420_888);
        mEngineerCameraManager.setFlashMode("off");
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");

        // Camera release comes first, then queued finish messages and the calculation thread are
        // dropped; the thread is quit safely so already queued work completes.
        if (null != mEngineerCameraManager) {
            mEngineerCameraManager.release();
            mEngineerCameraManager = null;
        }

        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (null != mCalculateHandler) {
            mCalculateHandler.removeCallbacksAndMessages(null);
            mCalculateHandler = null;
        }
        if (null != mCalculateHandlerThread) {
            mCalculateHandlerThread.quitSafely();
            mCalculateHandlerThread = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mBreathLampController) {
            mBreathLampController.setBreathingLampState(false);
        }
        // The camera is paused before the GL view, and the breathing lamp is switched off when one
        // was created.
        if (null != mEngineerCameraManager) {
            mEngineerCameraManager.pause();
        }
        if (null != mGlSurfaceView) {
            mGlSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the capture-done marker for the new run, and the camera id resolved in
        // parseIntent is handed to the manager before resume opens it.
        SfrCalculateService.sCaptureDone = -1;
        if (mCameraId == Camera2Characteristics.findCameraIdByType(19)) {
            mBreathLampController = new BreathLampController(this);
        }
        if (null != mEngineerCameraManager) {
            mEngineerCameraManager.setCameraId(Integer.toString(mCameraId));
            mEngineerCameraManager.resume();
        }
        if (null != mGlSurfaceView) {
            mGlSurfaceView.onResume();
        }
    }

    /**
     * An explicit camera_type wins; otherwise rear_order is tried, then front_order. Without any
     * of them, the default rear id stays. The default distance is FAR for the order-based path and
     * INVALID for camera_type, and the focus_distance extra overrides either one.
     */
    protected void parseIntent(Intent intent) {
        mCameraType = intent.getIntExtra("camera_type", -1);
        SfrFocusDistance sfrFocusDistance;
        if (-1 == mCameraType) {
            int rearSensorOrder = intent.getIntExtra("rear_order", -1);
            if (-1 == rearSensorOrder) {
                int frontSensorOrder = intent.getIntExtra("front_order", -1);
                if (-1 != frontSensorOrder) {
                    mCameraType = Camera2Characteristics.getFrontCameraType(frontSensorOrder);
                }
            } else {
                mCameraType = Camera2Characteristics.getRearCameraType(rearSensorOrder);
            }
            if (-1 != mCameraType) {
                mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
            }
            sfrFocusDistance = SfrFocusDistance.DISTANCE_FAR;
        } else {
            mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
            sfrFocusDistance = SfrFocusDistance.DISTANCE_INVALID;
        }
        mFocusDistanceType = intent.getIntExtra("focus_distance", sfrFocusDistance.ordinal());
        mZoomOrderValue = intent.getIntExtra("zoom_order", DEFAULT_VALUE);
        Logger.debug(TAG, "parseIntent, mCameraType: " + mCameraType +
                ", mFocusDistanceType: " + mFocusDistanceType +
                ", mZoomOrderValue: " + mZoomOrderValue);

        // Builds the service input: common fields here, then per-camera ROI, field spec, spatial
        // frequency and FOV values from CameraConfig.
        mSFRAlgoInput = new SfrAlgoInput();
        mSFRAlgoInput.mFolderPath = CAMERA_SFR_PATH;
        mSFRAlgoInput.mDebugMode = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.debugmode");
        String cameraId = Integer.toString(mCameraId);
        mSFRAlgoInput.mCameraType = Camera2Characteristics.getCameraTypeById(cameraId);
        CameraCharacteristics cCharacteristics = Camera2Characteristics.getCameraCharacteristics(mCameraId);
        if (null != cCharacteristics) {
            mSFRAlgoInput.mBayerPattern = cCharacteristics.get(
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        } else {
            Logger.error(TAG, "parseIntent, cameraCharacteristics is null");
        }
        // Lens positions come from the camera characteristics first; initConfigParams may then
        // replace them with positive XML values before the branches below pick one as the target.
        mModuleDac.mInfDac = Camera2Characteristics.getInfPositionById(cameraId);
        mModuleDac.mMacroDac = Camera2Characteristics.getMacroPositionById(cameraId);
        mModuleDac.mMidDac = Camera2Characteristics.getMiddlePositionById(cameraId);
        initConfigParams(mCameraId, "/sdcard/camera_its_cfg/", CONFIG_NAME);
        Logger.debug(TAG, "parseIntent, inf position: " + mModuleDac.mInfDac
                + ", macro position: " + mModuleDac.mMacroDac);
        // Each branch chooses the far, near, macro or mid lens position as the target DAC. The
        // rear branch handles only FAR and NEAR, so other distances keep the earlier name, ROI and
        // target. Front macro and third-rear zoom order 1 leave the target at its previous value.
        if (mCameraId == Camera2Characteristics.getRearCameraId()) {
            // rear sensor
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "rear_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.rear.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.rear.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.rear.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else if (SfrFocusDistance.DISTANCE_NEAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "rear_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.rear.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.rear.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.rear.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }

            mSFRAlgoInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.rear.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getFrontCameraId()) {
            // front sensor
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "front_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.front.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.front.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.front.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else if (SfrFocusDistance.DISTANCE_MICRO.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "front_camera_macro";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.front.macro.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.macro.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.macro.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.front.macro.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.front.macro.spatialfrequency");
            } else if (SfrFocusDistance.DISTANCE_MID.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "front_camera_mid";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.front.mid.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.mid.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.mid.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.front.mid.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.front.mid.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMidDac;
            } else {
                mSFRAlgoInput.mCameraName = "front_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.front.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.front.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.front.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }

            mSFRAlgoInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.front.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.front.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.front.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.front.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.front.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getSecondRearCameraId()) {
            // second rear sensor
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "rear_second_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.rear.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.rear.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else {
                mSFRAlgoInput.mCameraName = "rear_second_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.rear.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.rear.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }

            mSFRAlgoInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.second.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.second.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.second.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.second.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.second.rear.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            // second front sensor
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "front_second_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.front.far.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.front.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else {
                mSFRAlgoInput.mCameraName = "front_second_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.second.front.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                        "com.oplus.engineercamera.configure.sfr.second.front.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }

            mSFRAlgoInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.second.front.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.second.front.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.second.front.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.second.front.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.second.front.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.second.front.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getThirdRearCameraId()) {
            // third rear sensor
            if (1 == mZoomOrderValue) {
                // zoom second tag
                if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_zoom_second_far";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.far.sfr.zoom.second.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.spatialfrequency");
                } else {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_zoom_second_near";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.near.sfr.zoom.second.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.spatialfrequency");
                }
            } else {
                // zoom first tag
                if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_far";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.far.sfr.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.far.spatialfrequency");
                    mTargetAfDacValue = mModuleDac.mInfDac;
                } else {
                    mSFRAlgoInput.mCameraName = "rear_third_camera_near";
                    mSFRAlgoInput.mRoiCount = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.third.rear.near.sfr.roi.count");
                    mSFRAlgoInput.mRoiWidth = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.roi.width");
                    mSFRAlgoInput.mRoiHeight = CameraConfig.getInt(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.roi.height");
                    mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.fieldspec");
                    mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat(
                            "com.oplus.engineercamera.configure.sfr.third.rear.near.spatialfrequency");
                    mTargetAfDacValue = mModuleDac.mMacroDac;
                }
            }

            mSFRAlgoInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.third.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray(
                    "com.oplus.engineercamera.configure.third.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.third.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.third.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.third.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.sfr.third.rear.binarythreshold");
        } else if (mCameraId == Camera2Characteristics.getFourthRearCameraId()) {
            // rear fourth sensor
            if (SfrFocusDistance.DISTANCE_FAR.ordinal() == mFocusDistanceType) {
                mSFRAlgoInput.mCameraName = "rear_fourth_camera_far";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.fourth.rear.sfr.far.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.fourth.rear.far.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.fourth.rear.far.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mInfDac;
            } else {
                mSFRAlgoInput.mCameraName = "rear_fourth_camera_near";
                mSFRAlgoInput.mRoiCount = CameraConfig.getInt("com.oplus.engineercamera.configure.fourth.rear.near.sfr.roi.count");
                mSFRAlgoInput.mRoiWidth = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.width");
                mSFRAlgoInput.mRoiHeight = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.height");
                mSFRAlgoInput.mFieldSpec = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.sfr.fourth.rear.near.fieldspec");
                mSFRAlgoInput.mSpatialFrequency = CameraConfig.getFloat("com.oplus.engineercamera.configure.sfr.fourth.rear.near.spatialfrequency");
                mTargetAfDacValue = mModuleDac.mMacroDac;
            }

            mSFRAlgoInput.mFov = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.fourth.rear.sfr.fov");
            mSFRAlgoInput.mFovSelected = CameraConfig.getFloatArray("com.oplus.engineercamera.configure.fourth.rear.sfr.fov.selected");
            mSFRAlgoInput.mOffset = CameraConfig.getFloatMatrix("com.oplus.engineercamera.configure.fourth.rear.sfr.offset");
            mSFRAlgoInput.mCropSize = CameraConfig.getInt("com.oplus.engineercamera.configure.fourth.rear.sfr.crop.size");
            mSFRAlgoInput.mBoxNum = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.boxnum");
            mSFRAlgoInput.mBinaryThreshold = CameraConfig.getInt("com.oplus.engineercamera.configure.sfr.fourth.rear.binarythreshold");
        } else {
            Logger.debug(TAG, "parseIntent, error mCameraId: " + mCameraId);
            mSFRAlgoInput.mCameraName = "unidentified_camera";
        }
        // The RAW dump path is the folder plus the camera name. Example: a rear far test writes
        // /sdcard/camera_sfr/rear_camera_far.raw.
        mSFRAlgoInput.mDirectory = mSFRAlgoInput.mFolderPath
                + mSFRAlgoInput.mCameraName + ".raw";
    }
}
