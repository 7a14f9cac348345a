/*
 * Runs a rear dual-camera calibration screen. It opens a logical camera that has a main and a sub
 * physical camera, turns each camera's raw preview into YUV, and shows it in its own GL view. Each
 * camera runs its own auto-exposure loop on a dedicated handler thread. Once a camera's AE has
 * finished, a capture request (from an MMI broadcast or from auto capture) makes that camera save
 * its tenth following frame for the chosen angle, either as files or as calibration input
 * pictures. The lifecycle sets things up in order: onCreate builds the views, reads the exposure
 * and AE targets from an XML config, and creates the camera manager and calculate thread; onResume
 * sets up readers, camera id, state and receiver; onPause and onDestroy undo them. The frame
 * callbacks, the receiver and the UI thread share state through plain package fields.
 */
package com.oplus.engineercamera.dualtest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.util.Xml;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;

import app.gl.YuvRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import app.camera.CameraConstants;
import app.camera.CaptureCallback;
import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;

import app.config.CameraConfig;

import app.log.Logger;

/**
 * Rear dual camera calibration.
 */
public class CameraDualCalibration extends Activity {
    private static final String TAG = "CameraDualCalibration";
    private static final int DEFAULT_CAMERA_ID = 0;

    private static final String STEREO_PARAMS_FILE = "stereoParams.bin";
    private static final String CALIBRATION_CONFIGURE = "calibrationCfg.xml";
    private static final String RESULT_FILE_PASS = "eeprompass.txt";
    private static final String RESULT_FILE_FAIL = "eepromfail.txt";
    private static final String INPUT_PARAMS = "inputparam.xml";

    /**
     * The persist folder is used only in the backup table and the sdcard folders. The main and sub
     * dump folders are built by appending to the sdcard calibration folder.
     */
    private static final String PERSIST_DUAL_CALIBRATION_PATH = "/mnt/vendor/persist/camera/dual_calibration/";
    public static final String SDCARD_DUAL_CALIBRATION_PATH = "/sdcard/dual_calibration/";
    public static final String SDCARD_DUAL_CALIBRATION_MAIN_DUMP_PATH = SDCARD_DUAL_CALIBRATION_PATH + "main_dump/";
    public static final String SDCARD_DUAL_CALIBRATION_SUB_DUMP_PATH = SDCARD_DUAL_CALIBRATION_PATH + "sub_dump/";
    private static final String ASSETS_DUAL_CALIBRATION_PARAM_FOLDER = "dual_camera_calibration_param";

    private final static String ENGINEER_CAMERA_DUAL_CALIBRATION_PATH = "/data/engineercamera/";

    /**
     * Each entry names three locations for one rear camera's serial-number file: a persist path,
     * an sdcard path and a path under the engineer-camera data folder. Every entry passes the same
     * 0x11 as its last argument.
     */
    static final BackupFileInfo[] DUMP_FILE_INFO_MODEL_ARR = {
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin", "/sdcard/rear_camera_SN.bin", ENGINEER_CAMERA_DUAL_CALIBRATION_PATH + "rear_camera_SN.bin", 0x11),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin", "/sdcard/rear_second_camera_SN.bin", ENGINEER_CAMERA_DUAL_CALIBRATION_PATH + "rear_second_camera_SN.bin", 0x11),
    };

    /**
     * The message of mCalculateHandler.
     */
    private static final int MSG_CALCULATION = 0;
    private static final int MSG_INIT_STATE = 1;

    /**
     * The test result.
     */
    public static int sTestPass = -1;
    /**
     * sCaptureDone goes to 1 only when the second of the two image callbacks to save its frame
     * finds that the other camera's done flag is already 1. Both per-camera flags start at -1.
     */
    public static int sCaptureDone = -1;
    int mMainCaptureDone = -1;
    int mSubCaptureDone = -1;

    /**
     * Passed as the output-format argument to every raw2bmp call in both image callbacks.
     */
    int mImageProcessingOutFormat = 10;

    private static final int DELAYED_COUNT = 10;
    /**
     * Bound to the main looper. onDestroy removes all of its pending callbacks and messages.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    EngineerCameraManager mCameraManager = null;

    /**
     * Progress states for mInitializedDacState, which starts as unassigned.
     */
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;

    private EngineerCameraTextureView mTextureView = null;
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mSubPicWidth = 0;
    int mSubPicHeight = 0;

    Button mCaptureL = null;
    Button mCaptureM = null;
    Button mCaptureR = null;
    Button mCalculation = null;
    TextView mResultView = null;

    /**
     * The image callbacks switch on values 1, 2 and 3 to pick the -20, 0 and +20 file names and
     * input slots. The default 0 matches no case, so a capture taken with it gets empty file names
     * and fills no input slot.
     */
    private static final int TAKE_PICTURE_DEFAULT = 0;
    private static final int TAKE_PICTURE_NEGATIVE = 1;
    private static final int TAKE_PICTURE_ZERO = 2;
    private static final int TAKE_PICTURE_POSITIVE = 3;

    int mCaptureAngle = TAKE_PICTURE_DEFAULT;

    private static final int AF_DAC_SIZE = 2;
    private static final int AE_EXPOSURE_TIME_SIZE = 2;
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;

    private MMIReceiver mMmiReceiver = null;
    /**
     * mCalculateHandler receives MSG_CALCULATION on the calculate thread. The main and sub
     * handlers each deliver one raw preview reader's callbacks on their own thread.
     */
    Handler mCalculateHandler = null;
    private Handler mMainCalculateHandler = null;
    private Handler mSubCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    private HandlerThread mMainCalculateHandlerThread = null;
    private HandlerThread mSubCalculateHandlerThread = null;
    private ImageReader mMainPreviewRawReader = null;
    private ImageReader mSubPreviewRawReader = null;
    private static final String HANDLER_THREAD_NAME = "dual calibration calculate thread";
    Activity mActivity = null;
    String errMsg = "";
    int mCameraId = DEFAULT_CAMERA_ID;
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    boolean mbEepromWriting = false;
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    CaptureRequest.Key mKey = null;
    CalibParaInput mCalibParaInput = null;
    CalibReport mCalibReport = null;
    /**
     * Feature switches that initState reads from CameraConfig on every resume. The receiver can
     * later flip mbSaveRawSupport.
     */
    boolean mbNewCalibAlgo = false;
    boolean mbAutoCaptureWhenFocusedSupport = false;
    boolean mbTwoAnglesCaptureSupport = false;
    boolean mbSaveRawSupport = true;
    /**
     * Counts the frame saves left before auto capture fires. initState sets it to 4 for two angles
     * (2 angles x 2 cameras) or to 6 otherwise (3 x 2). Each saved main or sub frame decrements it
     * once through onCaptureDone.
     */
    AtomicInteger mCaptureCount = new AtomicInteger(0);
    CheckBox mPictureSaveCheckBox = null;

    /**
     * Vendor request and result keys. setAeExposureTime writes mSetExposureTimeTag as a
     * two-element array, main first and sub second.
     */
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureRequest.Key mSetExposureTimeTag = null;
    CaptureResult.Key mGetExposureTimeTag = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureRequest.Key mRequestWriteEepromTag = null;
    CaptureResult.Key mResultWriteEepromTag = null;

    GLSurfaceView mMainGlSurfaceView = null;
    YuvRenderer mMainRenderer = null;
    GLSurfaceView mSubGlSurfaceView = null;
    YuvRenderer mSubRenderer = null;
    int mMainBayerPattern = 0;
    int mSubBayerPattern = 0;

    /**
     * Frames counted since that camera's shutter flag was seen. They go back to 0 when the tenth
     * frame is saved.
     */
    int mMainDelayedFrameNumber = 0;
    int mSubDelayedFrameNumber = 0;
    /**
     * The image callbacks skip the AE step for any frame whose timestamp is earlier than
     * mPreviewFrameTimeStamp.
     */
    long mFrameNumber = 0;
    long mPreviewFrameTimeStamp = 0;
    /**
     * Target exposures start at 10000000. initConfigParams may replace them (config value x
     * 1000000), and after that each AE step replaces them with its newest ExposureTime entry. AE
     * runs only on frames whose preview exposure equals the target.
     */
    long mMainTargetDeltaTime = 0;
    long mMainPreviewExposureTime = 0;
    long mMainTargetExposureTime = 10000000;
    long mSubTargetDeltaTime = 0;
    long mSubPreviewExposureTime = 0;
    long mSubTargetExposureTime = 10000000;
    float mMainTargetExposureRatio = 1.0f;
    float mSubTargetExposureRatio = 1.0f;

    /**
     * Set by the MMI capture actions or by auto capture, and cleared by each camera's own callback
     * when it saves. A callback checks its flag only after its AE has finished, so a flag raised
     * earlier simply waits.
     */
    boolean mbMainShutterButtonClicked = false;
    boolean mbSubShutterButtonClicked = false;

    /**
     * Defaults that initImageReader replaces with the physical ids of the chosen logical camera.
     */
    private String mMainId = "0";
    private String mSubId = "2";
    /**
     * Paths that the AE step passes to dumpPreview and getAverageG for each analysed frame.
     */
    String mMainYuvPath = "";
    String mSubYuvPath = "";

    /**
     * Per-camera AE state. The image callbacks hand AeResult to getAverageG, and its isFinish
     * field decides whether a frame feeds AE or counts toward a capture. The AeSpec dst_max and
     * dst_min bounds can come from the config file.
     */
    AeResult mMainAeResult = new AeResult();
    AeSpec mMainAeSpec = new AeSpec();
    AeResult mSubAeResult = new AeResult();
    AeSpec mSubAeSpec = new AeSpec();

    /**
     * Removes both the pass and the fail marker from the sdcard calibration folder, then creates
     * only the one picked by isPass. For example, isPass false deletes both files and then creates
     * the fail file. If the folder does not exist, createNewFile throws, and the exception is only
     * logged.
     */
    final void createResultFile(boolean isPass) {
        String result = RESULT_FILE_PASS;

        // Both old markers go first, so a pass marker from an earlier run cannot sit next to a new
        // fail marker.
        File failFile = new File(SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_PASS);
        if (failFile.exists()) {
            Logger.d(TAG, "createResultFile, delete file: " + SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_PASS);
            failFile.delete();
        }
        failFile = new File(SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_FAIL);
        if (failFile.exists()) {
            Logger.d(TAG, "createResultFile, delete file: " + SDCARD_DUAL_CALIBRATION_PATH + RESULT_FILE_FAIL);
            failFile.delete();
        }

        Logger.d(TAG, "createResultFile, create file is: " + isPass);
        if (!isPass) {
            result = RESULT_FILE_FAIL;
        }

        try {
            failFile = new File(SDCARD_DUAL_CALIBRATION_PATH + result);
            failFile.createNewFile();
            // A failed creation is logged rather than thrown, so callers get no signal.
            if (!failFile.exists()) {
                Logger.e(TAG, "createResultFile, create file failed");
            }
        } catch (Exception e) {
            Logger.e(TAG, "createResultFile, exception: " + e);
        }
    }

        /**
         * Starts the calculate thread and its CalibrationHandler on the first call. The null
         * checks make later calls reuse them. It uses mPictureSaveCheckBox, so initTextView must
         * run first.
         */
        private void initCaculateHandlerThread() {
            if (mCalculateHandlerThread == null) {
                // start the calculate thread.
                mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
                mCalculateHandlerThread.start();
            }
            if (mCalculateHandler == null) {
                // The handler is bound to the calculate thread's looper, so MSG_CALCULATION work
                // runs off the UI thread.
                mCalculateHandler = new CalibrationHandler(this, mCalculateHandlerThread.getLooper());
            }

            mPictureSaveCheckBox.setOnCheckedChangeListener(new RawSupportCheckedListener(this));
        }

    /**
     * Reads the per-camera target exposure and AE bounds from the ITS calibration XML on the
     * sdcard. If the folder is missing it is created and the method returns. If the folder or file
     * is missing, every field keeps its default.
     */
    private void initConfigParams() {
        File moduleConfig = new File("/sdcard/camera_its_cfg/");
        if (!moduleConfig.exists()) {
            Logger.e(TAG, "initConfigParams, cfg folder is not exist, so return");
            moduleConfig.mkdir();
            return;
        }
        File configFile = new File("/sdcard/camera_its_cfg/", "ITS_MULTICALIBRATE_OIS_Param.xml");
        if (!configFile.exists()) {
            Logger.e(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }

        float exposureTime = 0;
        String attr = null;

        // Any exception ends the parse, including a non-numeric dstMax or dstMin, which the inner
        // try does not cover. Values parsed before that point stay applied.
        try (InputStream in = new FileInputStream(configFile)) { // 获取输入流
            String tagName = "";
            XmlPullParser xmlPullParser = Xml.newPullParser(); // 获取XmlPullParser的实例
            xmlPullParser.setInput(in, StandardCharsets.UTF_8.toString()); // 设置输入流

            int eventType = xmlPullParser.getEventType();
            boolean hit = false;
            // hit flips each time an event named ITS_MULTI_Param appears, once at its start tag
            // and once at its end tag, so it is true only for events inside that element.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = xmlPullParser.getName();
                if ("ITS_MULTI_Param".equals(tagName)) {
                    hit = !hit;
                }

                if (hit && eventType == XmlPullParser.START_TAG) {
                    // A start tag that carries CameraType chooses which camera the following tags
                    // fill: R0 means main and R1 means sub. Any other value leaves later tags
                    // ignored. Without a CameraType, they are logged as errors.
                    if (null != xmlPullParser.getAttributeValue(null, "CameraType")) {
                        attr = xmlPullParser.getAttributeValue(null, "CameraType");
                        Logger.d(TAG, "initConfigParams, attr: " + attr);
                        eventType = xmlPullParser.next();
                        continue;
                    }

                    if ("exposureTimeNear".equals(tagName)) {
                        try {
                            // nextText reads the element text and moves to its end tag. For
                            // example, 12.5 becomes 12500000 as the target exposure. A bad number
                            // is caught here, so parsing goes on.
                            exposureTime = Float.parseFloat(xmlPullParser.nextText());
                            if (null == attr) {
                                Logger.e(TAG, "initConfigParams, attr is null!");
                            } else if ("R0".equals(attr)) {
                                mMainTargetExposureTime = (long) (exposureTime * 1000000f);
                            } else if ("R1".equals(attr)) {
                                mSubTargetExposureTime = (long) (exposureTime * 1000000f);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "initConfigParams, get exposureTime, e: " + e);
                        }
                    } else if ("dstMax".equals(tagName)){
                        int dstMax = Integer.parseInt(xmlPullParser.nextText());
                        if (null == attr) {
                            Logger.e(TAG, "initConfigParams, attr is null!");
                        } else if ("R0".equals(attr)) {
                            mMainAeSpec.dst_max = dstMax;
                        } else if ("R1".equals(attr)) {
                            mSubAeSpec.dst_max = dstMax;
                        }
                    } else if ("dstMin".equals(tagName)){
                        int dstMin = Integer.parseInt(xmlPullParser.nextText());
                        if (null == attr) {
                            Logger.e(TAG, "initConfigParams, attr is null!");
                        } else if ("R0".equals(attr)) {
                            mMainAeSpec.dst_min = dstMin;
                        } else if ("R1".equals(attr)) {
                            mSubAeSpec.dst_min = dstMin;
                        }
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            Logger.e(TAG, "initConfigureParams, e: " + e);
        }

        Logger.d(TAG, "initConfigParams, mMainTargetExposureTime: " + mMainTargetExposureTime
                + ", mSubTargetExposureTime: " + mSubTargetExposureTime
                + ", main dst max: " + mMainAeSpec.dst_max
                + ", wide dst max: " + mSubAeSpec.dst_max
                + ", main dst min: " + mMainAeSpec.dst_min
                + ", wide dst min: " + mSubAeSpec.dst_min
        );
    }

    /**
     * Chooses the logical camera id, resolves its main and sub physical ids, and gives the manager
     * two YUV slot readers plus two RAW_SENSOR preview readers sized from config. Each raw
     * reader's listener runs on its own handler thread, so main and sub frames are processed in
     * parallel.
     */
    private void initImageReader() {
        // With the physical-id flag set, the camera is found by type 12. Otherwise the manager's
        // dual rear id is used. onResume then passes mCameraId to the manager.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")) {
            mCameraId = Camera2Characteristics.findCameraIdByType(12);
        }else {
            mCameraId = Camera2Characteristics.getDualRearCameraId();
        }
        Logger.d(TAG, "initImageReader: " + mCameraId);

        String[] physicalIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        mMainId = Camera2Characteristics.getMainPhysicalId(physicalIds);
        mSubId = Camera2Characteristics.getSubPhysicalId(physicalIds);

        Size mainPicSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mMainPicWidth = mainPicSize.getWidth();
        mMainPicHeight = mainPicSize.getHeight();
        Size subPicSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mSubPicWidth = subPicSize.getWidth();
        mSubPicHeight = subPicSize.getHeight();
        // With maxImages at 3, no more than three images can be held at once. Both raw callbacks
        // close each image right after copying its plane, which keeps the readers from running
        // out.
        ImageReader mainImageReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.YUV_420_888, /*maxImages*/3);
        ImageReader subImageReader = ImageReader.newInstance(mSubPicWidth, mSubPicHeight, ImageFormat.YUV_420_888, /*maxImages*/3);
        mCameraManager.setSlotReaders(mMainId, mainImageReader, mSubId, subImageReader, null, null);


        // preview raw reader
        releasePreviewRaw();
        // Any threads and raw readers from an earlier resume have just been released, since
        // onResume runs this method every time.
        mMainCalculateHandlerThread = new HandlerThread("CameraDualCalibration");
        mMainCalculateHandlerThread.start();
        mMainCalculateHandler = new Handler(mMainCalculateHandlerThread.getLooper());
        ImageReader mainPreviewRawReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.RAW_SENSOR, 3);
        mainPreviewRawReader.setOnImageAvailableListener(new MainImageReaderCallback(this), mMainCalculateHandler);
        mCameraManager.setFirstSlotPreviewReader(mainPreviewRawReader);
        // Kept in fields so that releasePreviewRaw can close each reader when its thread is quit.
        mMainPreviewRawReader = mainPreviewRawReader;

        mSubCalculateHandlerThread = new HandlerThread("CameraDualCalibration");
        mSubCalculateHandlerThread.start();
        mSubCalculateHandler = new Handler(mSubCalculateHandlerThread.getLooper());
        ImageReader subPreviewRawReader = ImageReader.newInstance(mSubPicWidth, mSubPicHeight, ImageFormat.RAW_SENSOR, 3);
        subPreviewRawReader.setOnImageAvailableListener(new SubImageReaderCallback(this), mSubCalculateHandler);
        mCameraManager.setSecondSlotPreviewReader(subPreviewRawReader);
        mSubPreviewRawReader = subPreviewRawReader;
    }

    /**
     * Reads the feature flags and makes a fresh CalibParaInput and CalibReport on each resume, so
     * input pictures from before a pause are dropped. It then sets the capture count. It uses the
     * buttons and checkbox from initTextView.
     */
    private void initState() {
        mbNewCalibAlgo = CameraConfig.getBoolean("com.oplus.engineercamera.configure.improved.dual.calibrate.algo.support");
        mbAutoCaptureWhenFocusedSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.calibrate.auto.capture.when.focused.support");
        mbTwoAnglesCaptureSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.calibrate.two.angles.capture.support");
        mbSaveRawSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.calibrate.save.raw.support");
        Logger.d(TAG, "initState, mbNewCalibAlgo: " + mbNewCalibAlgo
                + ", mbAutoCaptureWhenFocusedSupport: " + mbAutoCaptureWhenFocusedSupport
                + ", mbTwoAnglesCaptureSupport: " + mbTwoAnglesCaptureSupport
                + ", mbSaveRawSupport: " + mbSaveRawSupport
        );

        mCalibParaInput = new CalibParaInput();
        mCalibReport = new CalibReport();

        // With the new algorithm and two angles, the middle button is hidden and 4 saves are
        // expected. With three angles, 6 are expected. The old algorithm also expects 6 and leaves
        // button and checkbox visibility as they are.
        if (mbNewCalibAlgo) {
            if (mbTwoAnglesCaptureSupport) {
                mCaptureCount.set(4);
                mCaptureM.setVisibility(View.GONE);
            } else {
                mCaptureCount.set(6);
                mCaptureM.setVisibility(View.VISIBLE);
            }
            mPictureSaveCheckBox.setVisibility(View.VISIBLE);
            mPictureSaveCheckBox.setChecked(mbSaveRawSupport);
        } else {
            mCaptureCount.set(6);
        }
    }

    /**
     * Builds the preview views and looks up the buttons and result text. onCreate calls it first
     * because the camera manager and the calculate thread setup use the views it creates.
     */
    private void initTextView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout previewParent = (FrameLayout) findViewById(R.id.preview_layout_id);
        int screenWidth = CameraUtil.getScreenWidth(this);
        // The preview is sized 4:3 from the screen width. For example, a width of 1080 gives a
        // height of 1440.
        int screenHeight = (int) (screenWidth * (4f / 3f));
        FrameLayout.LayoutParams layoutParams = 
                new FrameLayout.LayoutParams(screenWidth, screenHeight);
        layoutParams.topMargin = getResources().getDimensionPixelSize(
                R.dimen.preview_4_3_margin_top);
        mTextureView.setPreviewType(2);
        // Set the folding type.
        mTextureView.setFoldingType(CameraUtil.getFoldingType());
        previewParent.addView(mTextureView);

        mMainGlSurfaceView = (GLSurfaceView)findViewById(R.id.gl_surface_view_main);
        // Only the main GL view gets these parameters. The sub view's size and margins are derived
        // from them below.
        mMainGlSurfaceView.setLayoutParams(layoutParams);
        // YuvRenderer gets an OpenGL ES 3 context. RENDERMODE_WHEN_DIRTY redraws only when a
        // render is requested, not continuously.
        mMainGlSurfaceView.setEGLContextClientVersion(3);
        mMainRenderer = new YuvRenderer(this);
        mMainGlSurfaceView.setRenderer(mMainRenderer);
        mMainGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mSubGlSurfaceView = (GLSurfaceView)findViewById(R.id.gl_surface_view_sub);
        mSubGlSurfaceView.setEGLContextClientVersion(3);
        mSubRenderer = new YuvRenderer(this);
        mSubGlSurfaceView.setRenderer(mSubRenderer);
        mSubGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        ViewGroup.MarginLayoutParams mainLayoutParams = (ViewGroup.MarginLayoutParams)mMainGlSurfaceView.getLayoutParams();
        ViewGroup.MarginLayoutParams subLayoutParams = (ViewGroup.MarginLayoutParams)mSubGlSurfaceView.getLayoutParams();
        // The sub view takes the bottom-right quarter of the main one. For a 1080x1440 main view
        // it becomes 540x720 with left margin 540 and top margin 720.
        subLayoutParams.width = mainLayoutParams.width / 2;
        subLayoutParams.height = mainLayoutParams.height / 2;
        subLayoutParams.leftMargin = mainLayoutParams.width - subLayoutParams.width;
        subLayoutParams.topMargin = mainLayoutParams.height - subLayoutParams.height;
        mSubGlSurfaceView.setLayoutParams(subLayoutParams);

        mCaptureL = ((Button) findViewById(R.id.tof_calibrate_left_capture));
        mCaptureM = ((Button) findViewById(R.id.tof_calibrate_middle_capture));
        mCaptureR = ((Button) findViewById(R.id.tof_calibrate_right_capture));
        mCalculation = ((Button) findViewById(R.id.tof_calibrate_calculation));
        mPictureSaveCheckBox = ((CheckBox) findViewById(R.id.picture_save));
        mResultView = ((TextView) findViewById(R.id.tri_camera_calibration_result));
    }

    /**
     * Both image callback threads call this, hence the synchronized method and the AtomicInteger.
     * When the new algorithm and auto capture are on and the count reaches exactly 0, both shutter
     * flags are raised on the UI thread. For example, starting at 4, the fourth saved frame makes
     * it 0 and starts one more round. Later calls take it below 0 and do not trigger again.
     */
    final synchronized void onCaptureDone() {
        Logger.d(TAG, "onCaptureDone, mCaptureCount: " + mCaptureCount.get());
        mCaptureCount.decrementAndGet();
        if (mbNewCalibAlgo && mbAutoCaptureWhenFocusedSupport && 0 == mCaptureCount.get()) {
            // do auto capture
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // photo capture
                    mbMainShutterButtonClicked = true;
                    mbSubShutterButtonClicked = true;
                }
            });
        }
    }

    /**
     * 注册MMIReceiver广播以便于接收MMI测试的广播.
     */
    private void registerMmiReceiver() {
        Logger.d(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MMIReceiver.ACTION_SAVE_PICTURE_ON);
        intentFilter.addAction(MMIReceiver.ACTION_SAVE_PICTURE_OFF);
        intentFilter.addAction(MMIReceiver.ACTION_DUAL_CALIBRATION_NEGATIVE_CAPTURE);
        intentFilter.addAction(MMIReceiver.ACTION_DUAL_CALIBRATION_ZERO_CAPTURE);
        intentFilter.addAction(MMIReceiver.ACTION_DUAL_CALIBRATION_POSITIVE_CAPTURE);
        intentFilter.addAction(MMIReceiver.ACTION_DUAL_CALIBRATION_CALCULATION);
        intentFilter.addAction(MMIReceiver.ACTION_EXIT);

        mMmiReceiver = new MMIReceiver();
        // Registered on every resume and unregistered in onPause, so the receiver is live only
        // while the activity is in the foreground.
        registerReceiver(mMmiReceiver, intentFilter);
    }

    /**
     * Turns MMI test broadcasts into the same state changes the screen uses: raw-save on or off
     * (mirrored on the checkbox), a capture at one of three angles, starting the calculation, or
     * finishing the activity.
     */
    class MMIReceiver extends BroadcastReceiver {
        static final String ACTION_SAVE_PICTURE_ON = "com.oplus.engineercamera.action.SAVE_PICTURE_ON";
        static final String ACTION_SAVE_PICTURE_OFF = "com.oplus.engineercamera.action.SAVE_PICTURE_OFF";
        static final String ACTION_DUAL_CALIBRATION_NEGATIVE_CAPTURE = "com.oplus.engineercamera.action.DUAL_CALIBRATION_NEGATIVE_CAPTURE";
        static final String ACTION_DUAL_CALIBRATION_ZERO_CAPTURE = "com.oplus.engineercamera.action.DUAL_CALIBRATION_ZERO_CAPTURE";
        static final String ACTION_DUAL_CALIBRATION_POSITIVE_CAPTURE = "com.oplus.engineercamera.action.DUAL_CALIBRATION_POSITIVE_CAPTURE";
        static final String ACTION_DUAL_CALIBRATION_CALCULATION = "com.oplus.engineercamera.action.DUAL_CALIBRATION_CALCULATION";
        static final String ACTION_EXIT = "com.oplus.engineercamera.action.EXIT";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                Logger.e(TAG, "[onReceive] intent is null.");
                return;
            }

            String action = intent.getAction();
            Logger.d(TAG, "[onReceive] action = " + action);
            // The flag decides whether the new-algorithm capture path writes a bitmap file as well
            // as filling the input slot.
            if (ACTION_SAVE_PICTURE_ON.equals(action)) {
                mbSaveRawSupport = true;
                mPictureSaveCheckBox.setChecked(mbSaveRawSupport);
            } else if (ACTION_SAVE_PICTURE_OFF.equals(action)) {
                mbSaveRawSupport = false;
                mPictureSaveCheckBox.setChecked(mbSaveRawSupport);
            } else if (ACTION_DUAL_CALIBRATION_NEGATIVE_CAPTURE.equals(action)) {
                // Each capture action sets the angle, pushes the current target exposures to both
                // cameras, and raises both shutter flags. Each camera then saves its tenth frame
                // once its AE has finished.
                mCaptureAngle = TAKE_PICTURE_NEGATIVE;
                setAeExposureTime(mMainTargetExposureTime, mSubTargetExposureTime);
                mbMainShutterButtonClicked = true;
                mbSubShutterButtonClicked = true;
            } else if (ACTION_DUAL_CALIBRATION_ZERO_CAPTURE.equals(action)) {
                mCaptureAngle = TAKE_PICTURE_ZERO;
                setAeExposureTime(mMainTargetExposureTime, mSubTargetExposureTime);
                mbMainShutterButtonClicked = true;
                mbSubShutterButtonClicked = true;
            } else if (ACTION_DUAL_CALIBRATION_POSITIVE_CAPTURE.equals(action)) {
                mCaptureAngle = TAKE_PICTURE_POSITIVE;
                setAeExposureTime(mMainTargetExposureTime, mSubTargetExposureTime);
                mbMainShutterButtonClicked = true;
                mbSubShutterButtonClicked = true;
            } else if (ACTION_DUAL_CALIBRATION_CALCULATION.equals(action)) {
                // Posts to the calculate thread, so the calculation runs in CalibrationHandler and
                // not on the broadcast thread.
                mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
            } else if (ACTION_EXIT.equals(action)) {
                finish();
            }
        }
    }

    /**
     * save af dac.
     */
    final void saveAfDac() {
        // Writes CameraParams.xml to the sdcard calibration folder, replacing any existing file.
        // It holds a Params root with two Param elements, named MainCameraDacValue and
        // SubCameraDacValue, each with the field's value as text. For example, a main DAC of 300
        // gives a Param named MainCameraDacValue with text 300. Errors are logged only.
        try (FileOutputStream fileOutState = new FileOutputStream(
                new File(SDCARD_DUAL_CALIBRATION_PATH, "CameraParams.xml"))
        ) {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fileOutState, StandardCharsets.UTF_8.toString());
            // The true argument marks the document as standalone in the XML declaration.
            xmlSerializer.startDocument(StandardCharsets.UTF_8.toString(), true);

            xmlSerializer.startTag(null, "Params");

            xmlSerializer.startTag(null, "Param");
            xmlSerializer.attribute(null, "name", "MainCameraDacValue");
            xmlSerializer.text(String.valueOf(mMainCameraDacValue));
            xmlSerializer.endTag(null, "Param");

            xmlSerializer.startTag(null, "Param");
            xmlSerializer.attribute(null, "name", "SubCameraDacValue");
            xmlSerializer.text(String.valueOf(mSubCameraDacValue));
            xmlSerializer.endTag(null, "Param");


            xmlSerializer.endTag(null, "Params");

            xmlSerializer.endDocument();
        } catch (Exception e) {
            Logger.e(TAG, "saveAfDac exception: " + e);
        }
    }

    /**
     * Switches both cameras to manual exposure through one vendor key whose array order is main
     * then sub, and then refreshes the preview so later frames use the new values. If the builder
     * or the key is null, it only logs. Exceptions are caught and logged.
     */
    final void setAeExposureTime(long main_exposureTime, long sub_exposureTime) {
        try {
            if (null != mCaptureRequestBuilder && null != mSetExposureTimeTag) {
                Logger.d(TAG, "setAeExposureTime, mainExposureTime: " + main_exposureTime
                        + ", subExposureTime: " + sub_exposureTime);

                // AE mode is turned off so automatic exposure does not override the vendor
                // exposure values.
                mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_OFF);
                mCaptureRequestBuilder.set(mSetExposureTimeTag,
                        new long[]{main_exposureTime, sub_exposureTime});

                mCameraManager.updatePreview();
            } else {
                Logger.d(TAG, "setAeExposureTime null");
            }
        } catch (Exception e) {
            Logger.e(TAG, "setAeExposureTime, exception: " + e);
        }
    }

    /**
     * Writes the single-element array {1} to mKey and refreshes the preview. Like
     * setAeExposureTime, it only logs when the builder or key is null.
     */
    final void setTag() {
        try {
            if (null != mCaptureRequestBuilder && null != mKey) {
                Logger.d(TAG, "setTag");

                mCaptureRequestBuilder.set(mKey,
                        new int[]{1});

                mCameraManager.updatePreview();
            } else {
                Logger.d(TAG, "setTag null");
            }
        } catch (Exception e) {
            Logger.e(TAG, "setTag, exception: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rear_dual_calibration);
        mActivity = this;
        initTextView();
        initConfigParams();
        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        mCameraManager.setOperationMode(36865);
        // Runs after initTextView because it attaches a listener to the save-picture checkbox.
        initCaculateHandlerThread();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        mMainHandler.removeCallbacksAndMessages(null);
        stopBackgroundThread();
        releasePreviewRaw();
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        super.onPause();
        // The receiver is dropped first, so MMI broadcasts that arrive while paused do not raise
        // shutter flags or post calculations.
        unregisterMmiRegister();
        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

    @Override
    protected void onResume() {
        // initImageReader runs before setCameraId because it computes mCameraId, and the readers
        // must be in place before resume opens the camera. initState and receiver registration run
        // even when the manager is null.
        super.onResume();
        Logger.d(TAG, "onResume");

        if (mCameraManager != null) {
            initImageReader();
            mCameraManager.setCameraId(Integer.toString(mCameraId));
            mCameraManager.resume();
        }

        initState();
        registerMmiReceiver();
    }

    private CaptureCallback mOnCameraStateListener = new DualCalibrationCaptureCallback(this);

    /**
     * Preview capture callback handed to the camera manager in onCreate.
     */
    private CameraCaptureSession.CaptureCallback
            mPreviewCallback = new CameraDualCalibration$5(this);

    /**
     * quitSafely lets messages already queued finish before the looper stops. The fields are set
     * to null so that initCaculateHandlerThread would build new ones.
     */
    public void stopBackgroundThread() {
        if (null != mCalculateHandlerThread) {
            Logger.d(TAG, "stopBackgroundThread");
            mCalculateHandlerThread.quitSafely();
            mCalculateHandlerThread = null;
            mCalculateHandler = null;
        }
    }

    /**
     * The thread null check also guards each reader's close, since thread and reader are created
     * together in initImageReader. Quitting before closing stops new callbacks from being queued
     * for the closed reader.
     */
    private void releasePreviewRaw() {
        if (null != mMainCalculateHandlerThread) {
            mMainCalculateHandlerThread.quitSafely();
            mMainCalculateHandlerThread = null;
            mMainCalculateHandler = null;
            mMainPreviewRawReader.close();
        }
        if (null != mSubCalculateHandlerThread) {
            mSubCalculateHandlerThread.quitSafely();
            mSubCalculateHandlerThread = null;
            mSubCalculateHandler = null;
            mSubPreviewRawReader.close();
        }
    }

    /**
     * The null check makes repeat calls harmless, so onPause can run more than once.
     */
    public void unregisterMmiRegister() {
        Logger.d(TAG, "unregisterMmiRegister");
        if (null != mMmiReceiver) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Handles main camera frames. Each raw frame is converted to YUV, rotated and shown. Until main AE
     * finishes, frames feed the AE algorithm. Afterwards a shutter press saves the tenth following
     * frame as the picture for the chosen angle.
     */
    static class MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
        /**
         * Holds the activity, so it can read and write the shared calibration fields directly from
         * the main calculate thread.
         */
        final CameraDualCalibration dualCalibration;

        MainImageReaderCallback(CameraDualCalibration calibration) {
            this.dualCalibration = calibration;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.info("CameraDualCalibration", "onImageAvailable, main image available listener");
            // One image is taken per callback. Its timestamp is read before close because the
            // Image cannot be used afterwards.
            Image image = reader.acquireNextImage();
            long timestamp = image.getTimestamp();
            int srcPhotoWidth = reader.getWidth();
            int srcPhotoHeight = reader.getHeight();
            Size yuvSize = CameraConstants.photoSizeLarge;
            // The medium size is used only when the reader exceeds the large size in both width and
            // height. Otherwise the small size is used.
            if (yuvSize.getWidth() < srcPhotoWidth && yuvSize.getHeight() < srcPhotoHeight) {
                yuvSize = CameraConstants.photoSizeMedium;
            } else {
                yuvSize = CameraConstants.photoSizeSmall;
            }

            int yWidth = yuvSize.getWidth();
            int yHeight = yuvSize.getHeight();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // The pixels are copied out before image.close() so the image goes back to the reader. The
            // copy stays in use for raw2yuv and for the picture save below.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data, 0, data.length);
            image.close();
            // The full-size raw copy is scaled into a yuvSize YUV frame for display and AE. The
            // untouched raw in data is what gets saved on capture.
            byte[] src = ImageProcessingUtilJNI.raw2yuv(data, srcPhotoWidth, srcPhotoHeight, 10, this.dualCalibration.mMainBayerPattern, "", 17, "", yWidth, yHeight);
            // YUV420 takes 1.5 bytes per pixel, so 640x480 needs 640*480*3/2 = 460800 bytes.
            byte[] dst = new byte[yWidth * yHeight * 3 / 2];
            long startTimeRotate = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(dst, src, yWidth, yHeight, 90);
            long costTimeRotate = System.nanoTime() - startTimeRotate;
            Logger.info("CameraDualCalibration", "onImageAvailable, main YUV420pRotate time cost: " + costTimeRotate / 1000L + "us");
            long displayYUV420pDataStart = System.currentTimeMillis();
            // Width and height are passed swapped because the 90 degree rotation turned the frame on
            // its side.
            CameraUtil.displayYuvData(this.dualCalibration.mMainRenderer, this.dualCalibration.mMainGlSurfaceView, dst, yHeight, yWidth);
            Logger.info("CameraDualCalibration", "onImageAvailable, main displayYUV420pData time cost: " + (System.currentTimeMillis() - displayYUV420pDataStart));
            // path later holds the bitmap file name chosen for the capture angle.
            String path;
            String tempString;
            // AE runs on every qualifying frame until isFinish is set. The shutter flag is checked
            // only in the else branch, so a press made before AE finishes waits and is counted
            // from the first frame after that.
            if (!this.dualCalibration.mMainAeResult.isFinish) {
                // Only run the AE algorithm on frames taken with the target exposure time
                if (timestamp >= this.dualCalibration.mPreviewFrameTimeStamp && this.dualCalibration.mMainPreviewExposureTime == this.dualCalibration.mMainTargetExposureTime) {
                    CameraUtil.dumpPreview(dst, this.dualCalibration.mMainYuvPath);
                    AeAverageGJNI.getAverageG(this.dualCalibration.mMainYuvPath, dst, this.dualCalibration.mMainAeResult, yWidth, yHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mMainAeSpec, 64, 3);
                    // The last entries of DeltaTime and ExposureTime are the newest, so both lists
                    // must be non-empty here. The new main target is sent together with the sub's
                    // current target.
                    this.dualCalibration.mMainTargetDeltaTime = Long.parseLong((String)this.dualCalibration.mMainAeResult.DeltaTime.get(this.dualCalibration.mMainAeResult.DeltaTime.size() - 1));
                    this.dualCalibration.mMainTargetExposureTime = Long.parseLong((String)this.dualCalibration.mMainAeResult.ExposureTime.get(this.dualCalibration.mMainAeResult.ExposureTime.size() - 1));
                    this.dualCalibration.setAeExposureTime(this.dualCalibration.mMainTargetExposureTime, this.dualCalibration.mSubTargetExposureTime);
                } else {
                    Logger.error("CameraDualCalibration", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.dualCalibration.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + this.dualCalibration.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.dualCalibration.mMainTargetExposureTime);
                }
            } else if (this.dualCalibration.mbMainShutterButtonClicked) {
                // Save the picture on the tenth frame after the shutter was pressed
                this.dualCalibration.mMainDelayedFrameNumber++;
                // The counter is reset to 0 and the shutter flag is cleared, so the next press starts
                // a fresh count.
                if (10 == this.dualCalibration.mMainDelayedFrameNumber) {
                    Logger.info("CameraDualCalibration", "onImageAvailable, mMainDelayedFrameNumber: " + this.dualCalibration.mMainDelayedFrameNumber);
                    this.dualCalibration.onCaptureDone();
                    this.dualCalibration.mbMainShutterButtonClicked = false;
                    this.dualCalibration.mMainDelayedFrameNumber = 0;
                    String rawName = "";
                    path = "";
                    // Angles 1, 2 and 3 map to the -20, 0 and 20 file names. Any other value leaves
                    // both names empty.
                    switch(this.dualCalibration.mCaptureAngle) {
                        case 1:
                            path = "RGB_-20.bmp";
                            rawName = "RGB_-20.raw";
                            break;
                        case 2:
                            path = "RGB_0.bmp";
                            rawName = "RGB_0.raw";
                            break;
                        case 3:
                            path = "RGB_20.bmp";
                            rawName = "RGB_20.raw";
                    }

                    // In test mode the frame is reported and the raw is dumped with a test_
                    // prefix. No bitmap is written and no calibration input is filled.
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent("/sdcard/dual_calibration/", rawName, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, path);
                        CameraUtil.dumpPreview(data, "/sdcard/dual_calibration/test_" + rawName);
                    } else if (this.dualCalibration.mbNewCalibAlgo) {
                        // A bitmap file is written only when raw saving is on. The returned bitmap
                        // fills the calibration input slot for the current angle.
                        if (this.dualCalibration.mbSaveRawSupport) {
                            tempString = "/sdcard/dual_calibration/" + path;
                        } else {
                            tempString = null;
                        }

                        // Each angle fills its own main input slot, so each angle must be captured
                        // before the calculation has all three pictures. With angle 0, no slot is
                        // filled.
                        switch(this.dualCalibration.mCaptureAngle) {
                            case 1:
                                this.dualCalibration.mCalibParaInput.mMainPicNegative20 = ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, tempString, this.dualCalibration.errMsg);
                                break;
                            case 2:
                                this.dualCalibration.mCalibParaInput.mMainPic0 = ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, tempString, this.dualCalibration.errMsg);
                                break;
                            case 3:
                                this.dualCalibration.mCalibParaInput.mMainPicPositive20 = ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, tempString, this.dualCalibration.errMsg);
                        }
                    } else {
                        // The old algorithm always writes both the raw file and the bitmap,
                        // whatever mbSaveRawSupport says.
                        CameraUtil.dumpPreview(data, "/sdcard/dual_calibration/" + rawName);
                        ImageProcessingUtilJNI.raw2bmp(data, this.dualCalibration.mMainPicWidth, this.dualCalibration.mMainPicHeight, this.dualCalibration.mMainBayerPattern, this.dualCalibration.mImageProcessingOutFormat, "/sdcard/dual_calibration/" + path, this.dualCalibration.errMsg);
                    }

                    this.dualCalibration.mMainCaptureDone = 1;
                    // sCaptureDone is set here only if the sub capture had already finished.
                    if (this.dualCalibration.mSubCaptureDone == 1) {
                        CameraDualCalibration.sCaptureDone = 1;
                    }
                }
            }

        }
    }

    /**
     * Handles sub-camera raw frames. Each frame is converted to YUV and shown in preview. The frame
     * then drives sub auto-exposure until it finishes, and after a shutter click it is saved as the
     * sub capture.
     */
    static class SubImageReaderCallback implements ImageReader.OnImageAvailableListener {
        /**
         * Holds the activity so it can update the sub-camera fields and the shared capture flags
         * from the sub calculate thread.
         */
        final CameraDualCalibration dualCalibration;

        SubImageReaderCallback(CameraDualCalibration calibration) {
            this.dualCalibration = calibration;
        }

        public void onImageAvailable(ImageReader reader) {
            Logger.debug("CameraDualCalibration", "onImageAvailable, sub image available listener");
            Image image = reader.acquireNextImage();
            // Read before image.close, which ends access to the image.
            long subDumpFrameTimeStamp = image.getTimestamp();
            Size previewSize;
            int previewHeight;
            int previewWidth;
            ByteBuffer srcBuf;
            byte[] bytes;
            byte[] frameData;
            // The medium preview size is used only when the reader exceeds photoSizeLarge in both
            // width and height. Otherwise the small size is used.
            if (CameraConstants.photoSizeLarge.getWidth() < reader.getWidth() && CameraConstants.photoSizeLarge.getHeight() < reader.getHeight()) {
                previewSize = CameraConstants.photoSizeMedium;
            } else {
                previewSize = CameraConstants.photoSizeSmall;
            }
            previewWidth = previewSize.getWidth();
            previewHeight = previewSize.getHeight();
            // Plane 0 is copied into a Java array before image.close(), because the buffer belongs to
            // the Image. The copy in bytes is reused later when the raw capture is saved.
            srcBuf = image.getPlanes()[0].getBuffer();
            bytes = new byte[srcBuf.remaining()];
            srcBuf.get(bytes, 0, bytes.length);
            image.close();
            // Same scaling as the main camera, but using the sub Bayer pattern. bytes keeps the
            // unconverted raw for the capture save.
            frameData = ImageProcessingUtilJNI.raw2yuv(bytes, reader.getWidth(), reader.getHeight(), 10, this.dualCalibration.mSubBayerPattern, "", 17,
                    "", previewWidth, previewHeight);

            // YUV 4:2:0 needs 1.5 bytes per pixel. For example, 640x480 gives 307200 luma plus 153600
            // chroma, 460800 bytes in total.
            byte[] outData = new byte[previewWidth * previewHeight * 3 / 2];
            long rotateTimestamp = System.nanoTime();
            // After a 90 degree rotation width and height swap, so the display call passes
            // previewHeight before previewWidth.
            ImageProcessingUtilJNI.YUV420pRotateY(outData, frameData, previewWidth, previewHeight, 90);
            Logger.debug("CameraDualCalibration", "onImageAvailable, sub YUV420pRotate time cost: " + ((System.nanoTime() - rotateTimestamp) / 1000) + "us");

            long displayTimestamp = System.currentTimeMillis();
            // The sub preview renders into the smaller GL view placed over the bottom-right corner
            // of the main one.
            CameraUtil.displayYuvData(this.dualCalibration.mSubRenderer, this.dualCalibration.mSubGlSurfaceView, outData, previewHeight, previewWidth);
            Logger.debug("CameraDualCalibration", "onImageAvailable, sub displayYUV420pData time cost: " + (System.currentTimeMillis() - displayTimestamp));

            // Until sub AE finishes, every frame feeds the AE step. After that, frames only count
            // toward the shutter delay.
            if (!this.dualCalibration.mSubAeResult.isFinish) {
                // Frames older than mPreviewFrameTimeStamp, or taken before the preview exposure
                // reached the target, are skipped for AE. They have still been displayed above.
                if (subDumpFrameTimeStamp < this.dualCalibration.mPreviewFrameTimeStamp ||
                        this.dualCalibration.mSubPreviewExposureTime != this.dualCalibration.mSubTargetExposureTime) {
                    Logger.e("CameraDualCalibration", "onImageAvailable, sub ae algo, mPreviewFrameTimeStamp: " +
                            this.dualCalibration.mPreviewFrameTimeStamp + ", subDumpFrameTimeStamp:" +
                            subDumpFrameTimeStamp + ", mSubPreviewExposureTime:" + this.dualCalibration.mSubPreviewExposureTime +
                            ", mSubTargetExposureTime:" + this.dualCalibration.mSubTargetExposureTime);
                    return;
                }
                CameraUtil.dumpPreview(outData, this.dualCalibration.mSubYuvPath);
                AeAverageGJNI.getAverageG(this.dualCalibration.mSubYuvPath, outData, this.dualCalibration.mSubAeResult, previewWidth,
                        previewHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mSubAeSpec, 64, 3);
                // The last entries of the DeltaTime and ExposureTime lists become the new targets. An
                // empty list or a non-numeric entry throws here.
                this.dualCalibration.mSubTargetDeltaTime = Long.parseLong((String) this.dualCalibration.mSubAeResult.DeltaTime.get(this.dualCalibration.mSubAeResult.DeltaTime.size() - 1));
                this.dualCalibration.mSubTargetExposureTime = Long.parseLong((String) this.dualCalibration.mSubAeResult.ExposureTime.get(this.dualCalibration.mSubAeResult.ExposureTime.size() - 1));
                // Main and sub exposures are set together. Following sub frames fail the exposure
                // check until mSubPreviewExposureTime equals the new target.
                this.dualCalibration.setAeExposureTime(this.dualCalibration.mMainTargetExposureTime, this.dualCalibration.mSubTargetExposureTime);
            } else if (this.dualCalibration.mbSubShutterButtonClicked) {
                // As with the main camera, a click made before sub AE finishes is counted only
                // once AE is done.
                this.dualCalibration.mSubDelayedFrameNumber++;
                // The sub frame is saved only once 10 frames have arrived after the shutter click
                if (10 == this.dualCalibration.mSubDelayedFrameNumber) {
                    Logger.debug("CameraDualCalibration", "onImageAvailable, mSubDelayedFrameNumber: " + this.dualCalibration.mSubDelayedFrameNumber);
                    this.dualCalibration.onCaptureDone();
                    // The flag and counter are reset so that the next click starts a fresh count.
                    this.dualCalibration.mbSubShutterButtonClicked = false;
                    this.dualCalibration.mSubDelayedFrameNumber = 0;
                    String rawName = "";
                    String bmpName = "";
                    // Angles 1, 2 and 3 map to the -20, 0 and 20 file names. Any other value leaves
                    // both names empty.
                    switch (this.dualCalibration.mCaptureAngle) {
                        case 1:
                            rawName = "IR_-20.raw";
                            bmpName = "IR_-20.bmp";
                            break;
                        case 2:
                            rawName = "IR_0.raw";
                            bmpName = "IR_0.bmp";
                            break;
                        case 3:
                            rawName = "IR_20.raw";
                            bmpName = "IR_20.bmp";
                            break;
                    }
                    // Test mode reports the sub frame and dumps its raw with a test_ prefix,
                    // filling no calibration input.
                    if (EngineerCameraTest.androidTest) {
                        EngineerCameraTest.notifyEvent("/sdcard/dual_calibration/", rawName, this.dualCalibration.mSubPicWidth, this.dualCalibration.mSubPicHeight, bmpName);
                        CameraUtil.dumpPreview(bytes, "/sdcard/dual_calibration/test_" + rawName);
                    } else if (this.dualCalibration.mbNewCalibAlgo) {
                        // bmpPath stays null unless mbSaveRawSupport is set.
                        String bmpPath = null;
                        if (this.dualCalibration.mbSaveRawSupport) {
                            bmpPath = "/sdcard/dual_calibration/" + bmpName;
                        }
                        // Each angle fills its own aux input slot, which the calculation pairs
                        // with the main picture of the same angle. With angle 0, nothing is
                        // filled.
                        switch (this.dualCalibration.mCaptureAngle) {
                            case 1:
                                this.dualCalibration.mCalibParaInput.mAuxPicNegative20 = ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth,
                                        this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, bmpPath, this.dualCalibration.errMsg);
                                break;
                            case 2:
                                this.dualCalibration.mCalibParaInput.mAuxPic0 = ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth,
                                        this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, bmpPath, this.dualCalibration.errMsg);
                                break;
                            case 3:
                                this.dualCalibration.mCalibParaInput.mAuxPicPositive20 = ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth,
                                        this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, bmpPath, this.dualCalibration.errMsg);
                                break;
                        }
                    } else {
                        // The old algorithm writes both raw and bitmap files for the sub camera.
                        CameraUtil.dumpPreview(bytes, "/sdcard/dual_calibration/" + rawName);
                        ImageProcessingUtilJNI.raw2bmp(bytes, this.dualCalibration.mSubPicWidth, this.dualCalibration.mSubPicHeight, this.dualCalibration.mSubBayerPattern, this.dualCalibration.mImageProcessingOutFormat, "/sdcard/dual_calibration/" + bmpName, this.dualCalibration.errMsg);
                    }
                    // The overall sCaptureDone flag is set here only if the main capture has already
                    // finished.
                    this.dualCalibration.mSubCaptureDone = 1;
                    if (1 == this.dualCalibration.mMainCaptureDone) {
                        CameraDualCalibration.sCaptureDone = 1;
                    }
                }
            }
        }
    }
}
