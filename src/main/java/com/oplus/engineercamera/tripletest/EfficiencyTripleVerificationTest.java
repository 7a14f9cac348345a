/*
 * Runs a verification test of a three-camera rig (main, wide and tele) as an Activity. Each camera
 * streams RAW_SENSOR frames into its own ImageReader, served by its own background thread. There
 * each frame is converted to rotated YUV, optionally drawn on a GLSurfaceView, and fed to an AE
 * averaging routine until that camera's exposure converges. Once AE has finished, a pending
 * shutter flag makes the next frame be saved as .raw and .bmp under the verification folder. The
 * verification methods pass those bitmaps, the calibration stereo-params file and the DAC/OIS
 * values read from camera.xml to the native AlignPrecisionTest. onCreate chooses near or extension
 * mode from the intent action, which switches folders, the stereo-params file, the operation mode
 * and the exposure tag read from the config file.
 */
package com.oplus.engineercamera.tripletest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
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
import android.os.Message;
import android.util.Size;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineercamera.R;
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
import app.config.CameraConfig;
import app.gl.YuvRenderer;
import app.util2.CameraUtil;

import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EfficiencyTripleVerificationTest extends Activity{
    private static final String TAG = "EfficiencyTripleVerificationTest";
    /**
     * Static result visible outside the instance: -1 until showVerificationResult runs, then 1
     * when both pair checks passed and 0 otherwise.
     */
    public static int sTestPass = -1;

    private static final int IMAGE_PROCESSING_BITS = 10;
    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;

    private static final String TRIPLE_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    private static final String WIDE_DUMP = "verification/wide_dump/";
    private static final String TELE_DUMP = "verification/tele_dump/";
    private static final String MAIN_DUMP = "verification/main_dump/";
    /**
     * Passed as nAlignTestType for the main-tele check in normal mode;
     * doMainWideTripleVerification uses the literal 1 instead.
     */
    private static final int VERIFICATION_TYPE_MAIN_TELE = 3;
    /**
     * Default sdcard folders; onCreate swaps all three, plus the tele stereo-params file name, for
     * the _extention variants when the extension action started the activity.
     */
    private static final String SDCARD_TRIPLE_VERIFICATION_PATH = "/sdcard/triple_verification/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    private static final String SDCARD_TRIPLE_VERIFICATION_PATH_EXTENTION = "/sdcard/triple_verification_extention/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION = "/sdcard/triple_calibration_mw_extention/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION = "/sdcard/triple_calibration_mt_extention/";
    /**
     * nAlignTestType used for the main-tele check when mbMtExtentionVerification is true.
     */
    private static final int VERIFICATION_TYPE_MAIN_TELE_EXTENTION = 2;
    private static final String MT_STEREO_PARAMS_FILE_EXTENTION = "mtStereoParams_far.bin";

    /**
     * Takes one of the DAC_STATUS_* values (-1, 0, 1); onPause puts it back to
     * DAC_STATUS_UNASSIGNED.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    /**
     * AF DAC and OIS hall values stay 0 unless readCameraParams finds them in camera.xml; they are
     * copied into AlignPreInput by both verification methods.
     */
    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;
    private int mMainCameraOisXHallValue = 0;
    private int mMainCameraOisYHallValue = 0;
    private int mTeleCameraOisXHallValue = 0;
    private int mTeleCameraOisYHallValue = 0;
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mWidePicWidth = 0;
    int mWidePicHeight = 0;
    int mTelePicWidth = 0;
    int mTelePicHeight = 0;
    int mCameraId = 0;
    /**
     * Bayer pattern codes handed unchanged to raw2yuv, raw2bmp and getAverageG for the matching
     * camera.
     */
    int mMainBayerPattern = 0;
    int mWideBayerPattern = 0;
    int mTeleBayerPattern = 0;
    /**
     * Both pass flags must be true for showVerificationResult to report a pass; onPause clears
     * them so each resume starts a fresh verification.
     */
    boolean mbMainTeleFarPass = false;
    boolean mbMainWideNearPass = false;
    boolean mWideHasCalculated = false;
    boolean mTeleHasCalculated = false;
    /**
     * Set in onCreate from the intent action; it selects extension folders and files, operation
     * mode 36873 and the exposureTimeFar config tag.
     */
    boolean mbMtExtentionVerification = false;
    /**
     * When true the tele callback converts and draws every frame; when false it converts only the
     * frames AE still needs.
     */
    boolean mbDisplayWideAndTele = false;

    /**
     * maxImages for every reader; the callbacks close each Image right after copying its plane, so
     * acquireNextImage never meets the limit.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    private Size mRearSize = null;
    private Size mSecondRearSize = null;
    private Size mThirdRearSize = null;

    Button mCalculationButton = null;
    Button mCaptureButton = null;
    /**
     * Passed to every raw2bmp call as its error-message argument.
     */
    String errMsg = "";
    String mResultString = null;
    /**
     * Folder paths start at the normal-mode values and are only reassigned in onCreate, before
     * initFile and readCameraParams use them.
     */
    String mSdcardTripleVerificationPath = SDCARD_TRIPLE_VERIFICATION_PATH;
    String mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
    String mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
    private String mMtStereoParamsFile = MT_STEREO_PARAMS_FILE;
    private static final int MSG_CALCULATION = 0;
    private static final int MSG_WIDE_RESULT = 1;
    private static final int MSG_TELE_RESULT = 2;

    private HandlerThread mMainBackgroundThread = null;
    Handler mMainBackgroundHandler = null;
    private HandlerThread mWideBackgroundThread = null;
    Handler mWideBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    Handler mTeleBackgroundHandler = null;
    private ImageReader mMainImageReader = null;
    private ImageReader mWideImageReader = null;
    private ImageReader mTeleImageReader = null;
    private ImageReader mMainRawReader = null;
    private ImageReader mWideRawReader = null;
    private ImageReader mTeleRawReader = null;
    private TextureView mTextureView = null;
    EngineerCameraManager mCameraManager = null;
    TextView mResultView = null;
    private Switch mDisplayWideAndTeleSwitch = null;

    private MMIReceiver mMmiReceiver = null;
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureRequest.Key mSetExposureTimeTag = null;
    /**
     * mSetExposureTimeTag carries a long[] of three exposure times (main, wide, tele) in
     * setAeExposureTime; it stays null until assigned, and setAeExposureTime then only logs.
     */
    CaptureResult.Key mGetExposureTimeTag = null;
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;

    GLSurfaceView mMainGlSurfaceView = null;
    YuvRenderer mMainRenderer = null;
    GLSurfaceView mWideGlSurfaceView = null;
    YuvRenderer mWideRenderer = null;
    GLSurfaceView mTeleGlSurfaceView = null;
    YuvRenderer mTeleRenderer = null;

    /**
     * Exposure times are in nanoseconds; the 10000000 defaults (10 ms) apply until
     * initConfigParams or the AE loop replaces them.
     */
    long mFrameNumber = 0;
    long mPreviewFrameTimeStamp = 0;
    long mMainTargetDeltaTime = 0;
    long mMainPreviewExposureTime = 0;
    long mMainTargetExposureTime = 10000000;
    long mWideTargetDeltaTime = 0;
    long mWidePreviewExposureTime = 0;
    long mWideTargetExposureTime = 10000000;
    long mTeleTargetDeltaTime = 0;
    long mTelePreviewExposureTime = 0;
    long mTeleTargetExposureTime = 10000000;
    float mMainTargetExposureRatio = 1;
    float mWideTargetExposureRatio = 1;
    float mTeleTargetExposureRatio = 1;
    /**
     * DAC_STATUS_* constants mark the stages of mInitializedDacState: unassigned, assigning,
     * assigned.
     */
    private static final int GET_AE_EXPOSURE_TIME_SIZE = 3;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    /**
     * One-shot shutter requests; a callback clears its flag before saving, so one request yields
     * at most one saved frame, and only after that camera's AE has finished.
     */
    boolean mbMainShutterButtonClicked = false;
    boolean mbWideShutterButtonClicked = false;
    boolean mbTeleShutterButtonClicked = false;
    /**
     * Per-camera dump paths handed to CameraUtil.dumpPreview and AeAverageGJNI.getAverageG during
     * AE convergence.
     */
    String mMainYuvPath = "";
    String mWideYuvPath = "";
    String mTeleYuvPath = "";
    /**
     * AeResult objects are filled by getAverageG; their isFinish flag decides whether a frame goes
     * to AE or to capture. AeSpec dst_min and dst_max come from the config file.
     */
    AeResult mMainAeResult = new AeResult();
    AeSpec mMainAeSpec = new AeSpec();
    AeResult mWideAeResult = new AeResult();
    AeSpec mWideAeSpec = new AeSpec();
    AeResult mTeleAeResult = new AeResult();
    AeSpec mTeleAeSpec = new AeSpec();

    /**
     * Reads per-camera target exposure times and AE dst bounds from
     * ITS_MULTICALIBRATE_OIS_Param.xml. Any value missing from the file keeps its field default,
     * for example 10000000 ns exposure.
     */
    private void initConfigParams() {
        File directoryFile = new File("/sdcard/camera_its_cfg/");
        // A missing config folder is created (mkdir creates only the last level) and the method
        // returns, so the defaults stay in force for this run.
        if (!directoryFile.exists()) {
            Logger.error(TAG, "initConfigParams, cfg folder is not exist, so return");
            directoryFile.mkdir();
            return;
        }
        String filePath = "/sdcard/camera_its_cfg/";
        File configFile = new File(filePath, "ITS_MULTICALIBRATE_OIS_Param.xml");
        if (!configFile.exists()) {
            Logger.error(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }
        try (FileInputStream fileInputStream = new FileInputStream(configFile)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fileInputStream, StandardCharsets.UTF_8.toString());
            String cameraType = null;
            // Normal mode reads exposureTimeNear; extension mode reads exposureTimeFar from the
            // same blocks.
            String exposureTimeTag = "exposureTimeNear";
            if (mbMtExtentionVerification) {
                exposureTimeTag = "exposureTimeFar";
            }
            boolean bMultiParamConfig = false;
            // Walks every pull-parser event; getName is null on text events, and the null-safe
            // equals calls below rely on that.
            for (int event = xmlPullParser.getEventType(); XmlPullParser.END_DOCUMENT !=
                    event; event = xmlPullParser.next()) {
                String tagName = xmlPullParser.getName();
                if ("ITS_MULTI_Param".equals(tagName)) {
                    // Flips on both the START_TAG and END_TAG of ITS_MULTI_Param, so parameters
                    // are taken only between those two tags.
                    bMultiParamConfig = !bMultiParamConfig;
                }
                if (bMultiParamConfig && event == XmlPullParser.START_TAG) {
                    // Any start tag that carries a CameraType attribute becomes the current camera
                    // for the value tags that follow; the continue skips value matching for that
                    // tag itself.
                    if (xmlPullParser.getAttributeValue(null, "CameraType") != null) {
                        cameraType = xmlPullParser.getAttributeValue(null, "CameraType");
                        Logger.info(TAG, "initConfigParams, attr: " + cameraType);
                        continue;
                    }
                    if (tagName.equals(exposureTimeTag)) {
                        try {
                            // Exposure is given in milliseconds and multiplied by 1E6 to get
                            // nanoseconds, e.g. 12.5 -> 12500000.
                            float exposureTime = Float.parseFloat(xmlPullParser.nextText());
                            if (cameraType == null) {
                                Logger.error(TAG, "initConfigParams, attr is null!");
                            } else if ("R0".equals(cameraType)) {
                                mMainTargetExposureTime = (long) (exposureTime * 1E6F);
                            } else if ("R1".equals(cameraType)) {
                                mWideTargetExposureTime = (long) (exposureTime * 1E6F);
                            } else {
                                mTeleTargetExposureTime = (long) (exposureTime * 1E6F);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "initConfigParams, get exposureTime, e: " + e);
                        }
                    } else if (tagName.equals("dstMax")) {
                        // No inner try here: a NumberFormatException in dstMax or dstMin reaches
                        // the outer catch, parsing stops, and only the values already read are
                        // kept.
                        int dstMax = Integer.parseInt(xmlPullParser.nextText());
                        if (cameraType != null) {
                            // Same camera mapping as the exposure branch: R0 main, R1 wide, any
                            // other type tele.
                            AeSpec aeSpec = "R0".equals(cameraType) ? mMainAeSpec :
                                    "R1".equals(cameraType) ? mWideAeSpec : mTeleAeSpec;
                            aeSpec.dst_max = dstMax;
                        } else {
                            Logger.error(TAG, "initConfigParams, attr is null!");
                        }
                    } else if (tagName.equals("dstMin")) {
                        int dstMin = Integer.parseInt(xmlPullParser.nextText());
                        if (cameraType != null) {
                            AeSpec aeSpec = "R0".equals(cameraType) ? mMainAeSpec :
                                    "R1".equals(cameraType) ? mWideAeSpec : mTeleAeSpec;
                            aeSpec.dst_min = dstMin;
                        } else {
                            Logger.error(TAG, "initConfigParams, attr is null!");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "initConfigureParams, e: " + e);
        }
        Logger.info(TAG, "initConfigParams, mMainTargetExposureTime: " + mMainTargetExposureTime
                + ", mWideTargetExposureTime: "
                + mWideTargetExposureTime + ", mTeleTargetExposureTime: " + mTeleTargetExposureTime
                + ", main dst max: " + mMainAeSpec
                .dst_max + ", wide dst max: " + mWideAeSpec.dst_max + ", tele dst max: "
                + mTeleAeSpec.dst_max
                + ", main dst min: " + mMainAeSpec
                .dst_min + ", wide dst min: " + mWideAeSpec.dst_min + ", tele dst min: "
                + mTeleAeSpec.dst_min);
    }

    /**
     * Creates the verification and calibration folders with their dump subfolders. It also seeds
     * AlignPreConfig.xml from the app assets, using the mode-dependent paths set in onCreate.
     */
    private void initFile() {
        File directoryFile = new File(mSdcardTripleVerificationPath);
        if (!directoryFile.exists() || directoryFile.isFile()) {
            directoryFile.mkdirs();
        }
        directoryFile = new File(mSdcardTripleVerificationPath + TRIPLE_VERIFICATION_CONFIGURE);
        // The asset is copied only when the file is absent, so an edited config on the sdcard
        // survives later runs.
        if (!directoryFile.exists()) {
            CameraUtil.copyAssetToFile(
                    this, "triple_camera_verification_param", TRIPLE_VERIFICATION_CONFIGURE,
                    mSdcardTripleVerificationPath);
        }

        directoryFile = new File(mSdcardTripleCalibrationMwPath);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        directoryFile = new File(mSdcardTripleCalibrationMtPath);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        directoryFile = new File(mSdcardTripleCalibrationMwPath + MAIN_DUMP);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        directoryFile = new File(mSdcardTripleCalibrationMwPath + WIDE_DUMP);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        directoryFile = new File(mSdcardTripleCalibrationMtPath + TELE_DUMP);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
    }

    /**
     * Builds the readers for the session; it must run after startBackgroundThread, because the
     * listeners are bound to the per-camera handlers, and before resume.
     */
    private void initImageReader() {
        Logger.info(TAG, "initImageReader, " + "triple imageReader");
        // Raw readers from a previous resume are closed before new ones replace them.
        closeImageReaders();
        // RAW_SENSOR preview readers, one per slot. Each one's listener runs on that camera's own
        // HandlerThread, so conversion work for one camera does not queue behind another.
        ImageReader mainImageReader =
                ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.RAW_SENSOR,
                MAX_IMAGE_COUNT);
        mainImageReader.setOnImageAvailableListener(new MainImageReaderCallback(this),
                mMainBackgroundHandler);
        mCameraManager.setFirstSlotPreviewReader(mainImageReader);
        mMainRawReader = mainImageReader;

        ImageReader wideImageReader =
                ImageReader.newInstance(mWidePicWidth, mWidePicHeight, ImageFormat.RAW_SENSOR,
                MAX_IMAGE_COUNT);
        wideImageReader.setOnImageAvailableListener(new EfficiencyTripleVerificationTest$WideImageReaderCallback(this),
                mWideBackgroundHandler);
        mCameraManager.setSecondSlotPreviewReader(wideImageReader);
        mWideRawReader = wideImageReader;

        ImageReader teleImageReader =
                ImageReader.newInstance(mTelePicWidth, mTelePicHeight, ImageFormat.RAW_SENSOR,
                MAX_IMAGE_COUNT);
        teleImageReader.setOnImageAvailableListener(new TeleImageReaderCallback(this),
                mTeleBackgroundHandler);
        mCameraManager.setThirdSlotPreviewReader(teleImageReader);
        mTeleRawReader = teleImageReader;

        // YUV readers at the same sizes are registered against the physical camera ids resolved
        // below.
        mMainImageReader =
                ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.YUV_420_888,
                MAX_IMAGE_COUNT);
        mWideImageReader =
                ImageReader.newInstance(mWidePicWidth, mWidePicHeight, ImageFormat.YUV_420_888,
                MAX_IMAGE_COUNT);
        mTeleImageReader =
                ImageReader.newInstance(mTelePicWidth, mTelePicHeight, ImageFormat.YUV_420_888,
                MAX_IMAGE_COUNT);
        // Physical ids are derived from the logical multi-camera id chosen in onCreate; they are
        // taken as main, sub and third, in the same order as the main, wide and tele readers.
        String[] physicalCameraIds =
                Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        String mainPhysicalCameraId = Camera2Characteristics.getMainPhysicalId(physicalCameraIds);
        String subPhysicalCameraId = Camera2Characteristics.getSubPhysicalId(physicalCameraIds);
        String thirdPhysicalCameraId = Camera2Characteristics.getThirdPhysicalId(physicalCameraIds);
        mCameraManager.setSlotReaders(
                mainPhysicalCameraId, mMainImageReader, subPhysicalCameraId,
                mWideImageReader, thirdPhysicalCameraId, mTeleImageReader);
    }

    /**
     * Closes and clears only the three raw readers; the YUV readers are closed in onDestroy.
     */
    private void closeImageReaders() {
        ImageReader[] readers = {mMainRawReader, mWideRawReader, mTeleRawReader};
        for (ImageReader reader : readers) {
            if (reader != null) {
                reader.close();
            }
        }
        mMainRawReader = null;
        mWideRawReader = null;
        mTeleRawReader = null;
    }

    /**
     * Builds the preview layout: the camera TextureView, a full-width 4:3 main GL view, and
     * half-size wide and tele GL views stacked in its lower-right quarter.
     */
    private void initialView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        int widthPixel = CameraUtil.getScreenWidth(this);
        // The height is 4/3 of the screen width, e.g. width 1080 -> height 1440.
        int heightPixel = (int) (widthPixel * (4.0F / 3));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPixel, heightPixel);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        params.topMargin = topMargin;

        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(mTextureView);

        mMainGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_main);
        // The main view's layout params must be set before they are read below, since the wide and
        // tele sizes are derived from them.
        mMainGlSurfaceView.setLayoutParams(params);
        mMainGlSurfaceView.setEGLContextClientVersion(3);
        mMainRenderer = new YuvRenderer(this);
        mMainGlSurfaceView.setRenderer(mMainRenderer);
        // RENDERMODE_WHEN_DIRTY makes the GL views redraw only on request, not continuously.
        mMainGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mWideGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_wide);
        mWideGlSurfaceView.setEGLContextClientVersion(3);
        mWideRenderer = new YuvRenderer(this);
        mWideGlSurfaceView.setRenderer(mWideRenderer);
        mWideGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        ViewGroup.MarginLayoutParams mainViewLayoutParams = (ViewGroup.MarginLayoutParams)
                mMainGlSurfaceView.getLayoutParams();
        ViewGroup.MarginLayoutParams wideViewLayoutParams = (ViewGroup.MarginLayoutParams)
                mWideGlSurfaceView.getLayoutParams();
        // With a 1080x1440 main view, the wide view is 540x720 with left and top margins of 540
        // and 720, which places it in the bottom-right corner.
        wideViewLayoutParams.width = mainViewLayoutParams.width / 2;
        wideViewLayoutParams.height = mainViewLayoutParams.height / 2;
        int margin_right = mainViewLayoutParams.width - wideViewLayoutParams.width;
        int margin_bottom = mainViewLayoutParams.height - wideViewLayoutParams.height;
        wideViewLayoutParams.leftMargin = margin_right;
        wideViewLayoutParams.topMargin = margin_bottom;
        mWideGlSurfaceView.setLayoutParams(wideViewLayoutParams);
        // The touch listener receives the layout params and the corner margins computed here.
        mWideGlSurfaceView.setOnTouchListener(new EfficiencyTripleVerificationTest$5(this, wideViewLayoutParams, margin_right, margin_bottom));

        mTeleGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_tele);
        mTeleGlSurfaceView.setEGLContextClientVersion(3);
        mTeleRenderer = new YuvRenderer(this);
        mTeleGlSurfaceView.setRenderer(mTeleRenderer);
        mTeleGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        ViewGroup.MarginLayoutParams teleViewLayoutParams = (ViewGroup.MarginLayoutParams)
                mTeleGlSurfaceView.getLayoutParams();
        // The tele view uses exactly the same size and margins as the wide view, so both occupy
        // the same corner.
        teleViewLayoutParams.width = mainViewLayoutParams.width / 2;
        teleViewLayoutParams.height = mainViewLayoutParams.height / 2;
        int teleMarginRight = mainViewLayoutParams.width - teleViewLayoutParams.width;
        int teleMarginBottom = mainViewLayoutParams.height - teleViewLayoutParams.height;
        teleViewLayoutParams.leftMargin = teleMarginRight;
        teleViewLayoutParams.topMargin = teleMarginBottom;
        mTeleGlSurfaceView.setLayoutParams(teleViewLayoutParams);
        mTeleGlSurfaceView.setOnTouchListener(new EfficiencyTripleVerificationTest$6(this, teleViewLayoutParams, teleMarginRight, teleMarginBottom));

        mResultView = (TextView) findViewById(R.id.efficiency_triple_verification_result);
        mCaptureButton = (Button) findViewById(R.id.efficiency_triple_verification_capture);
        mCalculationButton = (Button) findViewById(R.id.efficiency_triple_verification_calculation);
        mDisplayWideAndTeleSwitch = (Switch) findViewById(R.id.display_wide_tele_preview);
        // The switch listener and both button listeners capture this activity; MMIReceiver can
        // also fire the buttons through performClick.
        mDisplayWideAndTeleSwitch.setOnCheckedChangeListener(new EfficiencyTripleVerificationTest$7(this));
        mCaptureButton.setOnClickListener(new EfficiencyTripleVerificationTest$8(this));
        mCalculationButton.setOnClickListener(new EfficiencyTripleVerificationTest$9(this));
    }

    /**
     * Registers the receiver for the capture, calculation and exit actions; onResume calls it and
     * onPause undoes it through unregisterMmiRegister.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, intentFilter);
    }

    /**
     * Switches AE to manual and sends all three exposure times together, so each call also
     * re-sends the current targets of the other two cameras.
     */
    final void setAeExposureTime(long mainExposureTime, long wideExposureTime, long
            teleExposureTime) {
        try {
            // Without a request builder or the exposure key, nothing is sent and only an error is
            // logged; an exception from the camera manager is likewise only logged.
            if (mCaptureRequestBuilder != null && mSetExposureTimeTag != null) {
                Logger.info(TAG, "setAeExposureTime, mainExposureTime: " + mainExposureTime + ", " +
                        "WideExposureTime: "
                        + wideExposureTime + ", TeleExposureTime: " + teleExposureTime);
                mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                        .CONTROL_AE_MODE_OFF);
                // The order main, wide, tele in this array matches the order the callbacks pass
                // their targets in.
                long[] exposureTimes = {mainExposureTime, wideExposureTime, teleExposureTime};
                mCaptureRequestBuilder.set(mSetExposureTimeTag, exposureTimes);
                mCameraManager.updatePreview();
            } else {
                Logger.error(TAG, "setAeExposureTime null!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "setAeExposureTime, exception: " + e);
        }
    }

    /**
     * Combines both pair results into sTestPass and mResultString. The view update runs through
     * runOnUiThread, so the method can be called from any thread.
     */
    final void showVerificationResult() {
        if (mbMainWideNearPass && mbMainTeleFarPass) {
            sTestPass = 1;
            mResultString = getResources().getString(R.string.pass);
        } else {
            mResultString = "verification failed";
            sTestPass = 0;
        }

        Logger.info(TAG, "showVerificationResult, mbMainWideNearPass: " + mbMainWideNearPass + ", " +
                "mbMainTeleFarPass: "
                + mbMainTeleFarPass);
        runOnUiThread(new EfficiencyTripleVerificationTest$4(this));
    }

    /**
     * Runs the native alignment check on main.bmp and tele.bmp with the mode-dependent tele
     * stereo-params file and test type, returning the native status code.
     */
    public int doMainTeleTripleVerification() {
        AlignPreInput input = new AlignPreInput();
        input.szRgb1CamFile = mSdcardTripleVerificationPath + "main.bmp";
        // Camera inputs that are not used by this check are given the folder path alone, without a
        // file name.
        input.szRgb2camFile = mSdcardTripleVerificationPath ;
        input.szTeleCamFile = mSdcardTripleVerificationPath + "tele.bmp";
        input.szDepthImgFile = mSdcardTripleVerificationPath ;
        input.szConfigFile = mSdcardTripleVerificationPath + TRIPLE_VERIFICATION_CONFIGURE;
        input.szReportPath = mSdcardTripleVerificationPath ;
        input.phoneID = ExternFunction.getSerialNo();
        input.arrchCamStereoParams = "";
        // Normal mode reads mtStereoParams.bin; extension mode reads mtStereoParams_far.bin from
        // the extension folder.
        input.szCamStereoParamsBinFile = mSdcardTripleCalibrationMtPath + mMtStereoParamsFile;
        input.nTofImgCnt = 0;
        input.nRGB1AFCode = mMainCameraDacValue;
        input.nRGB2AFCode = mWideCameraDacValue;
        input.nTELEAFCode = mTeleCameraDacValue;
        input.RGB1OIS_x = mMainCameraOisXHallValue;
        input.RGB1OIS_y = mMainCameraOisYHallValue;
        input.teleOIS_x = mTeleCameraOisXHallValue;
        input.teleOIS_y = mTeleCameraOisYHallValue;
        Logger.info(TAG, "doMainTeleTripleVerification, mbMtExtentionVerification: " +
                mbMtExtentionVerification);
        input.nAlignTestType = mbMtExtentionVerification ? VERIFICATION_TYPE_MAIN_TELE_EXTENTION :
                VERIFICATION_TYPE_MAIN_TELE;
        // The report is zeroed before the call and is local, so only the returned int reaches the
        // caller.
        AlignPreReport report = new AlignPreReport();
        report.dDepthAccStd = 0.0;
        report.dDepthAccAve = 0.0;
        report.dDepthAccMax = 0.0;
        report.dVdirectErrStd = 0.0;
        report.dVdirectErrAve = 0.0;
        report.dVdirectErrMax = 0.0;
        new CameraTripleVerificationJNI();
        return CameraTripleVerificationJNI.AlignPrecisionTest(input, report);
    }

    /**
     * Same native check for the main-wide pair: main.bmp and wide.bmp, mwStereoParams.bin from the
     * MW calibration folder, and test type 1.
     */
    public int doMainWideTripleVerification() {
        AlignPreInput input = new AlignPreInput();
        input.szRgb1CamFile = mSdcardTripleVerificationPath + "main.bmp";
        input.szRgb2camFile = mSdcardTripleVerificationPath + "wide.bmp";
        input.szTeleCamFile = mSdcardTripleVerificationPath ;
        input.szDepthImgFile = mSdcardTripleVerificationPath ;
        input.szConfigFile = mSdcardTripleVerificationPath + TRIPLE_VERIFICATION_CONFIGURE;
        input.szReportPath = mSdcardTripleVerificationPath ;
        input.phoneID = ExternFunction.getSerialNo();
        input.arrchCamStereoParams = "";
        input.szCamStereoParamsBinFile = mSdcardTripleCalibrationMwPath + MW_STEREO_PARAMS_FILE;
        input.nTofImgCnt = 0;
        input.nRGB1AFCode = mMainCameraDacValue;
        input.nRGB2AFCode = mWideCameraDacValue;
        input.nTELEAFCode = mTeleCameraDacValue;
        input.RGB1OIS_x = mMainCameraOisXHallValue;
        input.RGB1OIS_y = mMainCameraOisYHallValue;
        // Tele OIS values are forced to 0, while main OIS values come from camera.xml.
        input.teleOIS_x = 0;
        input.teleOIS_y = 0;
        input.nAlignTestType = 1;
        AlignPreReport report = new AlignPreReport();
        report.dDepthAccStd = 0.0;
        report.dDepthAccAve = 0.0;
        report.dDepthAccMax = 0.0;
        report.dVdirectErrStd = 0.0;
        report.dVdirectErrAve = 0.0;
        report.dVdirectErrMax = 0.0;
        new CameraTripleVerificationJNI();
        return CameraTripleVerificationJNI.AlignPrecisionTest(input, report);
    }

    /**
     * Setup order matters: background handlers before readers, initialView before the manager
     * (which needs mTextureView), and the mode flag before initFile, initConfigParams and
     * readCameraParams, all of which depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efficiency_triple_verification_test);
        startBackgroundThread();
        mImageProcessingUtilJNI = new ImageProcessingUtilJNI();
        mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mThirdRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");
        // Picture sizes come from CameraConfig, and the raw and YUV readers use them; a missing
        // size entry would fail here when getWidth is called on it.
        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();
        mTelePicWidth = mThirdRearSize.getWidth();
        mTelePicHeight = mThirdRearSize.getHeight();
        initialView();
        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null,
                mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        // The operation mode is set again below according to the intent action, so the value that
        // counts is the one set in the branch.
        mCameraManager.setOperationMode(32804);
        mbMtExtentionVerification = "com.oplus.engineercamera.action.EfficiencyTripleVerificationTest.EXTENTION"
                .equals(getIntent().getAction());
        Logger.info(TAG, "onCreate, mbMtExtentionVerification: " + mbMtExtentionVerification);
        if (mbMtExtentionVerification) {
            mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION;
            mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION;
            mSdcardTripleVerificationPath = SDCARD_TRIPLE_VERIFICATION_PATH_EXTENTION;
            mMtStereoParamsFile = MT_STEREO_PARAMS_FILE_EXTENTION;
            mCameraManager.setOperationMode(36873);
        } else {
            mCameraManager.setOperationMode(32804);
        }
        // The logical camera id is looked up by type code 12 and later resolved into physical ids
        // by initImageReader.
        mCameraId = Camera2Characteristics.findCameraIdByType(12);
        initFile();
        initConfigParams();
        readCameraParams();
    }

    @Override
    protected void onDestroy() {
        // Threads are stopped first, then the camera manager is released, then the YUV and raw
        // readers are closed.
        stopBackgroundThread();
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        if (mMainImageReader != null) {
            mMainImageReader.close();
            mMainImageReader = null;
        }
        if (mWideImageReader != null) {
            mWideImageReader.close();
            mWideImageReader = null;
        }
        if (mTeleImageReader != null) {
            mTeleImageReader.close();
            mTeleImageReader = null;
        }
        // Closes the raw readers, which the explicit checks above do not cover.
        closeImageReaders();
        super.onDestroy();
    }

    /**
     * Unregisters the broadcasts and clears DAC state and all calculation and pass flags, so
     * results from before the pause are not reused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiRegister();
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        mTeleHasCalculated = false;
        mWideHasCalculated = false;
        mbMainWideNearPass = false;
        mbMainTeleFarPass = false;
        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

    /**
     * Readers are rebuilt on every resume, then the camera id is applied and the camera restarted;
     * a null manager skips all three steps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        if (mCameraManager != null) {
            initImageReader();
            mCameraManager.setCameraId(String.valueOf(mCameraId));
            mCameraManager.resume();
        }
    }

    /**
     * Loads per-camera AF DAC and OIS hall values from camera.xml in the MW calibration folder. If
     * the file is missing or unreadable, the exception is logged and the fields keep their
     * previous values, which start at 0.
     */
    public void readCameraParams() {
        File file =
                new File(mSdcardTripleCalibrationMwPath, "camera.xml");
        try (FileInputStream inputStream = new FileInputStream(file)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, StandardCharsets.UTF_8.toString());
            String cameraId = null;
            for (int event = xmlPullParser.getEventType(); XmlPullParser.END_DOCUMENT !=
                    event; event = xmlPullParser.next()) {
                String tagName = xmlPullParser.getName();
                // The Cameras root is skipped; each Camera start tag's id attribute selects which
                // fields the following child tags fill.
                if (event == XmlPullParser.START_TAG && !"Cameras".equals(tagName)) {
                    if ("Camera".equals(tagName)) {
                        cameraId = xmlPullParser.getAttributeValue(null, "id");
                    } else if ("AfDac".equals(tagName)) {
                        // The ids "6_0", "6_2" and "6_3" map to the main, wide and tele fields.
                        // Tags under any other id are skipped, and the loop then steps over their
                        // text.
                        if ("6_0".equals(cameraId)) {
                            mMainCameraDacValue = Integer.parseInt(xmlPullParser.nextText());
                        } else if ("6_2".equals(cameraId)) {
                            mWideCameraDacValue = Integer.parseInt(xmlPullParser.nextText());
                        } else if ("6_3".equals(cameraId)) {
                            mTeleCameraDacValue = Integer.parseInt(xmlPullParser.nextText());
                        }
                    } else if ("OisX".equals(tagName)) {
                        if ("6_0".equals(cameraId)) {
                            mMainCameraOisXHallValue = Integer.parseInt(xmlPullParser.nextText());
                        } else if ("6_3".equals(cameraId)) {
                            mTeleCameraOisXHallValue = Integer.parseInt(xmlPullParser.nextText());
                        }
                    } else if ("OisY".equals(tagName)) {
                        if ("6_0".equals(cameraId)) {
                            mMainCameraOisYHallValue = Integer.parseInt(xmlPullParser.nextText());
                        } else if ("6_3".equals(cameraId)) {
                            mTeleCameraOisYHallValue = Integer.parseInt(xmlPullParser.nextText());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(TAG, "readCameraParams", e);
        }
    }

    /**
     * Starts one HandlerThread per camera and binds a handler subclass to each looper; the raw
     * readers deliver their callbacks on these threads.
     */
    public void startBackgroundThread() {
        Logger.info(TAG, "startBackgroundThread");
        mMainBackgroundThread = new HandlerThread("CameraMainBackground");
        mMainBackgroundThread.start();
        mMainBackgroundHandler = new EfficiencyTripleVerificationTest$1(this, mMainBackgroundThread.getLooper());
        mWideBackgroundThread = new HandlerThread("CameraWideBackground");
        mWideBackgroundThread.start();
        mWideBackgroundHandler = new EfficiencyTripleVerificationTest$2(this, mWideBackgroundThread.getLooper());
        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new EfficiencyTripleVerificationTest$3(this, mTeleBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages that are already due finish before the looper stops. Nulling the
     * fields makes a repeated call do nothing.
     */
    public void stopBackgroundThread() {
        if (mMainBackgroundThread != null) {
            Logger.info(TAG, "mMainBackgroundThread");
            mMainBackgroundThread.quitSafely();
            mMainBackgroundThread = null;
            mMainBackgroundHandler = null;
        }
        if (mWideBackgroundThread != null) {
            Logger.info(TAG, "stopWideBackgroundThread");
            mWideBackgroundThread.quitSafely();
            mWideBackgroundThread = null;
            mWideBackgroundHandler = null;
        }
        if (mTeleBackgroundThread != null) {
            Logger.info(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }

    /**
     * The null check makes this idempotent; calling unregisterReceiver on a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Field initializers run before onCreate, so both listeners exist when onCreate hands them to
     * the camera manager.
     */
    private CaptureCallback mOnCameraStateListener = new EfficiencyTripleVerificationTest$10(this);

    private CameraCaptureSession.CaptureCallback mPreviewCallback = new EfficiencyTripleVerificationTest$11(this);

    /**
     * Maps automation broadcasts to UI actions: capture and calculation click the matching
     * buttons, exit finishes the activity.
     */
    static class MMIReceiver extends BroadcastReceiver {
        final EfficiencyTripleVerificationTest verificationTest;

        MMIReceiver(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
            this.verificationTest = efficiencyTripleVerificationTest;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("EfficiencyTripleVerificationTest", "onReceive, action: " + action);
            if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CAPTURE".equals(action)) {
                // Registered without a handler, the receiver runs on the main thread, so
                // performClick calls the buttons' listeners just as a tap would.
                this.verificationTest.mCaptureButton.performClick();
            } else if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_VERIFICATION_CALCULATION".equals(action)) {
                this.verificationTest.mCalculationButton.performClick();
            } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                this.verificationTest.finish();
            }
        }
    }

    /**
     * Handles each main raw frame on the main background thread. It copies the data, converts and
     * draws it, then either advances AE or, when a shutter request is pending, saves main.raw and
     * main.bmp.
     */
    static class MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
        final EfficiencyTripleVerificationTest verificationTest;

        MainImageReaderCallback(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
            this.verificationTest = efficiencyTripleVerificationTest;
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main image available listener");
            Image image = imageReader.acquireNextImage();
            long timestamp = image.getTimestamp();
            int width = imageReader.getWidth();
            int height = imageReader.getHeight();
            Size size = CameraConstants.photoSizeLarge;
            // The medium YUV size is used unless the raw frame is larger than the large photo size
            // in both width and height; otherwise the small size is used.
            if (size.getWidth() >= width || size.getHeight() >= height) {
                size = CameraConstants.photoSizeMedium;
            } else {
                size = CameraConstants.photoSizeSmall;
            }
            int yuvWidth = size.getWidth();
            int yuvHeight = size.getHeight();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // The plane is copied and the Image closed at once, which returns the buffer to the
            // reader before the slow conversion starts.
            byte[] rawBuffer = new byte[buffer.remaining()];
            buffer.get(rawBuffer, 0, rawBuffer.length);
            image.close();
            // Converts 10-bit raw data to YUV420p at the reduced size, using the main camera's
            // Bayer pattern.
            byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.verificationTest.mMainBayerPattern, "", 17, "", yuvWidth, yuvHeight);
            // A YUV420p buffer is width*height*3/2 bytes, e.g. 1920x1080 -> 3110400.
            byte[] yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
            long time2 = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData, yuvWidth, yuvHeight, 90);
            long time3 = System.nanoTime();
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main YUV420pRotate time cost: " + ((time3 - time2) / 1000) + "us");
            long time4 = System.currentTimeMillis();
            // After the 90-degree rotation the width and height trade places, so height is passed
            // as the display width.
            CameraUtil.displayYuvData(this.verificationTest.mMainRenderer, this.verificationTest.mMainGlSurfaceView, yuv420pDataRotate, yuvHeight, yuvWidth);
            long time5 = System.currentTimeMillis();
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main displayYUV420pData time cost: " + (time5 - time4));
            if (!this.verificationTest.mMainAeResult.isFinish) {
                // While AE runs, frames stamped before mPreviewFrameTimeStamp are dropped, as are
                // frames taken while the reported preview exposure still differs from the target.
                if (timestamp < this.verificationTest.mPreviewFrameTimeStamp || this.verificationTest.mMainPreviewExposureTime != this.verificationTest.mMainTargetExposureTime) {
                    Logger.error("EfficiencyTripleVerificationTest", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.verificationTest.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + this.verificationTest.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.verificationTest.mMainTargetExposureTime);
                    return;
                }
                CameraUtil.dumpPreview(yuv420pDataRotate, this.verificationTest.mMainYuvPath);
                // getAverageG appends to the AeResult lists and may set isFinish; this branch then
                // reads the last DeltaTime and ExposureTime entries, parsed from strings.
                AeAverageGJNI.getAverageG(this.verificationTest.mMainYuvPath, yuv420pDataRotate, this.verificationTest.mMainAeResult, yuvWidth, yuvHeight, this.verificationTest.mMainBayerPattern, this.verificationTest.mMainAeSpec, 64, 4);
                // The lists must not be empty here, since size()-1 would then be -1 and get would
                // throw.
                this.verificationTest.mMainTargetDeltaTime = Long.parseLong((String) this.verificationTest.mMainAeResult.DeltaTime.get(this.verificationTest.mMainAeResult.DeltaTime.size() - 1));
                this.verificationTest.mMainTargetExposureTime = Long.parseLong((String) this.verificationTest.mMainAeResult.ExposureTime.get(this.verificationTest.mMainAeResult.ExposureTime.size() - 1));
                // Sends the new main target together with the current wide and tele targets.
                this.verificationTest.setAeExposureTime(this.verificationTest.mMainTargetExposureTime, this.verificationTest.mWideTargetExposureTime, this.verificationTest.mTeleTargetExposureTime);
            } else if (this.verificationTest.mbMainShutterButtonClicked) {
                // The flag is cleared before the slow save, so frames arriving meanwhile do not
                // save again.
                this.verificationTest.mbMainShutterButtonClicked = false;
                CameraUtil.dumpPreview(rawBuffer, this.verificationTest.mSdcardTripleVerificationPath + "main.raw");
                // The BMP is written at the full picture size with 10 bits per pixel, and
                // doMainTeleTripleVerification and doMainWideTripleVerification read it back as
                // main.bmp.
                this.verificationTest.mImageProcessingUtilJNI.raw2bmp(rawBuffer, this.verificationTest.mMainPicWidth, this.verificationTest.mMainPicHeight, this.verificationTest.mMainBayerPattern, 10, this.verificationTest.mSdcardTripleVerificationPath + "main.bmp", this.verificationTest.errMsg);
                Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, main raw end");
            }
        }
    }

    /**
     * Tele counterpart of MainImageReaderCallback, run on the tele background thread. It draws
     * only when mbDisplayWideAndTele is set, and saves tele.raw and tele.bmp for the main-tele
     * check.
     */
    static class TeleImageReaderCallback implements ImageReader.OnImageAvailableListener {
        final EfficiencyTripleVerificationTest verificationTest;

        TeleImageReaderCallback(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest) {
            this.verificationTest = efficiencyTripleVerificationTest;
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele image available listener");
            Image image = imageReader.acquireNextImage();
            long timestamp = image.getTimestamp();
            int width = imageReader.getWidth();
            int height = imageReader.getHeight();
            Size size = CameraConstants.photoSizeLarge;
            if (size.getWidth() >= width || size.getHeight() >= height) {
                size = CameraConstants.photoSizeMedium;
            } else {
                size = CameraConstants.photoSizeSmall;
            }
            int yuvWidth = size.getWidth();
            int yuvHeight = size.getHeight();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int remaining = buffer.remaining();
            byte[] rawBuffer = new byte[remaining];
            buffer.get(rawBuffer, 0, remaining);
            image.close();
            byte[] yuv420pDataRotate;
            // With display on, every frame is converted and drawn; with display off, the array
            // stays null here and conversion waits until AE actually needs the frame.
            if (this.verificationTest.mbDisplayWideAndTele) {
                byte[] yuv420pData = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.verificationTest.mTeleBayerPattern, "", 17, "", yuvWidth, yuvHeight);
                yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
                long time2 = System.nanoTime();
                ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData, yuvWidth, yuvHeight, 90);
                long time3 = System.nanoTime();
                Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele YUV420pRotate time cost: " + ((time3 - time2) / 1000) + "us");
                long time4 = System.currentTimeMillis();
                CameraUtil.displayYuvData(this.verificationTest.mTeleRenderer, this.verificationTest.mTeleGlSurfaceView, yuv420pDataRotate, yuvHeight, yuvWidth);
                long time5 = System.currentTimeMillis();
                Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele displayYUV420pData time cost: " + (time5 - time4));
            } else {
                yuv420pDataRotate = null;
            }
            if (!this.verificationTest.mTeleAeResult.isFinish) {
                // Frames older than mPreviewFrameTimeStamp, or taken while the tele preview
                // exposure still differs from its target, are skipped while AE is unfinished.
                if (timestamp < this.verificationTest.mPreviewFrameTimeStamp || this.verificationTest.mTelePreviewExposureTime != this.verificationTest.mTeleTargetExposureTime) {
                    Logger.error("EfficiencyTripleVerificationTest", "onImageAvailable, tele ae algo, mPreviewFrameTimeStamp: " + this.verificationTest.mPreviewFrameTimeStamp + ", TeleDumpFrameTimeStamp: " + timestamp + ", mTelePreviewExposureTime: " + this.verificationTest.mTelePreviewExposureTime + ", mTeleTargetExposureTime: " + this.verificationTest.mTeleTargetExposureTime);
                    return;
                }
                // This conversion runs only when the display branch did not already produce the
                // rotated YUV, so each frame is converted at most once.
                if (!this.verificationTest.mbDisplayWideAndTele) {
                    byte[] yuv420pData2 = ImageProcessingUtilJNI.raw2yuv(rawBuffer, width, height, 10, this.verificationTest.mTeleBayerPattern, "", 17, "", yuvWidth, yuvHeight);
                    yuv420pDataRotate = new byte[((yuvWidth * yuvHeight) * 3) / 2];
                    long time6 = System.nanoTime();
                    ImageProcessingUtilJNI.YUV420pRotateY(yuv420pDataRotate, yuv420pData2, yuvWidth, yuvHeight, 90);
                    long time7 = System.nanoTime();
                    Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele YUV420pRotate time cost: " + ((time7 - time6) / 1000) + "us");
                }
                CameraUtil.dumpPreview(yuv420pDataRotate, this.verificationTest.mTeleYuvPath);
                AeAverageGJNI.getAverageG(this.verificationTest.mTeleYuvPath, yuv420pDataRotate, this.verificationTest.mTeleAeResult, yuvWidth, yuvHeight, this.verificationTest.mTeleBayerPattern, this.verificationTest.mTeleAeSpec, 64, 4);
                // As in the main callback, the last entries of the AE lists become the new tele
                // targets, so both lists must be non-empty.
                this.verificationTest.mTeleTargetDeltaTime = Long.parseLong((String) this.verificationTest.mTeleAeResult.DeltaTime.get(this.verificationTest.mTeleAeResult.DeltaTime.size() - 1));
                this.verificationTest.mTeleTargetExposureTime = Long.parseLong((String) this.verificationTest.mTeleAeResult.ExposureTime.get(this.verificationTest.mTeleAeResult.ExposureTime.size() - 1));
                this.verificationTest.setAeExposureTime(this.verificationTest.mMainTargetExposureTime, this.verificationTest.mWideTargetExposureTime, this.verificationTest.mTeleTargetExposureTime);
            } else if (this.verificationTest.mbTeleShutterButtonClicked) {
                this.verificationTest.mbTeleShutterButtonClicked = false;
                CameraUtil.dumpPreview(rawBuffer, this.verificationTest.mSdcardTripleVerificationPath + "tele.raw");
                // Writes tele.bmp at the full tele picture size; doMainTeleTripleVerification
                // reads it together with main.bmp.
                this.verificationTest.mImageProcessingUtilJNI.raw2bmp(rawBuffer, this.verificationTest.mTelePicWidth, this.verificationTest.mTelePicHeight, this.verificationTest.mTeleBayerPattern, 10, this.verificationTest.mSdcardTripleVerificationPath + "tele.bmp", this.verificationTest.errMsg);
                Logger.info("EfficiencyTripleVerificationTest", "onImageAvailable, tele raw end");
            }
        }
    }
}
