/*
 * Runs a factory alignment check on the rear cameras. It opens either a logical multi-camera or a
 * single wide camera and routes preview and capture frames to ImageReaders. It then hands saved
 * .bmp files, focus DAC codes and OIS hall readings to a native alignment test. onCreate loads the
 * configured sizes, picks the camera id and operation mode from the "camera_type" extra, builds
 * the views, and reads calibration values and AE targets from XML files. onResume rebuilds the
 * readers before resuming the camera manager, and onPause undoes the receiver and pauses camera
 * and GL views. doVerification runs one of three native checks and publishes the outcome in
 * sTestPass and mResultString, and MMIReceiver turns broadcasts into clicks on the same buttons.
 */
package com.oplus.engineercamera.tripletest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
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
import android.os.Message;
import android.util.Size;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;

import app.gl.YuvRenderer;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Most fields are package-private, so other classes in this package can read and set them
 * directly; MMIReceiver, for one, reaches the capture and calculation buttons this way.
 */
public class CameraTripleVerification extends Activity {

    private static final String TAG = "CameraTripleVerification";
    /**
     * Set back to DAC_STATUS_UNASSIGNED by both updateState and onPause, so every mode change made
     * through updateState and every pause starts from the unassigned state.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    /**
     * -1 until a verification finishes, then 1 for pass or 0 for failure, as set in
     * doVerification. Being static, it keeps the last result for as long as the process lives,
     * across activity instances.
     */
    public static int sTestPass = -1;

    /**
     * Stereo parameter file names, appended to mSdcardTripleCalibrationPath: the MT file for the
     * main+tele check, the MW file for main+wide, and the distortion file for the wide distortion
     * check and the persist-storage dump.
     */
    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    private static final String DISTORTION_PARAMS_FILE = "distortionParams.bin";

    /**
     * The three states mInitializedDacState can hold.
     */
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;

    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;
    /**
     * Filled by readCameraParams from AfDac entries in camera.xml and passed as AF codes to the
     * native test; each keeps its last value, 0 at first, when the file or its entry is absent.
     */
    int mMainCameraNearDacValue = 0;
    int mWideCameraNearDacValue = 0;
    /**
     * Private and never assigned after its declaration, so the main+wide and wide distortion
     * checks both pass 0 as the tele AF code.
     */
    private int mTeleCameraNearDacValue = 0;
    int mMainCameraFarDacValue = 0;
    int mTeleCameraFarDacValue = 0;

    /**
     * Filled from OisX and OisY entries in camera.xml: the near values come from the Camera with
     * id "4_0", the far values from "5_0" for main and "5_3" for tele.
     */
    private int mMainCameraNearOisXHallValue = 0;
    private int mMainCameraNearOisYHallValue = 0;
    private int mMainCameraFarOisXHallValue = 0;
    private int mMainCameraFarOisYHallValue = 0;
    private int mTeleCameraFarOisXHallValue = 0;
    private int mTeleCameraFarOisYHallValue = 0;

    /**
     * Colour filter arrangements read by initImageReader: main and sub for the two-camera modes,
     * the wide distortion one for mode 2.
     */
    int mMainBayerPattern = 0;
    int mSubBayerPattern = 0;
    int mWideDistortionBayerPattern = 0;
    //main resolution for calibration
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    //wide resolution for calibration
    int mWidePicWidth = 0;
    int mWidePicHeight = 0;
    //wide distortion resolution for calibration
    int mWideDistortionPicWidth = 0;
    int mWideDistortionPicHeight = 0;

    /**
     * Only a starting value; onCreate always replaces it through findCameraIdByType before any
     * reader or camera is set up.
     */
    int mCameraId = Camera2Characteristics.getRearCameraId();
    /**
     * Read from the "camera_type" intent extra, default 8. The code treats 8 as main+wide, 11 as
     * main+tele and 2 as wide distortion; any other value leaves the layouts, operation mode and
     * calibration folder unchanged.
     */
    int mCameraType = 0;
    boolean mbMainShutterButtonClicked = false;
    boolean mbSubShutterButtonClicked = false;
    boolean mbWideDistortionShutterButtonClicked = false;
    /**
     * Outcome of the last native check of each kind, written only by doVerification for the
     * matching type.
     */
    private boolean mbMainTeleFarPass = false;
    private boolean mbMainWideNearPass = false;
    /**
     * Starts true while the two other flags start false; it changes only when a type 2
     * verification runs.
     */
    private boolean mbWideDistortionPass = true;

    String mErrMsg = "";
    String mResultString = null;
    /**
     * Folder holding camera.xml and the stereo parameter files. updateState switches it per camera
     * type; for an unrecognised type it keeps its current value, which on the first run is this
     * default.
     */
    private String mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH;

    /**
     * Configured sizes read once in onCreate; a missing entry makes getSize return whatever
     * CameraConfig gives, and onCreate calls getWidth on the first two directly.
     */
    Size mRearSize = null;
    Size mSecondRearSize = null;
    private Size mSecondRearDistortionSize = null;
    Size mThirdRearSize = null;
    private TextureView mTextureView = null;
    EngineerCameraManager mEngineerCameraManager = null;
    Button mMainTeleFarCalculation = null;
    Button mMainWideNearCalculation = null;
    Button mWideDistortionCalculation = null;
    TextView mResultView = null;
    /**
     * Created and registered in onResume, unregistered and cleared in onPause, so broadcasts only
     * act while the screen is resumed.
     */
    private MMIReceiver mMmiReceiver = null;

    /**
     * Set to this in onCreate; doVerification posts its UI update through it.
     */
    private Activity mActivity = null;
    private static final int MSG_VERIFICATION = 1;
    /**
     * Configuration file for the native test; createFile copies it from assets only when absent,
     * and all three checks pass its full path as szConfigFile.
     */
    private static final String TRIPLE_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";

    /**
     * Dump subfolders that createFile makes under the verification or wide distortion folder.
     */
    private static final String TELE_DUMP = "tele_dump/";
    private static final String MAIN_DUMP = "main_dump/";
    private static final String WIDE_DUMP = "wide_dump/";

    private static final String SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH = "/sdcard/triple_calibration/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    private static final String SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH = "/sdcard/triple_calibration_wdistortion/";
    private static final String SDCARD_TRIPLE_VERIFICATION_PATH = "/sdcard/triple_verification/";
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    private LinearLayout mMainWideLayout = null;
    private LinearLayout mMainTeleLayout = null;
    private LinearLayout mWideDistortionLayout = null;
    Button mMainWideNearCapture = null;
    Button mWideDistortionCapture = null;
    Button mMainTeleFarCapture = null;

    /**
     * Three looper threads started in onCreate. The Rgb handler receives main preview frames, the
     * Wide handler receives wide distortion preview frames, and the Tele handler receives sub
     * preview frames in both two-camera modes.
     */
    private HandlerThread mRgbBackgroundThread = null;
    Handler mRgbBackgroundHandler = null;
    private HandlerThread mWideBackgroundThread = null;
    private Handler mWideBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    Handler mTeleBackgroundHandler = null;
    private RadioGroup mCameraSelector = null;
    private RadioButton mWideDistortionBtn = null;
    /**
     * Capture readers use YUV_420_888; the preview readers below use RAW_SENSOR. initImageReader
     * closes and replaces them, and onDestroy closes them.
     */
    private ImageReader mMainImageReader = null;
    private ImageReader mSubImageReader = null;
    private ImageReader mWideDistortionImageReader = null;
    private ImageReader mMainPreviewImageReader = null;
    private ImageReader mSubPreviewImageReader = null;
    private ImageReader mWideDistortionPreviewImageReader = null;
    /**
     * GL views that draw with the YuvRenderer instances from initTextureView; onPause and onResume
     * forward the lifecycle to each of them.
     */
    GLSurfaceView mMainGlSurfaceView = null;
    YuvRenderer mMainRenderer = null;
    GLSurfaceView mSubGlSurfaceView = null;
    YuvRenderer mSubRenderer = null;
    GLSurfaceView mWideDistortionGlSurfaceView = null;
    YuvRenderer mWideDistortionRenderer = null;

    /**
     * setAeExposureTime uses the builder together with mSetExposureTimeTag and does nothing but
     * log while either is null.
     */
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureRequest.Key mSetExposureTimeTag = null;
    List mCaptureRequestKeys = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureResult.Key mGetExposureTimeTag = null;
    List mTotalCaptureResultKeys = null;
    long mFrameNumber = 0;
    long mPreviewFrameTimeStamp = 0;
    long mMainTargetDeltaTime = 0;
    long mMainPreviewExposureTime = 0;
    /**
     * Default target of 10,000,000, on the same scale initConfigParams uses: an exposureTimeNear
     * of 10 in the XML yields this same value.
     */
    long mMainTargetExposureTime = 10 * 1000 * 1000;
    long mWideTargetDeltaTime = 0;
    long mWidePreviewExposureTime = 0;
    long mWideTargetExposureTime = 10 * 1000 * 1000;
    long mTeleTargetDeltaTime = 0;
    long mTelePreviewExposureTime = 0;
    long mTeleTargetExposureTime = 10 * 1000 * 1000;
    float mMainTargetExposureRatio = 1.0f;
    float mWideTargetExposureRatio = 1.0f;
    float mTeleTargetExposureRatio = 1.0f;
    //max images held by each image reader
    private static final int MAX_IMAGE_COUNT = 3;
    String mMainYuvPath = "";
    String mWideYuvPath = "";
    String mTeleYuvPath = "";
    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;
    private static final int IMAGE_PROCESSING_BITS = 10;
    private static final int GET_AE_EXPOSURE_TIME_SIZE = 3;
    private static final int GET_AF_DAC_SIZE = 3;
    /**
     * Passed as nAlignTestType by the wide distortion check; the main+wide and main+tele checks
     * pass 1 and 3.
     */
    private static final int WIDE_DISTORTION_VERIFICATION_ALIGN_TEST_TYPE = 4;

    /**
     * One AE result and spec per camera; initConfigParams writes dst_max and dst_min into the spec
     * chosen by the CameraType attribute, with R0 going to main, R1 to wide and any other value to
     * tele.
     */
    AeResult mMainAeResult = new AeResult();
    AeSpec mMainAeSpec = new AeSpec();
    AeResult mWideAeResult = new AeResult();
    AeSpec mWideAeSpec = new AeSpec();
    AeResult mTeleAeResult = new AeResult();
    AeSpec mTeleAeSpec = new AeSpec();

    /**
     * Pairs the distortion file on persist storage with its copy under the wide distortion folder
     * and the platform code. It is built once when the class loads and used only by updateState in
     * mode 2.
     */
    private static final BackupFileInfo DUMP_FILE_INFO_MODEL = new BackupFileInfo(
            "/mnt/vendor/persist/camera/" + DISTORTION_PARAMS_FILE,
            SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH + DISTORTION_PARAMS_FILE,
            CameraUtil.getPlatformCode());

    /**
     * Built when the activity object is created, so it exists before onCreate hands it to
     * setCameraEventListener.
     */
    private CaptureCallback mOnCameraStateListener = new CameraTripleVerification$12(this);

    /**
     * Passed to the EngineerCameraManager constructor in onCreate as the preview capture callback.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraTripleVerification$13(this);

    /**
     * Makes the verification and wide distortion folders and their dump subfolders, and places the
     * native test config. Each folder check also runs mkdirs when a plain file has the folder's
     * name.
     */
    private void createFile() {
        File fileDir = new File(SDCARD_TRIPLE_VERIFICATION_PATH);
        if (!fileDir.exists() || fileDir.isFile()) {
            fileDir.mkdirs();
        }

        File fileWideDir = new File(SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH);
        if (!fileWideDir.exists() || fileWideDir.isFile()) {
            fileWideDir.mkdirs();
        }
        // /sdcard/triple_verification/AlignPreConfig.xml
        File file = new File(SDCARD_TRIPLE_VERIFICATION_PATH + TRIPLE_VERIFICATION_CONFIGURE);
        // Copied only when absent, so a tuned config already on storage is kept on later launches.
        if (!file.exists()) {
            CameraUtil.copyAssetToFile(CameraTripleVerification.this, "triple_camera_verification_param",
                    TRIPLE_VERIFICATION_CONFIGURE, SDCARD_TRIPLE_VERIFICATION_PATH);
        }
        // /sdcard/triple_verification/main_dump/
        File mainDir = new File(SDCARD_TRIPLE_VERIFICATION_PATH + MAIN_DUMP);
        if (!mainDir.exists() || mainDir.isFile()) {
            mainDir.mkdirs();
        }
        // /sdcard/triple_verification/wide_dump/
        File wideDir = new File(SDCARD_TRIPLE_VERIFICATION_PATH + WIDE_DUMP);
        if (!wideDir.exists() || wideDir.isFile()) {
            wideDir.mkdirs();
        }
        // /sdcard/triple_calibration_wdistortion/wide_dump/
        File wideDistortionDir = new File(SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH + WIDE_DUMP);
        if (!wideDistortionDir.exists() || wideDistortionDir.isFile()) {
            wideDistortionDir.mkdirs();
        }
        // /sdcard/triple_verification/tele_dump/
        File teleDir = new File(SDCARD_TRIPLE_VERIFICATION_PATH + TELE_DUMP);
        if (!teleDir.exists() || teleDir.isFile()) {
            teleDir.mkdirs();
        }
    }

    //do verification, 1: main + wide, 2: wide distortion, 3: main + tele
    final void doVerification(int type) {
        // Runs the chosen native check on the calling thread and blocks until it returns. A return
        // of 0 means pass and any other value means failure. A type outside 1 to 3 changes no flag
        // and leaves sTestPass as it was, yet the UI update below is still posted.
        Logger.i(TAG, "doVerification");
        if (3 == type) {
            // Each branch also reports the boolean through EngineerCameraTest.notifyTestState
            // before the result text is chosen.
            mbMainTeleFarPass = (0 == doMainTeleTripleVerification());
            EngineerCameraTest.notifyTestState(mbMainTeleFarPass);
            if (!mbMainTeleFarPass) {
                mResultString = "main + tele failed";
                sTestPass = 0;
            } else {
                sTestPass = 1;
                mResultString = getResources().getString(R.string.pass);
            }
        } else if (1 == type) {
            mbMainWideNearPass = (0 == doMainWideTripleVerification());
            EngineerCameraTest.notifyTestState(mbMainWideNearPass);
            if (!mbMainWideNearPass) {
                mResultString = "main + wide failed";
                sTestPass = 0;
            } else {
                sTestPass = 1;
                mResultString = getResources().getString(R.string.pass);
            }
        } else if (2 == type) {
            mbWideDistortionPass = (0 == doWideDistortionTripleVerification());
            EngineerCameraTest.notifyTestState(mbWideDistortionPass);
            if (!mbWideDistortionPass) {
                mResultString = "wide distortion failed";
                sTestPass = 0;
            } else {
                sTestPass = 1;
                mResultString = getResources().getString(R.string.pass);
            }
        }
        // The result is shown through runOnUiThread, so doVerification can be called from a worker
        // thread; the posted runnable is built with this activity.
        mActivity.runOnUiThread(new CameraTripleVerification$3(this));
    }

    /**
     * Reads per-camera AE targets from an optional XML file. If the folder is missing it is
     * created and the method returns; if the file is missing it returns. Either way the defaults
     * of 10,000,000 and the AeSpec defaults stay. Only elements inside ITS_MULTI_Param are
     * considered.
     */
    private void initConfigParams() {
        File cfgDir = new File("/sdcard/camera_its_cfg/");
        if (!cfgDir.exists()) {
            Logger.e(TAG, "initConfigParams, cfg folder is not exist, so return");
            // mkdir only prepares the folder for a later run; this run keeps the default targets.
            cfgDir.mkdir();
            return;
        }
        File cfgFile = new File("/sdcard/camera_its_cfg/", "ITS_MULTICALIBRATE_OIS_Param.xml");
        if (!cfgFile.exists()) {
            Logger.e(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }
        try (FileInputStream fis = new FileInputStream(cfgFile)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fis, StandardCharsets.UTF_8.toString());
            String attr = null;
            boolean findStereoState = false;

            for (int type = xmlPullParser.getEventType(); XmlPullParser.END_DOCUMENT != type;
                    type = xmlPullParser.next()) {
                String name = xmlPullParser.getName();
                // getName returns the element name on both START_TAG and END_TAG and null on text,
                // so the flag turns on at the opening ITS_MULTI_Param tag and off again at its
                // closing tag.
                if ("ITS_MULTI_Param".equals(name)) {
                    findStereoState = !findStereoState;
                }
                // Outside ITS_MULTI_Param, and for every event that is not a start tag, nothing is
                // read.
                if (!findStereoState || type != XmlPullParser.START_TAG) {
                    continue;
                }
                // An element carrying a CameraType attribute only switches attr, and its own text
                // is not read. attr then applies to every later element until the next such
                // element.
                if (xmlPullParser.getAttributeValue(null, "CameraType") != null) {
                    attr = xmlPullParser.getAttributeValue(null, "CameraType");
                    Logger.i(TAG, "initConfigParams, attr: " + attr);
                    continue;
                } else if ("exposureTimeNear".equals(name)) {
                    try {
                        // For example, an exposureTimeNear of 12.5 under CameraType R1 sets
                        // mWideTargetExposureTime to 12,500,000. A parse failure is caught here,
                        // so only this element is skipped and parsing goes on.
                        float exposureTime = Float.parseFloat(xmlPullParser.nextText());
                        if (attr == null) {
                            Logger.e(TAG, "initConfigParams, attr is null!");
                        } else if ("R0".equals(attr)) {
                            mMainTargetExposureTime = (long) (exposureTime * 1000 * 1000);
                        } else if ("R1".equals(attr)) {
                            mWideTargetExposureTime = (long) (exposureTime * 1000 * 1000);
                        } else {
                            mTeleTargetExposureTime = (long) (exposureTime * 1000 * 1000);
                        }
                    } catch (Exception e2) {
                        Logger.e(TAG, "initConfigParams, get exposureTime, e: " + e2);
                    }
                } else {
                    int result = 0;
                    if ("dstMax".equals(name)) {
                        // Unlike exposureTimeNear, a non-integer here is not caught inside the
                        // loop: the outer catch ends the whole parse and keeps only the values set
                        // before it.
                        result = Integer.parseInt(xmlPullParser.nextText());
                        if (attr != null) {
                            if ("R0".equals(attr)) {
                                mMainAeSpec.dst_max = result;
                            } else if ("R1".equals(attr))  {
                                mWideAeSpec.dst_max = result;
                            } else {
                                mTeleAeSpec.dst_max = result;
                            }
                        } else {
                            Logger.e(TAG, "initConfigParams, attr is null!");
                        }
                    } else if ("dstMin".equals(name)) {
                        result = Integer.parseInt(xmlPullParser.nextText());
                        if (attr != null) {
                            if ("R0".equals(attr)) {
                                mMainAeSpec.dst_min = result;
                            } else if ("R1".equals(attr))  {
                                mWideAeSpec.dst_min = result;
                            } else {
                                mTeleAeSpec.dst_min = result;
                            }
                        } else {
                            Logger.e(TAG, "initConfigParams, attr is null!");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "initConfigureParams, e: " + e);
        }
        // Logged on every path that reaches the end, including after a parse error, so the log
        // shows the targets actually in force.
        Logger.i(TAG, "initConfigParams, mMainTargetExposureTime: " + mMainTargetExposureTime
                + ", mWideTargetExposureTime: " + mWideTargetExposureTime
                + ", mTeleTargetExposureTime: " + mTeleTargetExposureTime
                + ", main dst max: " + mMainAeSpec.dst_max
                + ", wide dst max: " + mWideAeSpec.dst_max
                + ", tele dst max: " + mTeleAeSpec.dst_max
                + ", main dst min: " + mMainAeSpec.dst_min
                + ", wide dst min: " + mWideAeSpec.dst_min
                + ", tele dst min: " + mTeleAeSpec.dst_min);
    }

    /**
     * Builds the readers for the current mCameraType and hands them to the camera manager;
     * onResume calls it before resume so the manager has them when the camera opens. Mode 2 uses
     * one camera with a YUV capture reader and a RAW preview reader. Every other mode builds main
     * and sub capture and preview readers and attaches them to slots by physical camera id.
     */
    final void initImageReader() {
        if (2 == mCameraType) {
            // wide distortion camera
            int id = Camera2Characteristics.findCameraIdByType(mCameraType);
            mWideDistortionBayerPattern = Camera2Characteristics.getColorFilterArrangement(id, 0);
            List<Size> yuvSizes = Camera2Characteristics.getYuvSizes(id);
            // Takes the last entry of the YUV size list as the capture size; an empty list throws
            // IndexOutOfBoundsException here.
            Size yuvMaxSize = yuvSizes.get(yuvSizes.size() - 1);
            List<Size> RawSizes = Camera2Characteristics.getCustomRawSizes(id);
            // The preview RAW size is the first custom RAW size of the same camera.
            Size rawMaxSize = new Size(RawSizes.get(0).getWidth(), RawSizes.get(0).getHeight());
            // Readers from an earlier call are closed first, so each onResume replaces the
            // previous set.
            if (mWideDistortionImageReader != null) {
                mWideDistortionImageReader.close();
            }
            if (mWideDistortionPreviewImageReader != null) {
                mWideDistortionPreviewImageReader.close();
            }
            mWideDistortionImageReader = ImageReader.newInstance(yuvMaxSize.getWidth(),
                    yuvMaxSize.getHeight(), ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);
            ImageReader previewRawImageReader = ImageReader.newInstance(rawMaxSize.getWidth(),
                    rawMaxSize.getHeight(), ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
            // RAW preview frames for wide distortion arrive on the Wide background thread.
            previewRawImageReader.setOnImageAvailableListener(
                    new CameraTripleVerification$WideDistortionImageReaderCallback(this), mWideBackgroundHandler);
            // The RAW reader is registered as the preview override before the YUV reader is set as
            // the capture reader.
            mEngineerCameraManager.setPreviewOverrideReader(previewRawImageReader);
            mWideDistortionPreviewImageReader = previewRawImageReader;
            mEngineerCameraManager.setImageReader(mWideDistortionImageReader);
            Logger.i(TAG, "initImageReader, cameraId: " + id
                    + ", mWideDistortionBayerPattern: " + mWideDistortionBayerPattern);
        } else {
            String mainId = null;
            String subId = null;
            // Main capture and main preview both use the configured rear size from onCreate.
            Size mediumYuvMaxSize = new Size(mMainPicWidth, mMainPicHeight);
            if (mMainImageReader != null) {
                mMainImageReader.close();
            }
            if (mSubImageReader != null) {
                mSubImageReader.close();
            }
            if (mMainPreviewImageReader != null) {
                mMainPreviewImageReader.close();
            }
            if (mSubPreviewImageReader != null) {
                mSubPreviewImageReader.close();
            }
            mMainImageReader = ImageReader.newInstance(mediumYuvMaxSize.getWidth(),
                    mediumYuvMaxSize.getHeight(),
                    ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);
            // mWidePicWidth and mWidePicHeight come from the second rear size for type 8 and the
            // third for type 11, as updateState set them.
            mSubImageReader = ImageReader.newInstance(mWidePicWidth, mWidePicHeight,
                    ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);

            ImageReader previewRgbImageReader = ImageReader.newInstance(
                    mediumYuvMaxSize.getWidth(), mediumYuvMaxSize.getHeight(),
                    ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
            // Main RAW preview frames arrive on the Rgb background thread.
            previewRgbImageReader.setOnImageAvailableListener(
                    new CameraTripleVerification$MainImageReaderCallback(this), mRgbBackgroundHandler);
            mEngineerCameraManager.setFirstSlotPreviewReader(previewRgbImageReader);
            mMainPreviewImageReader = previewRgbImageReader;

            ImageReader previewSubImageReader = ImageReader.newInstance(
                    mWidePicWidth, mWidePicHeight,
                    ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
            // Sub preview frames arrive on the Tele background thread in both two-camera modes.
            previewSubImageReader.setOnImageAvailableListener(
                    new CameraTripleVerification$SubImageReaderCallback(this), mTeleBackgroundHandler);
            mSubPreviewImageReader = previewSubImageReader;

            // Physical ids behind the logical mCameraId that onCreate selected.
            String cameraIds[] = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
            mainId = Camera2Characteristics.getMainPhysicalId(cameraIds);
            // setSlotReaders takes three id and reader pairs: main, second and third. Type 8 fills
            // the second slot with the sub physical id. Every other type here fills the third
            // slot, using the third physical id or, when there is none, the sub id.
            if (8 == mCameraType) {
                subId = Camera2Characteristics.getSubPhysicalId(cameraIds);
                mEngineerCameraManager.setSecondSlotPreviewReader(previewSubImageReader);
                mEngineerCameraManager.setSlotReaders(mainId, mMainImageReader, subId, mSubImageReader,
                        null, null);
            } else {
                subId = Camera2Characteristics.getThirdPhysicalId(cameraIds);
                if (subId == null) {
                    subId = Camera2Characteristics.getSubPhysicalId(cameraIds);
                }
                mEngineerCameraManager.setThirdSlotPreviewReader(previewSubImageReader);
                mEngineerCameraManager.setSlotReaders(mainId, mMainImageReader, null, null, subId, mSubImageReader);
            }
            // Both ids go through Integer.parseInt, so a null or non-numeric id throws
            // NumberFormatException out of initImageReader and so out of onResume.
            mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(Integer.parseInt(mainId), 0);
            mSubBayerPattern = Camera2Characteristics.getColorFilterArrangement(Integer.parseInt(subId), 0);
            Logger.i(TAG, "initImageReader, mainId: " + mainId + ", subId: " + subId
                    + ", mMainBayerPattern: " + mMainBayerPattern + ", mSubBayerPattern: " + mSubBayerPattern);
        }
    }
    
    /**
     * Builds the camera TextureView and three GL preview views. The main and wide distortion views
     * are full width at 4:3. The sub view is half that size, starts in the bottom-right corner and
     * can be dragged.
     */
    private void initTextureView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview_layout);
        // Height is width times 4/3: a 1080 wide screen gives 1080 by 1440.
        int previewWidth = CameraUtil.getScreenWidth(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                previewWidth, (int) (previewWidth * 1.3333334f));
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        preview.addView(mTextureView);

        mMainGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_main);
        // The main view takes the FrameLayout params built above, which extend MarginLayoutParams;
        // that is what lets the cast a few lines down succeed.
        mMainGlSurfaceView.setLayoutParams(params);
        mMainGlSurfaceView.setEGLContextClientVersion(3);
        mMainRenderer = new YuvRenderer(this);
        mMainGlSurfaceView.setRenderer(mMainRenderer);
        // With RENDERMODE_WHEN_DIRTY a view redraws only when requestRender is called, not
        // continuously.
        mMainGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mSubGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_sub);
        mSubGlSurfaceView.setEGLContextClientVersion(3);
        mSubRenderer = new YuvRenderer(this);
        mSubGlSurfaceView.setRenderer(mSubRenderer);
        mSubGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Read back after setLayoutParams, so mainLayoutParams is the same object as params.
        ViewGroup.MarginLayoutParams mainLayoutParams = (ViewGroup.MarginLayoutParams) mMainGlSurfaceView.getLayoutParams();
        final ViewGroup.MarginLayoutParams subLayoutParams = (ViewGroup.MarginLayoutParams) mSubGlSurfaceView.getLayoutParams();
        // Half of the main size by integer division: 1080 by 1440 becomes 540 by 720.
        subLayoutParams.width = (int) (mainLayoutParams.width / 2);
        subLayoutParams.height = (int) (mainLayoutParams.height / 2);
        // The largest left and top margins that keep the sub view inside the main one; for the
        // example above both margins are also 540 and 720, placing it bottom-right. The touch
        // listener receives them as its limits.
        final int marginRight = mainLayoutParams.width - subLayoutParams.width;
        final int marginBottom = mainLayoutParams.height - subLayoutParams.height;
        subLayoutParams.leftMargin = marginRight;
        subLayoutParams.topMargin = marginBottom;
        mSubGlSurfaceView.setLayoutParams(subLayoutParams);
        // lets the small preview be dragged inside the main preview
        mSubGlSurfaceView.setOnTouchListener(new CameraTripleVerification$4(this, subLayoutParams, marginRight, marginBottom));

        mWideDistortionGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_wideDistortion);
        // Shares the very same params object with the main GL view, so changing one view's size or
        // margins changes the other's.
        mWideDistortionGlSurfaceView.setLayoutParams(params);
        mWideDistortionGlSurfaceView.setEGLContextClientVersion(3);
        mWideDistortionRenderer = new YuvRenderer(this);
        mWideDistortionGlSurfaceView.setRenderer(mWideDistortionRenderer);
        mWideDistortionGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Selects the radio button and operation mode for the current type, looks up the layouts and
     * buttons, and wires their listeners. Types 8 and 11 share one mode value and type 2 uses
     * another; other types leave both untouched. It needs mEngineerCameraManager, and updateState
     * needs the layouts it finds, so onCreate calls it between those two.
     */
    private void initialView() {
        mCameraSelector = (RadioGroup) findViewById(R.id.camera_selector);
        if (8 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mw);
            mEngineerCameraManager.setOperationMode(32804);
        } else if (11 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mt);
            mEngineerCameraManager.setOperationMode(32804);
        } else if (2 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_wdistortion);
            mEngineerCameraManager.setOperationMode(36913);
        }

        // Attached after check(), so the initial selection does not fire it.
        mCameraSelector.setOnCheckedChangeListener(new CameraTripleVerification$5(this));
        mMainWideLayout = (LinearLayout) findViewById(R.id.main_wide_triple_verificate_layout);
        mMainTeleLayout = (LinearLayout) findViewById(R.id.main_tele_triple_verificate_layout);
        mWideDistortionLayout = (LinearLayout) findViewById(R.id.wide_distortion_triple_verificate_layout);
        
        mResultView = (TextView) findViewById(R.id.dual_camera_verification_result);

        mMainWideNearCapture = (Button) findViewById(R.id.main_wide_triple_verificate_near_capture);
        mWideDistortionCapture = (Button) findViewById(R.id.wide_distortion_triple_verificate_capture);
        mMainWideNearCalculation = (Button) findViewById(R.id.main_wide_triple_verificate_calculation);
        mMainTeleFarCapture = (Button) findViewById(R.id.main_tele_triple_verificate_far_capture);
        mMainTeleFarCalculation = (Button) findViewById(R.id.main_tele_triple_verification_calculation);
        mWideDistortionCalculation = (Button) findViewById(R.id.wide_distortion_triple_verificate_calculation);

        mWideDistortionBtn = (RadioButton) findViewById(R.id.open_camera_wdistortion);
        boolean needDistortion = CameraConfig.getBoolean("com.oplus.engineercamera.configure.second.rear.need.distortion");
        if (!needDistortion) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            mWideDistortionBtn.setVisibility(View.INVISIBLE);
        }

        mMainWideNearCapture.setOnClickListener(new CameraTripleVerification$6(this));
        mMainWideNearCalculation.setOnClickListener(new CameraTripleVerification$7(this));
        mMainTeleFarCapture.setOnClickListener(new CameraTripleVerification$8(this));
        mMainTeleFarCalculation.setOnClickListener(new CameraTripleVerification$9(this));
        mWideDistortionCapture.setOnClickListener(new CameraTripleVerification$10(this));
        mWideDistortionCalculation.setOnClickListener(new CameraTripleVerification$11(this));
    }

    /**
     * Listens for seven actions, six mapped to buttons and one to exit. onResume calls it and
     * onPause undoes it, and each call makes a fresh receiver.
     */
    private void registerMmiReceiver() {
        Logger.i(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_WIDE_NEAR_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_WIDE_NEAR_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, filter);
    }

    /**
     * Turns auto exposure off and writes the three exposure times into the vendor key as one array
     * in main, wide, tele order. updatePreview then pushes the changed builder to the running
     * preview. Any exception is caught and logged, leaving the preview as it was.
     */
    final void setAeExposureTime(long mainExposureTime, long wideExposureTime, long teleExposureTime) {
        try {
            if (mCaptureRequestBuilder != null && mSetExposureTimeTag != null) {
                Logger.i(TAG, "setAeExposureTime, mainExposureTime: " + mainExposureTime
                        + ", WideExposureTime: " + wideExposureTime + ", TeleExposureTime: " + teleExposureTime);
                mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                mCaptureRequestBuilder.set(mSetExposureTimeTag, new long[] { mainExposureTime, wideExposureTime, teleExposureTime });
                mEngineerCameraManager.updatePreview();
            } else {
                Logger.e(TAG, "setAeExposureTime null!");
            }
        } catch (Exception e) {
            Logger.e(TAG, "setAeExposureTime, exception: " + e);
        }
    }

    /**
     * Applies the current mCameraType: it resets the DAC state, chooses the sub resolution and
     * calibration folder, loads camera.xml from that folder and shows the matching layout. It uses
     * the layouts found by initialView. onCreate calls it before onResume, where initImageReader
     * reads the sizes set here.
     */
    final void updateState() {
        Logger.i(TAG, "updateState");
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        if (11 == mCameraType) {
            // Type 11 sizes the sub reader from the third rear size and reads calibration from the
            // main+tele folder.
            mWidePicWidth = mThirdRearSize.getWidth();
            mWidePicHeight = mThirdRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
        } else if (8 == mCameraType) {
            mWidePicWidth = mSecondRearSize.getWidth();
            mWidePicHeight = mSecondRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
        } else if (2 == mCameraType) {
            mWideDistortionPicWidth = mSecondRearDistortionSize.getWidth();
            mWideDistortionPicHeight = mSecondRearDistortionSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_W_DISTORTION_PATH;
            // copy the distortion params from persist storage to the sdcard
            CameraUtil.dumpHalFiles(new BackupFileInfo[] {DUMP_FILE_INFO_MODEL});
        } else {
            Logger.i(TAG, "updateState, cameratype error, so return");
        }

        // Reads from the folder chosen above, so it must follow the type switch; for an unknown
        // type it reads from whatever folder was already set.
        readCameraParams();
        if (8 == mCameraType) {
            mMainTeleLayout.setVisibility(View.GONE);
            mMainWideLayout.setVisibility(View.VISIBLE);
        } else if (11 == mCameraType) {
            mMainTeleLayout.setVisibility(View.VISIBLE);
            mMainWideLayout.setVisibility(View.GONE);
        } else if (2 == mCameraType) {
            mMainTeleLayout.setVisibility(View.GONE);
            mMainWideLayout.setVisibility(View.GONE);
            mWideDistortionLayout.setVisibility(View.VISIBLE);
            // Returns before the last line so that in mode 2 the wide distortion layout stays
            // visible; an unknown type also returns without changing any layout.
            return;
        } else {
            return;
        }
        mWideDistortionLayout.setVisibility(View.GONE);
    }

    /**
     * Checks main against tele. It uses mt_main.bmp and mt_tele.bmp, the far AF codes and far OIS
     * readings of main and tele, and align test type 3. The stereo parameter file comes from
     * mSdcardTripleCalibrationPath, so it points at the main+tele folder only when updateState
     * last ran for type 11. Only the native return value is passed on; whatever the call writes
     * into alignPreReport is not read here.
     */
    public int doMainTeleTripleVerification() {
        Logger.i(TAG, "doMainTeleTripleVerification");
        AlignPreInput alignPreInput = new AlignPreInput();
        alignPreInput.szRgb1CamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mt_main.bmp";
        // Appending an empty name passes just the verification folder for inputs this check does
        // not use.
        alignPreInput.szRgb2camFile = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.szTeleCamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mt_tele.bmp";
        alignPreInput.szDepthImgFile = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.szConfigFile = SDCARD_TRIPLE_VERIFICATION_PATH + TRIPLE_VERIFICATION_CONFIGURE;
        alignPreInput.szReportPath = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.phoneID = ExternFunction.getSerialNo();
        alignPreInput.arrchCamStereoParams = "";
        alignPreInput.szCamStereoParamsBinFile = mSdcardTripleCalibrationPath + MT_STEREO_PARAMS_FILE;
        alignPreInput.nTofImgCnt = 0;
        alignPreInput.nRGB1AFCode = mMainCameraFarDacValue;
        alignPreInput.nRGB2AFCode = mWideCameraNearDacValue;
        alignPreInput.nTELEAFCode = mTeleCameraFarDacValue;
        alignPreInput.RGB1OIS_x = mMainCameraFarOisXHallValue;
        alignPreInput.RGB1OIS_y = mMainCameraFarOisYHallValue;
        alignPreInput.teleOIS_x = mTeleCameraFarOisXHallValue;
        alignPreInput.teleOIS_y = mTeleCameraFarOisYHallValue;
        alignPreInput.nAlignTestType = 3;
        AlignPreReport alignPreReport = new AlignPreReport();
        alignPreReport.dDepthAccStd = 0.0;
        alignPreReport.dDepthAccAve = 0.0;
        alignPreReport.dDepthAccMax = 0.0;
        alignPreReport.dVdirectErrStd = 0.0;
        alignPreReport.dVdirectErrAve = 0.0;
        alignPreReport.dVdirectErrMax = 0.0;
        CameraTripleVerificationJNI tripleJni = new CameraTripleVerificationJNI();
        return tripleJni.AlignPrecisionTest(alignPreInput, alignPreReport);
    }

    /**
     * Checks main against wide. It uses mw_main.bmp and mw_wide.bmp, the near AF codes, the main
     * near OIS readings and align test type 1, with the tele OIS set to 0. As with the tele check,
     * the stereo file folder is whichever one updateState chose last.
     */
    public int doMainWideTripleVerification() {
        Logger.i(TAG, "doMainWideTripleVerification");
        AlignPreInput alignPreInput = new AlignPreInput();
        alignPreInput.szRgb1CamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mw_main.bmp";
        alignPreInput.szRgb2camFile = SDCARD_TRIPLE_VERIFICATION_PATH + "mw_wide.bmp";
        alignPreInput.szTeleCamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.szDepthImgFile = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.szConfigFile = SDCARD_TRIPLE_VERIFICATION_PATH + TRIPLE_VERIFICATION_CONFIGURE;
        alignPreInput.szReportPath = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.phoneID = ExternFunction.getSerialNo();
        alignPreInput.arrchCamStereoParams = "";
        alignPreInput.szCamStereoParamsBinFile = mSdcardTripleCalibrationPath + MW_STEREO_PARAMS_FILE;
        alignPreInput.nTofImgCnt = 0;
        alignPreInput.nRGB1AFCode = mMainCameraNearDacValue;
        alignPreInput.nRGB2AFCode = mWideCameraNearDacValue;
        alignPreInput.nTELEAFCode = mTeleCameraNearDacValue;
        alignPreInput.RGB1OIS_x = mMainCameraNearOisXHallValue;
        alignPreInput.RGB1OIS_y = mMainCameraNearOisYHallValue;
        alignPreInput.teleOIS_x = 0;
        alignPreInput.teleOIS_y = 0;
        alignPreInput.nAlignTestType = 1;
        AlignPreReport alignPreReport = new AlignPreReport();
        alignPreReport.dDepthAccStd = 0.0;
        alignPreReport.dDepthAccAve = 0.0;
        alignPreReport.dDepthAccMax = 0.0;
        alignPreReport.dVdirectErrStd = 0.0;
        alignPreReport.dVdirectErrAve = 0.0;
        alignPreReport.dVdirectErrMax = 0.0;
        CameraTripleVerificationJNI tripleJni = new CameraTripleVerificationJNI();
        return tripleJni.AlignPrecisionTest(alignPreInput, alignPreReport);
    }

    /**
     * Checks the wide camera's distortion from wide_distortion.bmp alone, with align test type 4.
     * The parameters come from the distortion file in the current calibration folder, which is the
     * wide distortion folder when mCameraType is 2. Main near AF and OIS values are passed along
     * as in the main+wide check.
     */
    public int doWideDistortionTripleVerification() {
        Logger.i(TAG, "doWideDistortionTripleVerification");
        AlignPreInput alignPreInput = new AlignPreInput();
        alignPreInput.szRgb1CamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.szRgb2camFile = SDCARD_TRIPLE_VERIFICATION_PATH + "wide_distortion.bmp";
        alignPreInput.szTeleCamFile = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.szDepthImgFile = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.szConfigFile = SDCARD_TRIPLE_VERIFICATION_PATH + TRIPLE_VERIFICATION_CONFIGURE;
        alignPreInput.szReportPath = SDCARD_TRIPLE_VERIFICATION_PATH + "";
        alignPreInput.phoneID = ExternFunction.getSerialNo();
        alignPreInput.arrchCamStereoParams = "";
        alignPreInput.szCamStereoParamsBinFile = mSdcardTripleCalibrationPath + DISTORTION_PARAMS_FILE;
        alignPreInput.nTofImgCnt = 0;
        alignPreInput.nRGB1AFCode = mMainCameraNearDacValue;
        alignPreInput.nRGB2AFCode = mWideCameraNearDacValue;
        alignPreInput.nTELEAFCode = mTeleCameraNearDacValue;
        alignPreInput.RGB1OIS_x = mMainCameraNearOisXHallValue;
        alignPreInput.RGB1OIS_y = mMainCameraNearOisYHallValue;
        alignPreInput.teleOIS_x = 0;
        alignPreInput.teleOIS_y = 0;
        alignPreInput.nAlignTestType = WIDE_DISTORTION_VERIFICATION_ALIGN_TEST_TYPE;
        AlignPreReport alignPreReport = new AlignPreReport();
        alignPreReport.dDepthAccStd = 0.0;
        alignPreReport.dDepthAccAve = 0.0;
        alignPreReport.dDepthAccMax = 0.0;
        alignPreReport.dVdirectErrStd = 0.0;
        alignPreReport.dVdirectErrAve = 0.0;
        alignPreReport.dVdirectErrMax = 0.0;
        CameraTripleVerificationJNI tripleJni = new CameraTripleVerificationJNI();
        return tripleJni.AlignPrecisionTest(alignPreInput, alignPreReport);
    }

    /**
     * Set-up order matters. The handler threads start before initImageReader needs their handlers,
     * and createFile runs before any file is read. initTextureView runs before the manager, which
     * takes mTextureView. initialView needs the manager, and updateState needs initialView's
     * layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_new_triple_verification);
        startBackgroundThread();
        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();
        mActivity = this;
        createFile();

        mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mSecondRearDistortionSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.distortion.size");
        mThirdRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");
        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();

        Intent intent = getIntent();
        // A missing extra selects 8, the main+wide mode.
        mCameraType = intent.getIntExtra("camera_type", 8);
        initTextureView();
        mEngineerCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mEngineerCameraManager.setCameraEventListener(mOnCameraStateListener);
        // With physical-id support, every mode but 2 opens the logical camera found for type 12
        // and reaches the individual sensors through the physical ids in initImageReader; mode 2
        // opens its own camera in both branches.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")) {
            if (2 == mCameraType) {
                mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
            } else {
                mCameraId = Camera2Characteristics.findCameraIdByType(12);
            }
        } else {
            mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
        }
        initialView();
        updateState();
        initConfigParams();
        // Parsed last, after the screen and camera state are ready.
        EngineerCameraTest.parseTestIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        // quitSafely lets messages already queued run before each looper stops, while the handler
        // fields are cleared at once.
        stopBackgroundThread();
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.release();
            mEngineerCameraManager = null;
        }
        if (mMainImageReader != null) {
            mMainImageReader.close();
            mMainImageReader = null;
        }
        if (mSubImageReader != null) {
            mSubImageReader.close();
            mSubImageReader = null;
        }
        if (mWideDistortionImageReader != null) {
            mWideDistortionImageReader.close();
            mWideDistortionImageReader = null;
        }
        if (mWideDistortionImageReader != null) {
            mWideDistortionImageReader.close();
            mWideDistortionImageReader = null;
        }
        if (mMainPreviewImageReader != null) {
            mMainPreviewImageReader.close();
            mMainPreviewImageReader = null;
        }
        if (mSubPreviewImageReader != null) {
            mSubPreviewImageReader.close();
            mSubPreviewImageReader = null;
        }
        if (mWideDistortionPreviewImageReader != null) {
            mWideDistortionPreviewImageReader.close();
            mWideDistortionPreviewImageReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.i(TAG, "onPause");
        super.onPause();
        // Unregistering first means a late broadcast can no longer click buttons while the camera
        // pauses.
        unregisterMmiRegister();
        mInitializedDacState = DAC_STATUS_UNASSIGNED;

        if (mEngineerCameraManager != null) {
            // The manager is paused, not released; onResume resumes it after fresh readers are
            // built.
            mEngineerCameraManager.pause();
        }

        if (mMainGlSurfaceView != null) {
            mMainGlSurfaceView.onPause();
        }
        if (mSubGlSurfaceView != null) {
            mSubGlSurfaceView.onPause();
        }
        if (mWideDistortionGlSurfaceView != null) {
            mWideDistortionGlSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();
        // Registered on each resume so broadcasts are served only while the screen is in front.
        registerMmiReceiver();
        if (mEngineerCameraManager != null) {
            // Readers are rebuilt for the current mCameraType, and the camera id set, before
            // resume is called.
            initImageReader();
            mEngineerCameraManager.setCameraId(String.valueOf(mCameraId));
            mEngineerCameraManager.resume();
        }

        if (mMainGlSurfaceView != null) {
            mMainGlSurfaceView.onResume();
        }
        if (mSubGlSurfaceView != null) {
            mSubGlSurfaceView.onResume();
        }
        if (mWideDistortionGlSurfaceView != null) {
            mWideDistortionGlSurfaceView.onResume();
        }
    }

    /**
     * Loads AF DAC codes and OIS hall values from camera.xml in the current calibration folder.
     * Each Camera element's id attribute decides which field its AfDac, OisX and OisY children
     * fill. For example, a Camera with id "5_0" holding an AfDac of 312 sets
     * mMainCameraFarDacValue to 312. A missing file or bad number is caught and logged, and fields
     * keep the values they had.
     */
    public void readCameraParams() {
        Logger.i(TAG, "readCameraParams");
        File file = new File(mSdcardTripleCalibrationPath, "camera.xml");
        try (FileInputStream fis = new FileInputStream(file)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fis, StandardCharsets.UTF_8.toString());
            int eventType = xmlPullParser.getEventType();
            String objectName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                // Start tags other than the Cameras root are examined; all other events are
                // skipped.
                if (eventType == XmlPullParser.START_TAG && !"Cameras".equals(nodeName)) {
                    if ("Camera".equals(nodeName)) {
                        // objectName stays set for all following elements until the next Camera
                        // element.
                        objectName = xmlPullParser.getAttributeValue(null, "id");
                    } else {
                        if ("AfDac".equals(nodeName)) {
                            // Both id "2" and id "4_2" write mWideCameraNearDacValue, so whichever
                            // appears later in the file wins.
                            if ("2".equals(objectName)) {
                                mWideCameraNearDacValue = Integer.parseInt(xmlPullParser.nextText());
                            } else {
                                if ("5_0".equals(objectName)) {
                                    mMainCameraFarDacValue = Integer.parseInt(xmlPullParser.nextText());
                                } else if ("5_3".equals(objectName)) {
                                    mTeleCameraFarDacValue = Integer.parseInt(xmlPullParser.nextText());
                                } else {
                                    if ("4_0".equals(objectName)) {
                                        mMainCameraNearDacValue = Integer.parseInt(xmlPullParser.nextText());
                                    } else if ("4_2".equals(objectName)) {
                                        mWideCameraNearDacValue = Integer.parseInt(xmlPullParser.nextText());
                                    }
                                }
                            }
                        } else {
                            if ("OisX".equals(nodeName)) {
                                // OisX under id "2" is ignored, and so is OisX under any id
                                // without a branch, such as "4_2".
                                if (!"2".equals(objectName)) {
                                    if ("5_0".equals(objectName)) {
                                        mMainCameraFarOisXHallValue = Integer.parseInt(xmlPullParser.nextText());
                                    } else if ("5_3".equals(objectName)) {
                                        mTeleCameraFarOisXHallValue = Integer.parseInt(xmlPullParser.nextText());
                                    } else if ("4_0".equals(objectName)) {
                                        mMainCameraNearOisXHallValue = Integer.parseInt(xmlPullParser.nextText());
                                    }
                                }
                            } else if ("OisY".equals(nodeName)) {
                                if (!"2".equals(objectName)) {
                                    if ("5_0".equals(objectName)) {
                                        mMainCameraFarOisYHallValue = Integer.parseInt(xmlPullParser.nextText());
                                    } else if ("5_3".equals(objectName)) {
                                        mTeleCameraFarOisYHallValue = Integer.parseInt(xmlPullParser.nextText());
                                    } else if ("4_0".equals(objectName)) {
                                        mMainCameraNearOisYHallValue = Integer.parseInt(xmlPullParser.nextText());
                                    }
                                }
                            }
                        }
                    }
                }
                // After nextText the parser is on the element's end tag, so next moves on to the
                // following event.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            Logger.w(TAG, "readCameraParams", e);
        }
    }

    /**
     * Starts three looper threads for the reader callbacks. The Rgb and Tele handlers are Handler
     * subclasses built with this activity, while the Wide one is a plain Handler. onCreate calls
     * it before onResume hands these handlers to the readers.
     */
    public void startBackgroundThread() {
        Logger.i(TAG, "startBackgroundThread");
        mRgbBackgroundThread = new HandlerThread("CameraRgbBackground");
        mRgbBackgroundThread.start();
        mRgbBackgroundHandler = new CameraTripleVerification$1(this, mRgbBackgroundThread.getLooper());
        mWideBackgroundThread = new HandlerThread("CameraWideBackground");
        mWideBackgroundThread.start();
        mWideBackgroundHandler = new Handler(mWideBackgroundThread.getLooper());
        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new CameraTripleVerification$2(this, mTeleBackgroundThread.getLooper());
    }

    /**
     * Stops each thread and clears its thread and handler fields; the null checks let it run again
     * without effect.
     */
    public void stopBackgroundThread() {
        if (mRgbBackgroundThread != null) {
            Logger.i(TAG, "stopRgbBackgroundThread");
            mRgbBackgroundThread.quitSafely();
            mRgbBackgroundThread = null;
            mRgbBackgroundHandler = null;
        }
        if (mWideBackgroundThread != null) {
            Logger.i(TAG, "stopWideBackgroundThread");
            mWideBackgroundThread.quitSafely();
            mWideBackgroundThread = null;
            mWideBackgroundHandler = null;
        }
        if (mTeleBackgroundThread != null) {
            Logger.i(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }

    /**
     * The null check and reset keep a second call from reaching unregisterReceiver again, which
     * would throw IllegalArgumentException for a receiver no longer registered.
     */
    public void unregisterMmiRegister() {
        Logger.i(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Lets broadcasts drive the test screen by clicking the same buttons a user would tap.
     */
    static class MMIReceiver extends BroadcastReceiver {
        /**
         * Reference to the activity whose buttons are clicked; the class is static, so this field
         * is its only link to the activity.
         */
        final CameraTripleVerification verification;

        MMIReceiver(CameraTripleVerification verification) {
            this.verification = verification;
        }

        /**
         * Registered without a handler, so onReceive runs on the main thread, where performClick
         * and finish may be called.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action matches no branch and is ignored.
            String action = intent.getAction();
            Logger.debug("CameraTripleVerification", "onReceive, action: " + action);
            // The chain below pairs each action with a button. The action names do not always
            // match the button names: both TELE_NEAR actions reach the wide-near buttons.
            Button button;
            if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CAPTURE".equals(action)) {
                button = this.verification.mMainTeleFarCapture;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_FAR_CALCULATION".equals(action)) {
                button = this.verification.mMainTeleFarCalculation;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CAPTURE".equals(action)) {
                button = this.verification.mMainWideNearCapture;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_TELE_NEAR_CALCULATION".equals(action)) {
                button = this.verification.mMainWideNearCalculation;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_MAIN_WIDE_NEAR_CAPTURE".equals(action)) {
                button = this.verification.mWideDistortionCapture;
            } else if ("com.oplus.engineercamera.action.TRIPLE_VERIFICATION_WIDE_NEAR_CALCULATION".equals(action)) {
                button = this.verification.mWideDistortionCalculation;
            } else {
                // Unknown actions are ignored. EXIT finishes the activity. Neither one clicks a
                // button.
                if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                    this.verification.finish();
                }

                return;
            }

            // The click runs the button's own listener, so a broadcast and a tap take the same
            // path.
            button.performClick();
        }
    }
}
