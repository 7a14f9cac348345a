/*
 * Runs a dual-camera alignment check in an Activity. It opens a logical camera with two physical
 * sensors and streams RAW preview frames from each into its own ImageReader. Each frame is
 * converted to YUV, rotated and drawn in one of two GLSurfaceViews. While a sensor's AeResult is
 * unfinished, its frames feed an average-G exposure loop that writes a new exposure time through a
 * vendor tag. After that, a capture click saves one raw frame and one BMP per sensor, and a
 * calculation click runs the native alignment test on a worker thread and shows pass or fail.
 * onCreate reads configuration and builds the camera manager, onResume builds the readers and
 * resumes the camera, and onBeforePreview pushes the DAC and exposure values into the request.
 */
package com.oplus.engineercamera.dualtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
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
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.toftest.AlignPreInput;
import com.oplus.engineercamera.toftest.AlignPreReport;
import com.oplus.engineercamera.toftest.TOFTriVerificationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;

import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.gl.YuvRenderer;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The Activity that owns the camera session. Its fields are shared by the UI thread, the camera
 * callbacks, the calculation thread and the two image-reader threads; the exposure targets are
 * updated under the Activity's own monitor.
 */
public class CameraDualVerification extends Activity {
    private static final String TAG = "CameraDualVerification";
    /**
     * Root folder for the copied alignment config, the captured RGB and IR raw and BMP files, and
     * the report folder that doVerification passes to the native test.
     */
    private static final String SDCARD_DUAL_VERIFICATION_PATH = "/sdcard/dual_verification/";
    /**
     * Per-frame YUV dumps of the main sensor taken while its exposure loop runs.
     * onCaptureCompleted builds each file name from the frame number, the reported exposure and
     * the DAC value.
     */
    public static final String SDCARD_DUAL_VERIFICATION_MAIN_DUMP_PATH = "/sdcard/dual_verification/main_dump/";
    public static final String SDCARD_DUAL_VERIFICATION_SUB_DUMP_PATH = "/sdcard/dual_verification/sub_dump/";

    private final static String HANDLER_THREAD_NAME = "dual verification calculate thread";
    private static final int DEFAULT_CAMERA_ID = 0;
    /**
     * Stereo calibration binary handed to the alignment test as its stereo-params file.
     */
    private static final String STEREO_PARAMS_PATH = "/sdcard/dual_calibration/stereoParams.bin";
    /**
     * Alignment config file name. initFile copies it from assets only when it is absent, and
     * doVerification passes its full path to the test.
     */
    private static final String DUAL_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";
    private static final String FILE_NAME_RGB_BMP = "RGB.bmp";
    private static final String FILE_NAME_RGB_RAW = "RGB.raw";
    private static final String FILE_NAME_IR_BMP = "IR.bmp";
    private static final String FILE_NAME_IR_RAW = "IR.raw";
    /**
     * Minimum array length before a DAC readback is used: index 0 is the main sensor and index 1
     * is the sub sensor.
     */
    private static final int AF_DAC_SIZE = 2;
    /**
     * Minimum length of the exposure-time readback array, in the same main-then-sub order as the
     * DAC array.
     */
    private static final int AE_EXPOSURE_TIME_SIZE = 2;

    //MMI test Result
    public static int sTestPass = -1;
    private TextureView mTextureView = null;
    /**
     * Output format passed to raw2bmp. onCreate replaces it with 12 when the raw12 platform flag
     * is set in CameraConfig.
     */
    int mImageProcessingOutFormat = 10;
    EngineerCameraManager mCameraManager = null;
    /**
     * DAC readback state. A capture click sets ASSIGNING, and the next completed preview frame
     * moves it to ASSIGNED whether or not a value was read.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    /**
     * Lens DAC codes. readAfDac loads them from CameraParams.xml, onBeforePreview sends them to
     * the camera, and doVerification hands them to the test as AF codes.
     */
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;
    /**
     * Picture sizes that onCreate reads from CameraConfig. They size both reader pairs and are
     * passed to raw2bmp, so they must be set before onResume runs initImageReader.
     */
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mSubPicWidth = 0;
    int mSubPicHeight = 0;
    Button mCapture = null;
    Button mCalculation = null;
    TextView mResultView = null;
    private MMIReceiver mMmiReceiver = null;
    /**
     * The handler on its own thread runs doVerification, so the native test never blocks the UI
     * thread.
     */
    Handler mCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    private final static int MSG_CALCULATION = 0;
    Activity mActivity = null;
    /**
     * Passed to raw2bmp on every capture and logged right after the call.
     */
    String errMsg = "";
    int mCameraId = DEFAULT_CAMERA_ID;
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    private Handler mMainCalculateHandler = null;
    private Handler mSubCalculateHandler = null;
    private HandlerThread mMainCalculateHandlerThread = null;
    private HandlerThread mSubCalculateHandlerThread = null;
    private ImageReader mMainPreviewReader = null;
    private ImageReader mSubPreviewReader = null;
    /**
     * Key lists stored from the first completed preview frame; once they are non-null, the
     * vendor-tag check in onCaptureCompleted does not run again.
     */
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;

    /**
     * The builder captured in onBeforePreview. setAeExposureTime changes it and asks the manager
     * to update the preview with it.
     */
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureRequest.Key mSetExposureTimeTag = null; // set ae
    CaptureResult.Key mGetExposureTimeTag = null; // get ae
    CaptureResult.Key mGetAfDacVendorTag = null;

    GLSurfaceView mMainGlSurfaceView = null;
    YuvRenderer mMainRenderer = null;
    GLSurfaceView mSubGlSurfaceView = null;
    YuvRenderer mSubRenderer = null;

    /**
     * Color-filter arrangement of each physical sensor. It is read in onBeforePreview and passed
     * to raw2yuv, the AE algorithm and raw2bmp.
     */
    int mMainBayerPattern = 0;
    int mSubBayerPattern = 0;
    /**
     * Frame number and sensor timestamp of the latest completed preview result. The reader
     * callbacks skip AE on frames stamped earlier than this.
     */
    long mFrameNumber = 0;
    long mPreviewFrameTimeStamp = 0;
    long mMainTargetDeltaTime = 0;
    long mMainPreviewExposureTime = 0;
    /**
     * Exposure target in ns, starting at 10 * 1000 * 1000 = 10 ms. initConfigParams may replace it
     * from the exposureTimeNear value in ms, and each AE step replaces it with the last
     * ExposureTime the algorithm produced.
     */
    long mMainTargetExposureTime = 10 * 1000 * 1000; // ns
    long mSubTargetDeltaTime = 0;
    long mSubPreviewExposureTime = 0;
    long mSubTargetExposureTime = 10 * 1000 * 1000;
    /**
     * Starting exposure ratios that onBeforePreview seeds into each AeResult.
     */
    float mMainTargetExposureRatio = 1;
    float mSubTargetExposureRatio = 1;
    /**
     * Set by a capture click and cleared by the reader callback once it has saved one raw frame.
     * The save happens only after that sensor's AE has finished, so each click stores at most one
     * frame per sensor.
     */
    boolean mbMainShutterButtonClicked = false;
    boolean mbSubShutterButtonClicked = false;
    /**
     * Physical camera ids. initImageReader replaces these start values with the ids it resolves
     * from the chosen logical camera.
     */
    private String mMainId = "0";
    private String mSubId = "2";
    /**
     * Dump paths for the next AE frame. They are rebuilt in onCaptureCompleted only when a sensor
     * reports its target exposure.
     */
    String mMainYuvPath = "";
    String mSubYuvPath = "";
    /**
     * Per-sensor AE state. isFinish decides whether frames go to the exposure loop or to capture,
     * and the string lists hold the history whose last entry becomes the next target.
     */
    AeResult mMainAeResult = new AeResult();
    AeSpec mMainAeSpec = new AeSpec();
    AeResult mSubAeResult = new AeResult();
    AeSpec mSubAeSpec = new AeSpec();

    /**
     * Lifecycle listener for the camera manager. Only onFailOpenCamera, onBeforePreview and the
     * logging hooks have bodies; the rest are empty.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(String cameraId) {
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onBeforePreview");
            // Reads the DAC file first so the array built below carries the calibrated codes. If
            // the file cannot be read, the fields keep their previous values, which start at 0.
            readAfDac();

            mCaptureRequestBuilder = builder;
            // Builds a request only to list the keys the device supports, so each vendor tag can
            // be found by name before it is written.
            CaptureRequest request = builder.build();
            List captureRequestKeys = request.getKeys();
            mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(captureRequestKeys, "com.oplus.af.set.dac.value");
            // The DAC tag takes an int array {main, sub}. Autofocus is switched off in the same
            // builder so the manual lens codes are the ones applied.
            if (mSetAfDacVendorTag != null) {
                try {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    int[] afDacValue = {mMainCameraDacValue, mSubCameraDacValue};
                    builder.set(mSetAfDacVendorTag, afDacValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "onBeforePreview, mMainCameraDacValue: " + mMainCameraDacValue +
                        ", mSubCameraDacValue: " + mSubCameraDacValue);
            }

            // The OIS state is written through the manager only when CameraConfig marks OIS as
            // supported and the vendor tag exists. The value 1 is logged as OIS off.
            boolean oisCapture = CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support");
            if (oisCapture) {
                mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(captureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                if (mOisControlStateTag != null) {
                    try {
                        byte OisState = 1;
                        mCameraManager.setOisState(mOisControlStateTag, OisState);
                        Logger.debug(TAG, "onBeforePreview, ois off");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(captureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
            // Turns the standard AE off and writes the two targets as a long array {main, sub} in
            // ns through the vendor exposure tag.
            if (mSetExposureTimeTag != null) {
                try {
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                    long[] extsureTime = {mMainTargetExposureTime, mSubTargetExposureTime};
                    builder.set(mSetExposureTimeTag, extsureTime);
                } catch (Exception e) {
                    Logger.error(TAG, "onBeforePreview, exception: " + e);
                }
                Logger.debug(TAG, "onBeforePreview,  mMainTargetExposureTime: " + mMainTargetExposureTime +
                        ", mSubTargetExposureTime: " + mSubTargetExposureTime);
            }

            // Maps the logical camera id to each physical id number to read that sensor's
            // color-filter arrangement, passing 0 as the last argument.
            mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(
                    Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(mCameraId)), 0);
            mSubBayerPattern = Camera2Characteristics.getColorFilterArrangement(
                    Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(mCameraId)), 0);
            Logger.debug(TAG, "onBeforePreview, mMainBayerPattern: " + mMainBayerPattern +
                    ", mSubBayerPattern: " + mSubBayerPattern);

            // Seeds each AeResult with one starting entry, stored as strings that the reader
            // callbacks parse back with Long.parseLong. Every call appends another entry, so a
            // resume adds to the existing lists.
            mMainAeResult.DeltaTime.add(mMainTargetDeltaTime + "");
            mMainAeResult.ExposureTime.add(mMainTargetExposureTime + "");
            mMainAeResult.ExposureRatio.add(mMainTargetExposureRatio + "");

            mSubAeResult.DeltaTime.add(mSubTargetDeltaTime + "");
            mSubAeResult.ExposureTime.add(mSubTargetExposureTime + "");
            mSubAeResult.ExposureRatio.add(mSubTargetExposureRatio + "");
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onBeforeCapture");

        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {

        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onCaptureDone");


        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.debug(TAG, "onPreviewDone");
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {

        }
    };

    /**
     * Per-frame preview result handler. The first frame checks that the vendor tags exist, and
     * every frame records the frame number, timestamp, reported exposures and, after a capture
     * click, the DAC values.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Runs once, because both key lists stay non-null after the first frame.
            if (null == mCaptureRequestKeys || null == mTotalCaptureResultKeys) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();

                StringBuilder stringBuilder = new StringBuilder();
                boolean oisCapture = CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support");
                if (oisCapture) {
                    // The name of each missing tag is collected on its own line; each tag that is
                    // present is looked up and stored for later requests and readbacks.
                    if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                        stringBuilder.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                        stringBuilder.append("\n");
                    } else {
                        mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                    }
                }

                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                    stringBuilder.append("com.oplus.af.set.dac.value");
                    stringBuilder.append("\n");
                } else {
                    mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value");
                }

                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value")) {
                    stringBuilder.append("com.oplus.engineercamera.physical.set.ae.value");
                    stringBuilder.append("\n");
                } else {
                    mSetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.engineercamera.physical.set.ae.value");
                }

                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value")) {
                    stringBuilder.append("com.oplus.engineercamera.physical.get.ae.value");
                    stringBuilder.append("\n");
                } else {
                    mGetExposureTimeTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys, "com.oplus.engineercamera.physical.get.ae.value");
                }

                // A floating warning lists the missing tag names only when at least one was
                // collected.
                if (!TextUtils.isEmpty(stringBuilder)) {
                    WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
                    warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(stringBuilder.toString());
                    warningMessageFloatView.show();
                }
            }

            int aeMode = request.get(CaptureRequest.CONTROL_AE_MODE);
            int afMode = request.get(CaptureRequest.CONTROL_AF_MODE);
            int iso = request.get(CaptureRequest.SENSOR_SENSITIVITY);
            // This timestamp lets the reader callbacks reject RAW images taken before the newest
            // result.
            mFrameNumber = result.getFrameNumber();
            mPreviewFrameTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);

            // The readback is {main, sub} exposure in ns, and both fields are updated only when
            // the array holds at least two entries.
            if (null != mGetExposureTimeTag && null != result.get(mGetExposureTimeTag)) {
                long[] extsureTimeResult = (long[]) result.get(mGetExposureTimeTag);
                if (extsureTimeResult.length > 0) {
                    Logger.debug(TAG, "onCaptureCompleted, contains get ae value key");
                    if (extsureTimeResult.length >= AE_EXPOSURE_TIME_SIZE) {
                        mMainPreviewExposureTime = extsureTimeResult[0];
                        mSubPreviewExposureTime = extsureTimeResult[1];
                        Logger.debug(TAG, "onCaptureCompleted, mMainPreviewExposureTime: " + mMainPreviewExposureTime +
                                ", mSubPreviewExposureTime: " + mSubPreviewExposureTime);
                    }
                    // A new dump path is built only while AE is unfinished and the reported
                    // exposure equals the target. For example, with a 10,000,000 ns target, a
                    // frame reporting 8,000,000 ns leaves the old path in place.
                    if (!mMainAeResult.isFinish && mMainPreviewExposureTime == mMainTargetExposureTime) {
                        mMainYuvPath = CameraUtil.buildFileName(
                                SDCARD_DUAL_VERIFICATION_MAIN_DUMP_PATH,
                                "R0",
                                mFrameNumber,
                                mMainPreviewExposureTime,
                                mMainCameraDacValue,
                                null,
                                ".yuv");
                    }
                    if (!mSubAeResult.isFinish && mSubPreviewExposureTime == mSubTargetExposureTime) {
                        mSubYuvPath = CameraUtil.buildFileName(
                                SDCARD_DUAL_VERIFICATION_SUB_DUMP_PATH,
                                "R1",
                                mFrameNumber,
                                mSubPreviewExposureTime,
                                mSubCameraDacValue,
                                null,
                                ".yuv");
                    }
                }
            }
            Logger.debug(TAG, "onCaptureCompleted, mFrameNumber: " + mFrameNumber +
                    ", aeMode: " + aeMode +
                    ", afMode: " + afMode +
                    ", iso: " + iso +
                    ", mPreviewFrameTimeStamp: " + mPreviewFrameTimeStamp +
                    ", mMainPreviewExposureTime: " + mMainPreviewExposureTime +
                    ", mMainTargetExposureTime: " + mMainTargetExposureTime +
                    ", mSubPreviewExposureTime: " + mSubPreviewExposureTime +
                    ", mSubTargetExposureTime: " + mSubTargetExposureTime);

            // DAC readback armed by a capture click. It runs on one frame only, because the state
            // becomes ASSIGNED even when the tag or its values are absent.
            if (DAC_STATUS_ASSIGNING == mInitializedDacState) {
                if (DAC_STATUS_ASSIGNING == mInitializedDacState &&
                        null != mGetAfDacVendorTag && null != result.get(mGetAfDacVendorTag)) {
                    int[] afDac = (int[]) result.get(mGetAfDacVendorTag);
                    if (afDac.length > 0) {
                        Logger.debug(TAG, "onCaptureCompleted, contains set af dac key");
                        if (afDac.length >= AF_DAC_SIZE) {
                            mMainCameraDacValue = afDac[0];
                            mSubCameraDacValue = afDac[1];
                            Logger.debug(TAG, "onCaptureCompleted, mMainCameraDacValue: " + mMainCameraDacValue +
                                    ", mSubCameraDacValue: " + mSubCameraDacValue);
                        }
                    }
                }
                mInitializedDacState = DAC_STATUS_ASSIGNED;
            }
        }
    };

    /**
     * Creates the worker thread and its handler only if they do not exist yet, so calling this
     * twice reuses both.
     */
    private void initCaculateHandlerThread() {
        if (mCalculateHandlerThread == null) {
            mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mCalculateHandlerThread.start();
        }
        if (mCalculateHandler == null) {
            mCalculateHandler = new Handler(mCalculateHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_CALCULATION:
                            // Return value 0 means pass. The result goes to the test framework
                            // first, then to the UI thread, where sTestPass becomes 1 on pass and
                            // 0 on fail (the calculation click resets it to -1).
                            final int result = doVerification();
                            EngineerCameraTest.notifyTestState(result == 0 ? true : false);
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (result == 0) { //success
                                        sTestPass = 1;
                                        mResultView.setText(getResources().getString(R.string.pass));
                                    } else {
                                        sTestPass = 0;
                                        // A failure shows the native return code next to the fail
                                        // text.
                                        mResultView.setText(getResources().getString(R.string.fail) + " " + result);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Loads per-sensor exposure targets and AE destination limits from the ITS XML. If the folder
     * is missing, it is created and the method returns with the defaults unchanged; a missing file
     * also leaves the defaults.
     */
    private void initConfigParams() {
        File cfgDir = new File("/sdcard/camera_its_cfg/");
        if (!cfgDir.exists()) {
            Logger.error(TAG, "initConfigParams, cfg folder is not exist, so return");
            cfgDir.mkdir();
            return;
        }
        File dumRawFile = new File("/sdcard/camera_its_cfg/", "ITS_MULTICALIBRATE_OIS_Param.xml");
        if (!dumRawFile.exists()) {
            Logger.error(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }
        FileInputStream fis = null;
        boolean yes_inside_param = false;
        String attr = null;
        float exposureTime = 0;

        try {
            fis = new FileInputStream(dumRawFile);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, StandardCharsets.UTF_8.toString());
            int eventType = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                String tag = parser.getName();
                // the start and the end tag of ITS_MULTI_Param each toggle whether parsing is inside it
                if ("ITS_MULTI_Param".equals(tag)) {
                    yes_inside_param = !yes_inside_param;
                }
                if (yes_inside_param) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Any start tag carrying a CameraType attribute selects the sensor. Later
                        // exposureTimeNear, dstMax and dstMin values go to main for R0 and to sub
                        // for R1, and are dropped for any other value.
                        if (parser.getAttributeValue(null, "CameraType") != null) {
                            attr = parser.getAttributeValue(null, "CameraType");
                            Logger.debug(TAG, "initConfigParams, attr: " + attr);
                        } else if ("exposureTimeNear".equals(tag)) {
                            try {
                                // The XML value is in milliseconds. For example, "12.5" * 1000000
                                // gives 12,500,000 ns.
                                exposureTime = Float.parseFloat(parser.nextText());
                                if (attr == null) {
                                    Logger.error(TAG, "initConfigParams, attr is null!");
                                } else {
                                    if ("R0".equals(attr)) {
                                        mMainTargetExposureTime = (long) (exposureTime * 1000000);
                                    } else if ("R1".equals(attr)) {
                                        mSubTargetExposureTime = (long) (exposureTime * 1000000);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "initConfigParams, get exposureTime, e: " + e);
                            }
                        } else if ("dstMax".equals(tag)) {
                            // A bad integer here is not caught locally. The outer catch ends the
                            // whole parse, and values set before it are kept.
                            int tempValue = Integer.parseInt(parser.nextText());
                            if (attr != null) {
                                if ("R0".equals(attr)) {
                                    mMainAeSpec.dst_max = tempValue;
                                } else if ("R1".equals(attr)) {
                                    mSubAeSpec.dst_max = tempValue;
                                }
                            } else {
                                Logger.error(TAG, "initConfigParams, attr is null!");
                            }
                        } else if ("dstMin".equals(tag)) {
                            int tempValue = Integer.parseInt(parser.nextText());
                            if (attr != null) {
                                if ("R0".equals(attr)) {
                                    mMainAeSpec.dst_min = tempValue;
                                } else if ("R1".equals(attr)) {
                                    mSubAeSpec.dst_min = tempValue;
                                }
                            } else {
                                Logger.error(TAG, "initConfigParams, attr is null!");
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.error(TAG, "initConfigureParams, e: " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Logger.error(TAG, "initConfigParams, close e: " + e);
                }
            }
        }
        Logger.debug(TAG, "initConfigParams, mMainTargetExposureTime: " + mMainTargetExposureTime +
                ", mSubTargetExposureTime: " + mSubTargetExposureTime +
                ", main dst max: " + mMainAeSpec.dst_max +
                ", wide dst max: " + mSubAeSpec.dst_max +
                ", main dst min: " + mMainAeSpec.dst_min +
                ", wide dst min: " + mSubAeSpec.dst_min);
    }

    /**
     * Makes sure the root and both dump folders exist. The asset config is copied only when no
     * copy is on storage, so an edited file there is kept.
     */
    private void initFile() {
        File dualPhaseDir = new File(SDCARD_DUAL_VERIFICATION_PATH);
        if (!dualPhaseDir.exists() || (dualPhaseDir.exists() && dualPhaseDir.isFile())) {
            dualPhaseDir.mkdirs();
        }

        File verificationConfigureFile = new File(SDCARD_DUAL_VERIFICATION_PATH + DUAL_VERIFICATION_CONFIGURE);
        if (!verificationConfigureFile.exists()) {
            CameraUtil.copyAssetToFile(this,
                    "multi_camera_verification_align_param",
                    DUAL_VERIFICATION_CONFIGURE,
                    SDCARD_DUAL_VERIFICATION_PATH);
        }

        File mainTempDir = new File(SDCARD_DUAL_VERIFICATION_MAIN_DUMP_PATH);
        File subTempDir = new File(SDCARD_DUAL_VERIFICATION_SUB_DUMP_PATH);
        if (!mainTempDir.exists()) {
            mainTempDir.mkdirs();
        }
        if (!subTempDir.exists()) {
            subTempDir.mkdirs();
        }
    }

    /**
     * Chooses the logical camera (by type 12 when the dual-physical-id flag is set, otherwise the
     * dual rear id) and resolves its main and sub physical ids. It then registers YUV slot readers
     * and two RAW_SENSOR preview readers, one per sensor.
     */
    private void initImageReader() {
        boolean isDualWideCameraSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support");
        if (isDualWideCameraSupport) {
            mCameraId = Camera2Characteristics.findCameraIdByType(12);
        } else {
            mCameraId = Camera2Characteristics.getDualRearCameraId();
        }
        Logger.debug(TAG, "initImageReader: " + mCameraId);
        String[] physicalIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        mMainId = Camera2Characteristics.getMainPhysicalId(physicalIds);
        mSubId = Camera2Characteristics.getSubPhysicalId(physicalIds);
        // main camera: yuv
        ImageReader mainRawReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight,
                ImageFormat.YUV_420_888,
                3);
        // sub camera: yuv
        ImageReader subRawReader = ImageReader.newInstance(mSubPicWidth, mSubPicHeight,
                ImageFormat.YUV_420_888,
                3);
        mCameraManager.setSlotReaders(mMainId, mainRawReader, mSubId, subRawReader, null, null);

        // main camera: raw preview
        if (mMainPreviewReader != null) {
            mMainPreviewReader.close();
            mSubPreviewReader.close();
        }
        // Each sensor gets its own thread, so conversion, display and AE for main and sub run in
        // parallel and off the UI thread. onPause quits both threads.
        mMainCalculateHandlerThread = new HandlerThread(TAG);
        mMainCalculateHandlerThread.start();
        mMainCalculateHandler = new Handler(mMainCalculateHandlerThread.getLooper());
        ImageReader mainPreviewReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.RAW_SENSOR, 3);
        mainPreviewReader.setOnImageAvailableListener(new MainImageReaderCallback(), mMainCalculateHandler);
        mCameraManager.setFirstSlotPreviewReader(mainPreviewReader);
        mMainPreviewReader = mainPreviewReader;

        // sub camera: raw preview
        mSubCalculateHandlerThread = new HandlerThread(TAG);
        mSubCalculateHandlerThread.start();
        mSubCalculateHandler = new Handler(mSubCalculateHandlerThread.getLooper());
        ImageReader subPreviewReader = ImageReader.newInstance(mSubPicWidth, mSubPicHeight, ImageFormat.RAW_SENSOR, 3);
        subPreviewReader.setOnImageAvailableListener(new SubImageReaderCallback(), mSubCalculateHandler);
        mCameraManager.setSecondSlotPreviewReader(subPreviewReader);
        mSubPreviewReader = subPreviewReader;
    }

    /**
     * Builds the preview views and wires both buttons. It must run before the camera manager is
     * created, because the manager takes mTextureView.
     */
    private void initTextureView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout cameraPreviewLayout = findViewById(R.id.camera_preview_layout);
        int screenWidth = CameraUtil.getScreenWidth(this);
        // The height is 4/3 of the screen width. For example, a width of 1080 gives a height of
        // 1440.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * (4.0f / 3.0f)));
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        cameraPreviewLayout.addView(mTextureView);

        mMainGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_main);
        mMainGlSurfaceView.setLayoutParams(layoutParams);
        mMainGlSurfaceView.setEGLContextClientVersion(3);
        mMainRenderer = new YuvRenderer(this);
        mMainGlSurfaceView.setRenderer(mMainRenderer);
        mMainGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mSubGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_sub);
        mSubGlSurfaceView.setEGLContextClientVersion(3);
        mSubRenderer = new YuvRenderer(this);
        mSubGlSurfaceView.setRenderer(mSubRenderer);
        mSubGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // the sub preview takes the bottom-right quarter of the main preview
        ViewGroup.MarginLayoutParams mainLayoutParams = (ViewGroup.MarginLayoutParams) mMainGlSurfaceView.getLayoutParams();
        ViewGroup.MarginLayoutParams subGLSurfaceViewParams = (ViewGroup.MarginLayoutParams) mSubGlSurfaceView.getLayoutParams();
        // Worked example: a 1080 x 1440 main view gives a 540 x 720 sub view with margins of 540
        // and 720.
        int subGLSurfaceViewWidth = mainLayoutParams.width / 2;
        int subGLSurfaceViewHeight = mainLayoutParams.height / 2;
        int subGLSurfaceViewMarginRight = mainLayoutParams.width - subGLSurfaceViewWidth;
        int subGLSurfaceViewMarginBottom = mainLayoutParams.height - subGLSurfaceViewHeight;
        subGLSurfaceViewParams.width = subGLSurfaceViewWidth;
        subGLSurfaceViewParams.height = subGLSurfaceViewHeight;
        subGLSurfaceViewParams.leftMargin = subGLSurfaceViewMarginRight;
        subGLSurfaceViewParams.topMargin = subGLSurfaceViewMarginBottom;
        mSubGlSurfaceView.setLayoutParams(subGLSurfaceViewParams);

        mResultView = (TextView) findViewById(R.id.dual_camera_verification_result);

        mCapture = (Button) findViewById(R.id.tof_verificate_capture);
        // The capture click disables its button, arms one raw save per sensor and starts the DAC
        // readback on the next preview result.
        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCapture.setEnabled(false);
                mbMainShutterButtonClicked = true;
                mbSubShutterButtonClicked = true;
                mInitializedDacState = DAC_STATUS_ASSIGNING;
            }
        });
        mCalculation = (Button) findViewById(R.id.tof_verificate_calculation);
        mCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalculation.setEnabled(false);
                mResultView.setText(getResources().getString(R.string.camera_verification_result));
                sTestPass = -1;
                // Removing any queued message first means repeated triggers run at most one more
                // verification.
                mCalculateHandler.removeMessages(MSG_CALCULATION);
                mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
            }
        });
    }

    /**
     * Reads Param elements whose name attribute is MainCameraDacValue or SubCameraDacValue. Any
     * exception is logged, and values read before it are kept.
     */
    final void readAfDac() {
        try (FileInputStream fis = new FileInputStream("/sdcard/dual_calibration/CameraParams.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, StandardCharsets.UTF_8.toString());
            int eventType = parser.getEventType();
            String nodeName = null;
            while (XmlPullParser.END_DOCUMENT != eventType) {
                String tag = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("Param".equals(tag)) {
                        nodeName = parser.getAttributeValue(null, "name");
                        if ("MainCameraDacValue".equals(nodeName)) {
                            mMainCameraDacValue = Integer.parseInt(parser.nextText());
                        } else if ("SubCameraDacValue".equals(nodeName)) {
                            mSubCameraDacValue = Integer.parseInt(parser.nextText());
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Logger.error(TAG, "readAfDac exception: " + e);
        }
    }

    /**
     * Lets automation trigger capture, calculation or exit through handleBroadcast. The receiver
     * is registered in onResume and removed in onPause.
     */
    private void registerMmiReceiver() {
        Logger.debug(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, filter);
    }

    /**
     * Always sends both sensors' exposures together, so each reader callback passes the other
     * sensor's current target. It does nothing until onBeforePreview has stored the builder and
     * the exposure tag; synchronized matches the blocks in the reader callbacks.
     */
    final synchronized void setAeExposureTime(long mainExposureTime, long subExposureTime) {
        try {
            if (null == mCaptureRequestBuilder || null == mSetExposureTimeTag) {
                Logger.debug(TAG, "setAeExposureTime null");
                return;
            }

            Logger.debug(TAG, "setAeExposureTime, mainExposureTime: " + mainExposureTime + ", subExposureTime: " + subExposureTime);
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            long[] extsureTime = {mainExposureTime, subExposureTime};
            mCaptureRequestBuilder.set(mSetExposureTimeTag, extsureTime);
            mCameraManager.updatePreview();
        } catch (Exception e) {
            Logger.error(TAG, "setAeExposureTime, exception: " + e);
        }
    }

    /**
     * Builds the native test input: RGB.bmp from the main sensor, IR.bmp from the sub sensor in
     * the tele field, the config, the stereo params, the device serial and both DAC codes. It
     * relies on the BMPs written by an earlier capture and returns the native code, where 0 means
     * pass.
     */
    public int doVerification() {
        AlignPreInput stAlignPreInput = new AlignPreInput();
        stAlignPreInput.szRgb1CamFile = SDCARD_DUAL_VERIFICATION_PATH + FILE_NAME_RGB_BMP;
        stAlignPreInput.szTeleCamFile = SDCARD_DUAL_VERIFICATION_PATH + FILE_NAME_IR_BMP;
        stAlignPreInput.szTofCamFile = SDCARD_DUAL_VERIFICATION_PATH;
        stAlignPreInput.szDepthImgFile = SDCARD_DUAL_VERIFICATION_PATH;
        stAlignPreInput.szConfigFile = SDCARD_DUAL_VERIFICATION_PATH + DUAL_VERIFICATION_CONFIGURE;
        stAlignPreInput.szReportPath = SDCARD_DUAL_VERIFICATION_PATH;
        stAlignPreInput.phoneID = ExternFunction.getSerialNo();
        stAlignPreInput.arrchCamStereoParams = "";
        stAlignPreInput.szCamStereoParamsBinFile = STEREO_PARAMS_PATH;
        stAlignPreInput.nTofImgCnt = 0;
        stAlignPreInput.nRGB1AFCode = mMainCameraDacValue;
        stAlignPreInput.nTELEAFCode = mSubCameraDacValue;
        stAlignPreInput.nAlignTestType = 1;
        AlignPreReport stAlignPreReport = new AlignPreReport();
        stAlignPreReport.dDepthAccStd = 0.0;
        stAlignPreReport.dDepthAccAve = 0.0;
        stAlignPreReport.dDepthAccMax = 0.0;
        stAlignPreReport.dVdirectErrStd = 0.0;
        stAlignPreReport.dVdirectErrAve = 0.0;
        stAlignPreReport.dVdirectErrMax = 0.0;
        TOFTriVerificationJNI toftvf = new TOFTriVerificationJNI();
        return toftvf.AlignPrecisionTest(stAlignPreInput, stAlignPreReport);
    }

    /**
     * Routes broadcasts through performClick, so remote triggers follow the same path as button
     * presses.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CAPTURE")) {
            mCapture.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_VERIFICATION_NEAR_CALCULATION")) {
            mCalculation.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }

    /**
     * Reads configuration before building views and the manager. The picture sizes must be known
     * before onResume runs initImageReader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_dual_verification);
        mActivity = this;
        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();
        initFile();
        // Runs after initFile; any exposure or limit it reads replaces the field defaults before
        // the first preview request is built.
        initConfigParams();
        boolean raw12Supported = CameraConfig.getBoolean("com.oplus.engineercamera.configure.platform.use.raw12");
        if (raw12Supported) {
            mImageProcessingOutFormat = 12;
        }
        Size mainRawSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mMainPicWidth = mainRawSize.getWidth();
        mMainPicHeight = mainRawSize.getHeight();
        Size subRawSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mSubPicWidth = subRawSize.getWidth();
        mSubPicHeight = subRawSize.getHeight();

        initTextureView();
        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        mCameraManager.setOperationMode(36865);
        initCaculateHandlerThread();

        EngineerCameraTest.parseTestIntent(getIntent());
    }

    /**
     * Releases the camera and stops the calculation thread after any queued work is done.
     */
    @Override
    protected void onDestroy() {
        if (null != mCameraManager) {
            mCameraManager.release();
            mCameraManager = null;
        }
        if (mCalculateHandlerThread != null) {
            mCalculateHandlerThread.quitSafely();
        }
        super.onDestroy();
    }

    /**
     * Unregisters the receiver, pauses the camera and quits both reader threads. The thread fields
     * are set to null so onResume builds fresh ones.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiRegister();
        if (null != mCameraManager) {
            mCameraManager.pause();
        }
        if (mMainCalculateHandlerThread != null) {
            mMainCalculateHandlerThread.quitSafely();
            mMainCalculateHandlerThread = null;
        }
        if (mSubCalculateHandlerThread != null) {
            mSubCalculateHandlerThread.quitSafely();
            mSubCalculateHandlerThread = null;
        }
    }

    /**
     * initImageReader must run before setCameraId, because it is what chooses mCameraId and the
     * physical ids.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (mCameraManager != null) {
            initImageReader();
            mCameraManager.setCameraId(Integer.toString(mCameraId));
            mCameraManager.resume();
        }
    }

    public void unregisterMmiRegister() {
        Logger.debug(TAG, "unregisterMmiRegister");
        if (null != mMmiReceiver) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Forwards every registered action to handleBroadcast on the main thread.
     */
    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            handleBroadcast(intent);
        }
    }

    /**
     * Main-sensor frame handler. It converts and shows every frame, then either runs one AE step
     * or, after a capture click, saves the raw frame and its BMP.
     */
    class MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Logger.debug(TAG, "onImageAvailable, main image available listener");
            // Copies plane 0 into a byte array and closes the image at once, so the reader's three
            // slots are freed before the slow conversion.
            Image image = imageReader.acquireNextImage();
            long timestamp = image.getTimestamp();
            int width = imageReader.getWidth();
            int height = imageReader.getHeight();
            Size largeSize = CameraConstants.photoSizeLarge;
            // Uses the medium preview size only when the RAW frame is strictly larger than the
            // large size in both dimensions; otherwise it uses the small size.
            Size yuvSize = largeSize.getWidth() < width && largeSize.getHeight() < height ? CameraConstants.photoSizeMedium : CameraConstants.photoSizeSmall;
            int yuvWidth = yuvSize.getWidth();
            int yuvHeight = yuvSize.getHeight();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int remaining = buffer.remaining();
            byte[] rawData = new byte[remaining];
            buffer.get(rawData, 0, remaining);
            image.close();
            byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawData,
                    width, height, 10,
                    mMainBayerPattern, "", 17,
                    "", yuvWidth, yuvHeight);
            // YUV420p size is width * height * 3 / 2; for example, 640 x 480 needs 460,800 bytes.
            byte[] rotatedYuvData = new byte[((yuvWidth * yuvHeight) * 3) / 2];
            long nanoTime = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(rotatedYuvData, yuv420pData, yuvWidth, yuvHeight, 90);
            Logger.debug(TAG, "onImageAvailable, main YUV420pRotate time cost: " + ((System.nanoTime() - nanoTime) / 1000) + "us");
            long currentTimeMillis = System.currentTimeMillis();
            // Height and width are passed swapped because the data was rotated by 90 degrees.
            CameraUtil.displayYuvData(mMainRenderer, mMainGlSurfaceView, rotatedYuvData, yuvHeight, yuvWidth);
            Logger.debug(TAG, "onImageAvailable, main displayYUV420pData time cost: " + (System.currentTimeMillis() - currentTimeMillis));
            if (!mMainAeResult.isFinish) {
                // The frame is still displayed, but AE skips it if it is older than the latest
                // preview result or was taken before the target exposure took effect.
                if (timestamp < mPreviewFrameTimeStamp || mMainPreviewExposureTime != mMainTargetExposureTime) {
                    Logger.error(TAG, "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + mMainPreviewExposureTime + ", mMainTargetExposureTime:" + mMainTargetExposureTime);
                    return;
                }
                CameraUtil.dumpPreview(rotatedYuvData, mMainYuvPath);
                // The AE call appends new entries to the AeResult lists, and the lines below take
                // the last entries as the new delta and exposure targets.
                AeAverageGJNI.getAverageG(mMainYuvPath, rotatedYuvData, mMainAeResult, yuvWidth, yuvHeight, mMainBayerPattern, mMainAeSpec, 64, 4);
                // Holding the Activity monitor keeps this target update and request write from
                // interleaving with the sub callback, which sends both targets too.
                synchronized (CameraDualVerification.this) {
                    mMainTargetDeltaTime = Long.parseLong((String) mMainAeResult.DeltaTime.get(mMainAeResult.DeltaTime.size() - 1));
                    mMainTargetExposureTime = Long.parseLong((String) mMainAeResult.ExposureTime.get(mMainAeResult.ExposureTime.size() - 1));
                    setAeExposureTime(mMainTargetExposureTime, mSubTargetExposureTime);
                }
            } else if (mbMainShutterButtonClicked) {
                mbMainShutterButtonClicked = false;
                String str = SDCARD_DUAL_VERIFICATION_PATH;
                // In test-framework mode, the framework is notified and the raw file gets a test_
                // prefix, while the BMP path stays unchanged.
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(str, FILE_NAME_RGB_RAW, mMainPicWidth, mMainPicHeight, FILE_NAME_RGB_BMP);
                    str = str + "test_";
                }
                CameraUtil.dumpPreview(rawData, str + FILE_NAME_RGB_RAW);
                // Uses the full configured picture size and the sensor's Bayer pattern, not the
                // reduced preview size.
                mImageProcessingUtilJNI.raw2bmp(rawData, mMainPicWidth, mMainPicHeight, mMainBayerPattern, mImageProcessingOutFormat, SDCARD_DUAL_VERIFICATION_PATH + FILE_NAME_RGB_BMP, errMsg);
                Logger.debug(TAG, "onImageAvailable, main errMsg: " + errMsg);
            }
        }
    }

    /**
     * Sub-sensor handler that mirrors the main one. It uses the sub state and target, draws to the
     * sub view and saves IR.raw and IR.bmp.
     */
    class SubImageReaderCallback implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Logger.debug(TAG, "onImageAvailable, sub image available listener");
            Image image = imageReader.acquireNextImage();
            long timestamp = image.getTimestamp();
            int width = imageReader.getWidth();
            int height = imageReader.getHeight();
            Size largeSize = CameraConstants.photoSizeLarge;
            Size yuvSize = largeSize.getWidth() < width && largeSize.getHeight() < height ? CameraConstants.photoSizeMedium : CameraConstants.photoSizeSmall;
            int yuvWidth = yuvSize.getWidth();
            int yuvHeight = yuvSize.getHeight();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int remaining = buffer.remaining();
            byte[] rawData = new byte[remaining];
            buffer.get(rawData, 0, remaining);
            image.close();
            byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawData,
                    width, height, 10,
                    mSubBayerPattern, "", 17,
                    "", yuvWidth, yuvHeight);
            byte[] rotatedYuvData = new byte[((yuvWidth * yuvHeight) * 3) / 2];
            long nanoTime = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(rotatedYuvData, yuv420pData, yuvWidth, yuvHeight, 90);
            Logger.debug(TAG, "onImageAvailable, sub YUV420pRotate time cost: " + ((System.nanoTime() - nanoTime) / 1000) + "us");
            long currentTimeMillis = System.currentTimeMillis();
            CameraUtil.displayYuvData(mSubRenderer, mSubGlSurfaceView, rotatedYuvData, yuvHeight, yuvWidth);
            Logger.debug(TAG, "onImageAvailable, sub displayYUV420pData time cost: " + (System.currentTimeMillis() - currentTimeMillis));
            // Same gating as the main callback: frames older than the latest result, or taken
            // before the sub exposure reached its target, skip the AE step.
            if (!mSubAeResult.isFinish) {
                if (timestamp < mPreviewFrameTimeStamp || mSubPreviewExposureTime != mSubTargetExposureTime) {
                    Logger.error(TAG, "onImageAvailable, sub ae algo, mPreviewFrameTimeStamp: " + mPreviewFrameTimeStamp + ", subDumpFrameTimeStamp:" + timestamp + ", mSubPreviewExposureTime:" + mSubPreviewExposureTime + ", mSubTargetExposureTime:" + mSubTargetExposureTime);
                    return;
                }
                CameraUtil.dumpPreview(rotatedYuvData, mSubYuvPath);
                AeAverageGJNI.getAverageG(mSubYuvPath, rotatedYuvData, mSubAeResult, yuvWidth, yuvHeight, mSubBayerPattern, mSubAeSpec, 64, 4);
                // Writes the sub target under the shared monitor and resends it together with the
                // main sensor's current target.
                synchronized (CameraDualVerification.this) {
                    mSubTargetDeltaTime = Long.parseLong((String) mSubAeResult.DeltaTime.get(mSubAeResult.DeltaTime.size() - 1));
                    mSubTargetExposureTime = Long.parseLong((String) mSubAeResult.ExposureTime.get(mSubAeResult.ExposureTime.size() - 1));
                    setAeExposureTime(mMainTargetExposureTime, mSubTargetExposureTime);
                }
            } else if (mbSubShutterButtonClicked) {
                mbSubShutterButtonClicked = false;
                String str = SDCARD_DUAL_VERIFICATION_PATH;
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(str, FILE_NAME_IR_RAW, mSubPicWidth, mSubPicHeight, FILE_NAME_IR_BMP);
                    str = str + "test_";
                }
                CameraUtil.dumpPreview(rawData, str + FILE_NAME_IR_RAW);
                mImageProcessingUtilJNI.raw2bmp(rawData, mSubPicWidth, mSubPicHeight, mSubBayerPattern, mImageProcessingOutFormat, SDCARD_DUAL_VERIFICATION_PATH + FILE_NAME_IR_BMP, errMsg);
                Logger.debug(TAG, "onImageAvailable, sub errMsg: " + errMsg);
            }
        }
    }
}
