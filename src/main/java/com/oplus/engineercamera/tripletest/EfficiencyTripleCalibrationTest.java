/*
 * Runs a three-camera calibration for main, wide and tele in one Activity. onCreate reads the
 * frame sizes, builds the views and the camera manager, picks normal or extension mode from the
 * intent action, and prepares the sdcard folders and config files. onResume creates raw and YUV
 * ImageReaders for the three physical cameras of one logical camera. The raw frames arrive on
 * three background threads, where the main camera first tunes its exposure until its AE result
 * reports finished and then saves one raw and one bmp frame per shutter click. doCalculation runs
 * the native dual calibration for the main-wide and main-tele pairs and passes the resulting
 * stereo file to the HAL. showCalibrationResult asks for an EEPROM write only when both pairs
 * return 0. Most fields are package-private and shared between the UI thread, the frame callbacks
 * and the handlers, and mCaptureCount counts down the frames still to save.
 */
package com.oplus.engineercamera.tripletest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeAverageGJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;

import app.gl.YuvRenderer;

import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class EfficiencyTripleCalibrationTest extends Activity {

    /**
     * Maximum number of images each ImageReader may hold at once; the main callback closes each
     * image before its long processing so the reader is not starved.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    /**
     * Passed nowhere in the methods below; the callbacks pass their processing arguments as
     * literals.
     */
    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;
    private static final int IMAGE_PROCESSING_BITS = 10;
    private static final int MSG_WIDE_CALCULATION = 1;
    private static final int MSG_TELE_CALCULATION = 2;
    private static final int MSG_WIDE_RESULT = 3;
    private static final int MSG_TELE_RESULT = 4;
    private static final String TAG = "EfficiencyTripleCalibrationTest";
    /**
     * Static, so the value outlives one activity instance and starts at -1 on each process start.
     */
    public static int sTestPass = -1;
    /**
     * The extension paths replace the two default directories in onCreate when the extension
     * action starts the activity. Every path keeps a trailing slash because file names are
     * appended by plain string concatenation.
     */
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION = "/sdcard/triple_calibration_mw_extention/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION = "/sdcard/triple_calibration_mt_extention/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    /**
     * The config and input-param names are joined onto both the Mw and Mt directories, and
     * updateState copies them from assets when they are missing.
     */
    private static final String CALIBRATION_CONFIGURE = "calibrationCfg.xml";
    private static final String INPUT_PARAMS = "inputparam.xml";
    /**
     * The stereo param files are the native outputs that doCalculation reads back after a pass;
     * the Mt name switches to the far variant in extension mode.
     */
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    private static final String MT_STEREO_PARAMS_FILE_EXTENTION = "mtStereoParams_far.bin";
    /**
     * Subfolder names created by ensureTripleCalibrationDirectoryExist; main and wide go under the
     * Mw directory, tele under the Mt directory.
     */
    private static final String MAIN_DUMP = "main_dump/";
    private static final String WIDE_DUMP = "wide_dump/";
    private static final String TELE_DUMP = "tele_dump/";
    /**
     * Asset folders that updateState copies default config files from, one per camera pair.
     */
    private static final String ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER = "triple_camera_calibration_param_mw";
    private static final String ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER = "triple_camera_calibration_param_mt";

    /**
     * Frame delay before a save; the main callback compares its counter against the literal 6,
     * which has the same value.
     */
    private static final int DELAYED_COUNT = 6;
    /**
     * Values for mCaptureAngle. The main callback maps 1 to files ending _1, 2 to _0 and 3 to _2.
     */
    private static final int TAKE_PICTURE_POSITIVE = 3;
    private static final int TAKE_PICTURE_ZERO = 2;
    private static final int TAKE_PICTURE_NEGATIVE = 1;
    /**
     * Starting value of mCaptureCount, set by resetCaptureState; it matches three cameras times
     * three angle positions, with one decrement per saved frame.
     */
    private static final int TAKE_CAPTURE_NUM = 9;
    private static final int GET_OIS_HALL_SIZE = 4;
    private static final int GET_AF_DAC_SIZE = 3;
    /**
     * States for mInitializedDacState; onPause and updateState reset it to the unassigned value
     * -1.
     */
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int GET_AE_EXPOSURE_TIME_SIZE = 3;
    private static final int DAC_STATUS_ASSIGNED = 1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    /**
     * Selectors for doCalculation; any other value leaves the image directory null.
     */
    private static final int CALCULATION_TYPE_MAIN_WIDE = 0;
    private static final int CALCULATION_TYPE_MAIN_TELE = 1;
    /**
     * Each entry groups three file paths and a number for one of the three rear cameras' SN files.
     */
    static final BackupFileInfo[] DUMP_FILE_INFO_MODEL_ARR = {
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin", "/sdcard/rear_camera_SN.bin", "/data/engineercamera/rear_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin", "/sdcard/rear_second_camera_SN.bin", "/data/engineercamera/rear_second_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_third_camera_SN.bin", "/sdcard/rear_third_camera_SN.bin", "/data/engineercamera/rear_third_camera_SN.bin", 17)
    };

    /**
     * Reset to unassigned on every pause and in updateState, so each session starts the DAC state
     * afresh.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    /**
     * Filled from CameraConfig in onCreate and used for both the raw and YUV reader sizes and for
     * the bmp conversion of saved frames.
     */
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mWidePicWidth = 0;
    int mWidePicHeight = 0;
    int mTelePicWidth = 0;
    int mTelePicHeight = 0;
    /**
     * Read by the main callback to choose which file suffix a saved frame gets.
     */
    int mCaptureAngle = TAKE_PICTURE_NEGATIVE;
    /**
     * The DAC and OIS hall values feed both doCalculation and saveCameraParams. Only main and tele
     * have OIS fields, and saveCameraParams writes 0 for the wide camera's OIS.
     */
    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;
    int mMainCameraOisXHallValue = 0;
    int mMainCameraOisYHallValue = 0;
    int mTeleCameraOisXHallValue = 0;
    int mTeleCameraOisYHallValue = 0;
    /**
     * Pair results from doCalculation: 0 means pass, and -1 means not calculated yet; onPause puts
     * them back to -1.
     */
    int mMainWideResult = -1;
    int mMainTeleResult = -1;
    int mCameraId = 0;
    /**
     * Bayer pattern codes passed to raw2yuv, raw2bmp and the AE algorithm; each starts at 0.
     */
    int mMainBayerPattern = 0;
    int mWideBayerPattern = 0;
    int mTeleBayerPattern = 0;
    /**
     * Count frames since a shutter click for each camera; reset to 0 once a frame is saved.
     */
    int mMainDelayedFrameNumber = 0;
    int mWideDelayedFrameNumber = 0;
    int mTeleDelayedFrameNumber = 0;
    /**
     * Set to true only on the pass path of showCalibrationResult, after the write request has been
     * queued.
     */
    boolean mbInWritingEeprom = false;
    /**
     * Cleared on every pause, so a resumed activity recalculates both pairs.
     */
    boolean mWideHasCalculated = false;
    boolean mTeleHasCalculated = false;
    /**
     * Set once in onCreate from the intent action. It switches directories, the tele stereo file
     * name, the operation mode and the exposure tag read from the config, and it makes
     * doCalculation pass the main-wide pair without running.
     */
    private boolean mbMtExtentionCalibration = false;
    /**
     * Shutter flags per camera; the frame callback clears its flag once it has saved the delayed
     * frame.
     */
    boolean mbMainShutterButtonClicked = false;
    boolean mbWideShutterButtonClicked = false;
    boolean mbTeleShutterButtonClicked = false;
    boolean mbDisplayWideAndTele = false;
    /**
     * Null after onDestroy; onPause and onResume check for null before use.
     */
    EngineerCameraManager mCameraManager = null;
    private TextureView mTextureView = null;
    private android.util.Size mRearSize = null;
    private android.util.Size mSecondRearSize = null;
    private android.util.Size mTeleRearSize = null;
    Button mCaptureL = null;
    Button mCaptureM = null;
    Button mCaptureR = null;
    Button mCalculationBtn = null;
    TextView mResultView = null;
    private Switch mDisplayWideAndTeleSwitch = null;
    private MMIReceiver mMmiReceiver = null;
    Activity mActivity = null;
    String errMsg = "";
    /**
     * Each camera has its own looper thread, so the three raw streams are processed in parallel.
     * Only the main handler is a custom subclass.
     */
    private HandlerThread mMainBackgroundThread = null;
    Handler mMainBackgroundHandler = null;
    private HandlerThread mWideBackgroundThread = null;
    private Handler mWideBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;
    /**
     * Atomic because the three frame callbacks decrement it from three different background
     * threads.
     */
    AtomicInteger mCaptureCount = new AtomicInteger(0);
    /**
     * The YUV readers are only attached to physical ids through setSlotReaders; no listener is set
     * on them here.
     */
    private ImageReader mMainImageReader = null;
    private ImageReader mWideImageReader = null;
    private ImageReader mTeleImageReader = null;
    /**
     * The raw readers carry the per-camera listeners that do AE tuning and frame saving;
     * closeImageReaders recreates them on every resume.
     */
    private ImageReader mMainRawReader = null;
    private ImageReader mWideRawReader = null;
    private ImageReader mTeleRawReader = null;
    /**
     * The builder and vendor keys stay null until set elsewhere; setAeExposureTime and
     * writeBin2Eeprom check for null before using them.
     */
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureRequest.Key mRequestWriteEepromTag = null;
    CaptureRequest.Key mSetExposureTimeTag = null;
    List mCaptureRequestKeys = null;
    CaptureResult.Key mGetOisHallTag = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureResult.Key mResultWriteEepromTag = null;
    CaptureResult.Key mGetExposureTimeTag = null;
    List mTotalCaptureResultKeys = null;
    /**
     * Default directories; onCreate swaps them for the extension ones before any file work,
     * because updateState and initConfigParams run after the swap.
     */
    String mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
    String mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
    private String mMtStereoParamsFile = MT_STEREO_PARAMS_FILE;
    GLSurfaceView mMainGlSurfaceView = null;
    YuvRenderer mMainRenderer = null;
    GLSurfaceView mWideGlSurfaceView = null;
    YuvRenderer mWideRenderer = null;
    GLSurfaceView mTeleGlSurfaceView = null;
    YuvRenderer mTeleRenderer = null;
    long mFrameNumber = 0;
    /**
     * The main callback drops frames whose sensor timestamp is older than this value while AE is
     * still running.
     */
    long mPreviewFrameTimeStamp = 0;
    /**
     * Exposure times are in nanoseconds. The default 10000000 is 10 ms, and initConfigParams
     * replaces each target from the config's millisecond values.
     */
    long mMainTargetDeltaTime = 0;
    long mMainPreviewExposureTime = 0;
    long mMainTargetExposureTime = 10000000;
    long mWideTargetDeltaTime = 0;
    long mWidePreviewExposureTime = 0;
    long mWideTargetExposureTime = 10000000;
    long mTeleTargetDeltaTime = 0;
    long mTelePreviewExposureTime = 0;
    long mTeleTargetExposureTime = 10000000;
    float mMainTargetExposureRatio = 1.f;
    float mWideTargetExposureRatio = 1.f;
    float mTeleTargetExposureRatio = 1.f;
    String mMainYuvPath = "";
    String mWideYuvPath = "";
    String mTeleYuvPath = "";
    /**
     * Each AeResult keeps list entries that the main callback reads from the end, and its isFinish
     * flag moves the callback from tuning to saving. Each AeSpec takes its dst_max and dst_min
     * from the config.
     */
    AeResult mMainAeResult = new AeResult();
    AeSpec mMainAeSpec = new AeSpec();
    AeResult mWideAeResult = new AeResult();
    AeSpec mWideAeSpec = new AeSpec();
    AeResult mTeleAeResult = new AeResult();
    AeSpec mTeleAeSpec = new AeSpec();
    /**
     * Registered as the camera event listener in onCreate, right after the manager is built.
     */
    private CaptureCallback mOnCameraStateListener = new EfficiencyTripleCalibrationTest$10(this);

    /**
     * Handed to the EngineerCameraManager constructor as the preview capture callback.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new EfficiencyTripleCalibrationTest$11(this);

    /**
     * Runs one dual calibration and returns the native code, where 0 means pass. The main-wide
     * type works in the Mw directory and the main-tele type in the Mt directory; in extension mode
     * the main-wide type returns 0 at once so only the tele pair is computed. On a pass it reads
     * the stereo param file the native call left in the directory and gives its bytes to
     * EngineerHalHelper.saveVendorFile under the bare file name. A missing output file is only
     * logged, and the method still returns 0.
     */
    final int doCalculation(int calculationType) {
        int ret = -1;
        String imageDir;
        if (calculationType == CALCULATION_TYPE_MAIN_WIDE) {
            imageDir = mSdcardTripleCalibrationMwPath;
            if (mbMtExtentionCalibration) {
                Logger.info(TAG, "doCalculation, mt extention calibration, mw return pass");
                return 0;
            }
        } else if (CALCULATION_TYPE_MAIN_TELE == calculationType) {
            imageDir = mSdcardTripleCalibrationMtPath;
        } else {
            imageDir = null;
        }

        CameraDualCalibrationJNI dualCalibrationAlgo = new CameraDualCalibrationJNI();
        String configPath = imageDir + CALIBRATION_CONFIGURE;
        String paramsFile = imageDir + INPUT_PARAMS;
        float[] ois = null;
        int oisSize = 0;
        int dacValueSize = 0;
        int[] dacValues = null;
        if (calculationType == CALCULATION_TYPE_MAIN_WIDE) {
            // Both pairs pass the main camera's OIS hall values, widened from int to float. The
            // second DAC entry is the partner camera's value.
            ois = new float[]{mMainCameraOisXHallValue, mMainCameraOisYHallValue};
            dacValues = new int[]{mMainCameraDacValue, mWideCameraDacValue};
            oisSize = 2;
            dacValueSize = 2;
        } else if (CALCULATION_TYPE_MAIN_TELE == calculationType) {
            ois = new float[]{mMainCameraOisXHallValue, mMainCameraOisYHallValue};
            dacValues = new int[]{mMainCameraDacValue, mTeleCameraDacValue};
            oisSize = 2;
            dacValueSize = 2;
        }

        Logger.info(TAG, "handleMessage, do dual calibrate algo");
        // imageDir fills all three directory arguments of the native call, so the config, inputs
        // and outputs share one folder per pair.
        ret = CameraDualCalibrationJNI.DoCalibrationWithRetCode(
                configPath,
                paramsFile,
                imageDir,
                imageDir,
                ois,
                oisSize,
                dacValues,
                dacValueSize,
                imageDir);
        if (ret == 0) {
            Logger.info(TAG, "handleMessage, saved by EngineerHidlHelper, calibType: " + calculationType);
            if (calculationType == CALCULATION_TYPE_MAIN_WIDE) {
                Logger.info(TAG, "handleMessage, path: " + mSdcardTripleCalibrationMwPath + MW_STEREO_PARAMS_FILE);
                // In this branch mSdcardTripleCalibrationMwPath is the same directory as imageDir.
                byte[] bin = CameraUtil.readFileToBytes(mSdcardTripleCalibrationMwPath + MW_STEREO_PARAMS_FILE);
                if (bin != null) {
                    EngineerHalHelper.saveVendorFile(MW_STEREO_PARAMS_FILE, bin);
                } else {
                    Logger.error(TAG, "handleMessage, error, img is null");
                }
            } else if (CALCULATION_TYPE_MAIN_TELE == calculationType) {
                // mMtStereoParamsFile is the far variant in extension mode, so the file read here
                // and the vendor file name both follow the mode.
                byte[] bin = CameraUtil.readFileToBytes(imageDir + mMtStereoParamsFile);
                if (bin != null) {
                    EngineerHalHelper.saveVendorFile(mMtStereoParamsFile, bin);
                } else {
                    Logger.error(TAG, "handleMessage, error, img is null");
                }
            }
        } else {
            Logger.info(TAG, "handleMessage, calculate failed");
        }

        return ret;
    }

    /**
     * Creates the two pair directories and the three dump subfolders. mkdirs also creates missing
     * parents, and its boolean result is ignored, so a failed creation goes unnoticed here.
     * Extension mode gets its own folder tree because the paths were swapped earlier in onCreate.
     */
    private void ensureTripleCalibrationDirectoryExist() {
        File mwFolder = new File(mSdcardTripleCalibrationMwPath);
        if (!mwFolder.exists()) {
            mwFolder.mkdirs();
        }
        File mtFolder = new File(mSdcardTripleCalibrationMtPath);
        if (!mtFolder.exists()) {
            mtFolder.mkdirs();
        }
        File mainFolder = new File(mSdcardTripleCalibrationMwPath + MAIN_DUMP);
        if (!mainFolder.exists()) {
            mainFolder.mkdirs();
        }
        File wideFolder = new File(mSdcardTripleCalibrationMwPath + WIDE_DUMP);
        if (!wideFolder.exists()) {
            wideFolder.mkdirs();
        }
        File teleFolder = new File(mSdcardTripleCalibrationMtPath + TELE_DUMP);
        if (!teleFolder.exists()) {
            teleFolder.mkdirs();
        }
    }

    /**
     * Reads per-camera exposure targets and AE brightness limits from an sdcard XML file, keeping
     * only values inside the ITS_MULTI_Param element. If the folder or file is missing, the
     * defaults stay: 10 ms targets and whatever AeSpec starts with.
     */
    private void initConfigParams() {
        String cfgPath = "/sdcard/camera_its_cfg/";
        String cfgName = "ITS_MULTICALIBRATE_OIS_Param.xml";
        File cfgFile = new File(cfgPath);
        if (!cfgFile.exists()) {
            Logger.error(TAG, "initConfigParams, cfg folder is not exist, so return");
            // Only the last path component is created, and the method returns without reading, so
            // a first run always keeps the defaults.
            cfgFile.mkdir();
            return;
        }
        cfgFile = new File(cfgPath, cfgName);
        if (!cfgFile.exists()) {
            Logger.error(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }
        try (FileInputStream fis = new FileInputStream(cfgFile)) {
            // 初始化pull解析器
            XmlPullParser xmlPull = Xml.newPullParser();
            xmlPull.setInput(fis, StandardCharsets.UTF_8.toString());
            int type = xmlPull.getEventType();
            boolean isITSMultiParam = false;
            // Near and far exposure targets are separate elements, and extension mode reads the
            // far one.
            String exposureTimeTagName = "exposureTimeNear";
            if (mbMtExtentionCalibration) {
                exposureTimeTagName = "exposureTimeFar";
            }
            String attrName = null;
            while (XmlPullParser.END_DOCUMENT != type) {
                // getName is null for events such as START_DOCUMENT and TEXT, and the
                // constant-first equals below then returns false without throwing.
                String tagName = xmlPull.getName();
                // The same name is seen on its START_TAG and its END_TAG, so the flag turns on at
                // the opening tag and off at the closing tag. For example, <ITS_MULTI_Param><R
                // .../></ITS_MULTI_Param> enables parsing only between the two.
                if ("ITS_MULTI_Param".equals(tagName)) {
                    isITSMultiParam = !isITSMultiParam;
                }
                if (!isITSMultiParam) {
                    type = xmlPull.next();
                    continue;
                }

                switch (type) {
                    case XmlPullParser.START_TAG:
                        // An element with a CameraType attribute selects the camera for the value
                        // tags that follow; being an else-if chain, that same element is never
                        // read as a value tag.
                        if (xmlPull.getAttributeValue(null, "CameraType") != null) { // 表明是特定的相机
                            attrName = xmlPull.getAttributeValue(null, "CameraType");
                            Logger.info(TAG, "initConfigParams, attr: " + attrName);
                        }else if (tagName.equals(exposureTimeTagName)) {
                            try {
                                // nextText leaves the parser on the element's END_TAG, and the
                                // next() at the loop bottom moves past it.
                                String strExposureTime = xmlPull.nextText();
                                float exposureTime = Float.parseFloat(strExposureTime);
                                // R0 maps to main, R1 to wide, and any other attribute value falls
                                // to tele.
                                if (attrName != null) {
                                    if ("R0".equals(attrName)) {
                                        // Milliseconds to nanoseconds with truncation: a text of
                                        // 20 gives 20.0 * 1000000, so 20000000.
                                        mMainTargetExposureTime = (long) (exposureTime * 1000000);
                                    } else if ("R1".equals(attrName)) {
                                        mWideTargetExposureTime = (long) (exposureTime * 1000000);
                                    } else {
                                        mTeleTargetExposureTime = (long) (exposureTime * 1000000);
                                    }
                                } else {
                                    Logger.error(TAG, "initConfigParams, attr is null!");
                                }
                            } catch (Exception e) {
                                // A bad exposure value is skipped here and parsing continues.
                                Logger.error(TAG, "initConfigParams, get exposureTime, e: " + e);
                            }
                        } else if ("dstMax".equals(tagName)) {
                            // Unlike the exposure branch, a parse failure here jumps to the outer
                            // catch and ends parsing, keeping only the values read so far.
                            String strDstMax = xmlPull.nextText();
                            int dstMax = Integer.parseInt(strDstMax);
                            if (attrName != null) {
                                if ("R0".equals(attrName)) {
                                    mMainAeSpec.dst_max = dstMax;
                                } else if ("R1".equals(attrName)) {
                                    mWideAeSpec.dst_max = dstMax;
                                } else {
                                    mTeleAeSpec.dst_max = dstMax;
                                }
                            } else {
                                Logger.error(TAG, "initConfigParams, attr is null!");
                            }
                        } else if ("dstMin".equals(tagName)) {
                            String strDstMin = xmlPull.nextText();
                            int dstMin = Integer.parseInt(strDstMin);
                            if (attrName != null) {
                                if ("R0".equals(attrName)) {
                                    mMainAeSpec.dst_min = dstMin;
                                } else if ("R1".equals(attrName)) {
                                    mWideAeSpec.dst_min = dstMin;
                                } else {
                                    mTeleAeSpec.dst_min = dstMin;
                                }
                            } else {
                                Logger.error(TAG, "initConfigParams, attr is null!");
                            }
                        }
                        break;
                    default:
                        break;
                }
                type = xmlPull.next();
            }
        } catch (Exception e) {
            Logger.error(TAG, "initConfigureParams, e: " + e);
        }

        Logger.info(TAG, "initConfigParams, mMainTargetExposureTime: " + mMainTargetExposureTime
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
     * Rebuilds the readers for one camera session and must run after startBackgroundThread, since
     * the listeners are bound to the background handlers. The previous raw readers are closed
     * first because onResume calls this on every resume. Raw readers go into the three preview
     * slots; YUV readers are tied to the physical ids resolved from the logical camera.
     */
    private void initImageReader() {
        Logger.info(TAG, "initImageReader, triple imageReader");
        closeImageReaders();
        ImageReader image1Reader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mMainRawReader = image1Reader;
        // The main listener shares the main handler's looper with the handler subclass, so main
        // frames and that handler's messages run one at a time on the same thread.
        image1Reader.setOnImageAvailableListener(new MainImageReaderCallback(this), mMainBackgroundHandler);
        mCameraManager.setFirstSlotPreviewReader(image1Reader);
        ImageReader image2Reader = ImageReader.newInstance(mWidePicWidth, mWidePicHeight, ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mWideRawReader = image2Reader;
        image2Reader.setOnImageAvailableListener(new EfficiencyTripleCalibrationTest$WideImageReaderCallback(this), mWideBackgroundHandler);
        mCameraManager.setSecondSlotPreviewReader(image2Reader);
        ImageReader image3Reader = ImageReader.newInstance(mTelePicWidth, mTelePicHeight, ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mTeleRawReader = image3Reader;
        image3Reader.setOnImageAvailableListener(new EfficiencyTripleCalibrationTest$TeleImageReaderCallback(this), mTeleBackgroundHandler);
        mCameraManager.setThirdSlotPreviewReader(image3Reader);

        mMainImageReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);
        mWideImageReader = ImageReader.newInstance(mWidePicWidth, mWidePicHeight, ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);
        mTeleImageReader = ImageReader.newInstance(mTelePicWidth, mTelePicHeight, ImageFormat.YUV_420_888, MAX_IMAGE_COUNT);

        // Resolves the logical camera's physical ids, and the helpers then pick main, sub and
        // third from that list.
        String[] physicalIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        String mainPhysicalId = Camera2Characteristics.getMainPhysicalId(physicalIds);
        String subPhysicalId = Camera2Characteristics.getSubPhysicalId(physicalIds);
        String thirdPhysicalId = Camera2Characteristics.getThirdPhysicalId(physicalIds);
        mCameraManager.setSlotReaders(mainPhysicalId, mMainImageReader, subPhysicalId, mWideImageReader, thirdPhysicalId, mTeleImageReader);
    }

    /**
     * Closes only the three raw readers and nulls them so a second call does nothing. The YUV
     * readers are closed in onDestroy.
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
     * Builds the preview views and wires every button, the switch and both drag listeners. It has
     * to run before the camera manager is built, since the manager takes mTextureView, and before
     * resetCaptureState, which enables the buttons.
     */
    private void initialView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout group = (FrameLayout) findViewById(R.id.camera_preview_layout);
        int textureViewWidth = CameraUtil.getScreenWidth(this);
        FrameLayout.LayoutParams params;
        // Height is width times 4/3: a 1080-pixel screen gives (int)(1080 * 1.3333334F) = 1440.
        // These params go only to the main GL view; the texture view is added with default params.
        params = new FrameLayout.LayoutParams(textureViewWidth, (int) (textureViewWidth * 1.3333334F));
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        group.addView(mTextureView);

        mMainGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_main);
        mMainGlSurfaceView.setLayoutParams(params);
        mMainGlSurfaceView.setEGLContextClientVersion(3);
        mMainRenderer = new YuvRenderer(this);
        mMainGlSurfaceView.setRenderer(mMainRenderer);
        mMainGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mWideGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_wide);
        mWideGlSurfaceView.setEGLContextClientVersion(3);
        mWideRenderer = new YuvRenderer(this);
        mWideGlSurfaceView.setRenderer(mWideRenderer);
        mWideGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The main params are read back after setLayoutParams, so the width and height used below
        // are the 4:3 values set above.
        ViewGroup.MarginLayoutParams mainParams = (ViewGroup.MarginLayoutParams) mMainGlSurfaceView.getLayoutParams();
        ViewGroup.MarginLayoutParams wideParams = (ViewGroup.MarginLayoutParams) mWideGlSurfaceView.getLayoutParams();
        // Small windows are half size: for 1080x1440 the wide view is 540x720, and its margins of
        // 540 and 720 put it in the bottom-right corner.
        wideParams.width = mainParams.width/2;
        wideParams.height = mainParams.height/2;
        // 小窗口初始放在右下角，拖动时不超出该位置
        int maxLeftMargin = mainParams.width - wideParams.width;
        int maxTopMargin = mainParams.height - wideParams.height;
        wideParams.leftMargin = maxLeftMargin;
        wideParams.topMargin = maxTopMargin;
        mWideGlSurfaceView.setLayoutParams(wideParams);
        mWideGlSurfaceView.setOnTouchListener(new EfficiencyTripleCalibrationTest$3(this, wideParams, maxLeftMargin, maxTopMargin));

        mTeleGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view_tele);
        mTeleGlSurfaceView.setEGLContextClientVersion(3);
        mTeleRenderer = new YuvRenderer(this);
        mTeleGlSurfaceView.setRenderer(mTeleRenderer);
        mTeleGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        ViewGroup.MarginLayoutParams teleParams = (ViewGroup.MarginLayoutParams) mTeleGlSurfaceView.getLayoutParams();
        teleParams.width = mainParams.width/2;
        teleParams.height = mainParams.height/2;
        // The tele view gets the same size and corner as the wide view, so the two start on top of
        // each other.
        teleParams.leftMargin = mainParams.width - teleParams.width;
        teleParams.topMargin = mainParams.height - teleParams.height;
        mTeleGlSurfaceView.setLayoutParams(teleParams);
        // The tele listener reuses the wide view's margin limits, which match because both small
        // views have the same size.
        mTeleGlSurfaceView.setOnTouchListener(new EfficiencyTripleCalibrationTest$4(this, teleParams, maxLeftMargin, maxTopMargin));

        mResultView = (TextView) findViewById(R.id.tri_camera_calibration_result);
        mCaptureL = (Button) findViewById(R.id.triple_calibration_left_capture);
        mCaptureM = (Button) findViewById(R.id.triple_calibration_middle_capture);
        mCaptureR = (Button) findViewById(R.id.triple_calibration_right_capture);
        mCalculationBtn = (Button) findViewById(R.id.triple_calibration_calculation);
        mDisplayWideAndTeleSwitch = findViewById(R.id.display_wide_tele_preview);
        mDisplayWideAndTeleSwitch.setOnCheckedChangeListener(new EfficiencyTripleCalibrationTest$5(this));
        mCaptureL.setOnClickListener(new EfficiencyTripleCalibrationTest$6(this));
        mCaptureM.setOnClickListener(new EfficiencyTripleCalibrationTest$7(this));
        mCaptureR.setOnClickListener(new EfficiencyTripleCalibrationTest$8(this));
        mCalculationBtn.setOnClickListener(new EfficiencyTripleCalibrationTest$9(this));
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcast triggers only act while the
     * activity is in the foreground.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, filter);
    }

    /**
     * Sets nine frames left to save and enables the three capture buttons. It is called once from
     * onCreate, after initialView has found the buttons.
     */
    private void resetCaptureState() {
        Logger.info(TAG, "resetCaptureState");
        mCaptureCount.set(TAKE_CAPTURE_NUM);
        mCaptureL.setEnabled(true);
        mCaptureM.setEnabled(true);
        mCaptureR.setEnabled(true);
    }

    /**
     * Turns off AE and sends three exposure times in nanoseconds, in the order main, wide and
     * tele, through the vendor tag; updatePreview then applies the builder to the repeating
     * request. Without a builder or tag it only logs. Exceptions such as an unsupported key are
     * caught and logged.
     */
    final void setAeExposureTime(long mainExposureTime, long wideExposureTime, long teleExposureTime) {
        try {
            if (mCaptureRequestBuilder != null && mSetExposureTimeTag != null) {
                Logger.info(TAG, "setAeExposureTime, mainExposureTime: " + mainExposureTime
                        + ", WideExposureTime: " + wideExposureTime
                        + ", TeleExposureTime: " + teleExposureTime);
                mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                mCaptureRequestBuilder.set(mSetExposureTimeTag, new long[]{mainExposureTime, wideExposureTime, teleExposureTime});
                mCameraManager.updatePreview();
            } else {
                Logger.error(TAG, "setAeExposureTime null!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "setAeExposureTime, exception: " + e);
        }
    }

    /**
     * Decides the outcome from both pair results: only when both are 0 is an EEPROM write
     * requested, and any other value, including -1 for not calculated, runs the failure path on
     * the UI thread.
     */
    final void showCalibrationResult() {
        Logger.info(TAG, "showCalibrationResult, mMainWideResult: " + mMainWideResult
                + ", mMainTeleResult: " + mMainTeleResult);
        if (mMainTeleResult == 0 && mMainWideResult == 0) {
            int[] dataType = new int[1];
            dataType[0] = 21;
            writeBin2Eeprom(dataType);
            mbInWritingEeprom = true;
        } else {
            mActivity.runOnUiThread(new EfficiencyTripleCalibrationTest$2(this));
        }
        Logger.info(TAG, "handleMessage, mbInWritingEeprom: " + mbInWritingEeprom);
    }

    /**
     * Puts the data-type array on the manager's own preview request builder, not on
     * mCaptureRequestBuilder, and resends the preview. The success log means only that the key was
     * set without an exception. updatePreview runs even when the tag is null.
     */
    private void writeBin2Eeprom(int[] dataType) {
        Logger.info(TAG, "writeBin2Eeprom dataType: " + Arrays.toString(dataType));
        CaptureRequest.Builder captureRequestBuilder = mCameraManager.getPreviewRequestBuilder();
        if (mRequestWriteEepromTag != null) {
            try {
                captureRequestBuilder.set(mRequestWriteEepromTag, dataType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG, "writeBin2Eeprom, success");
        }
        mCameraManager.updatePreview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efficiency_triple_calibration_test);
        startBackgroundThread();
        mActivity = this;

        // 动态获取Size
        mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mTeleRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");

        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();
        mTelePicWidth = mTeleRearSize.getWidth();
        mTelePicHeight = mTeleRearSize.getHeight();

        initialView();

        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        Intent intent = getIntent();
        // The constant comes first in equals, so a null intent action gives normal mode instead of
        // throwing.
        mbMtExtentionCalibration = "com.oplus.engineercamera.action.EfficiencyTripleCalibrationTest.EXTENTION".equals(intent.getAction());
        Logger.info(TAG, "onCreate, mbMtExtentionCalibration: " + mbMtExtentionCalibration);
        if (mbMtExtentionCalibration) {
            mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION;
            mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION;
            mMtStereoParamsFile = MT_STEREO_PARAMS_FILE_EXTENTION;
            mCameraManager.setOperationMode(36872);
        } else {
            mCameraManager.setOperationMode(32802);
        }

        mCameraId = Camera2Characteristics.findCameraIdByType(12);
        updateState();
        initConfigParams();
        resetCaptureState();
    }

    @Override
    protected void onDestroy() {
        stopBackgroundThread();
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        closeImageReaders();
        if (null != mMainImageReader) {
            mMainImageReader.close();
            mMainImageReader = null;
        }
        if (null != mWideImageReader) {
            mWideImageReader.close();
            mWideImageReader = null;
        }
        if (null != mTeleImageReader) {
            mTeleImageReader.close();
            mTeleImageReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiRegister();

        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        mWideHasCalculated = false;
        mTeleHasCalculated = false;
        mMainWideResult = DAC_STATUS_UNASSIGNED;
        mMainTeleResult = DAC_STATUS_UNASSIGNED;

        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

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
     * Writes the DAC and OIS values of the three cameras to camera.xml in the Mw directory,
     * truncating any earlier file. Any exception is logged and the file may be left partly
     * written.
     */
    public void saveCameraParams() {
        try {
            File file = new File(mSdcardTripleCalibrationMwPath, "camera.xml");
            if(!file.exists()) {
                try{
                    file.createNewFile();
                } catch(IOException exception) {
                    exception.printStackTrace();
                }
            }
            FileOutputStream fis = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fis, StandardCharsets.UTF_8.toString());
            serializer.startDocument(StandardCharsets.UTF_8.toString(), true);
            serializer.startTag(null, "Cameras");
            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "6_0");

            serializer.startTag(null, "AfDac");
            serializer.text("" + mMainCameraDacValue);
            serializer.endTag(null, "AfDac");
            serializer.startTag(null, "OisX");
            serializer.text("" + mMainCameraOisXHallValue);
            serializer.endTag(null, "OisX");
            serializer.startTag(null, "OisY");
            serializer.text("" + mMainCameraOisYHallValue);
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");

            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "6_2");
            serializer.startTag(null, "AfDac");
            serializer.text("" + mWideCameraDacValue);
            serializer.endTag(null, "AfDac");
            serializer.startTag(null, "OisX");
            serializer.text("" + 0);
            serializer.endTag(null, "OisX");
            serializer.startTag(null, "OisY");
            serializer.text("" + 0);
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");

            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "6_3");
            serializer.startTag(null, "AfDac");
            serializer.text("" + mTeleCameraDacValue);
            serializer.endTag(null, "AfDac");
            serializer.startTag(null, "OisX");
            serializer.text("" + mTeleCameraOisXHallValue);
            serializer.endTag(null, "OisX");
            serializer.startTag(null, "OisY");
            serializer.text("" + mTeleCameraOisYHallValue);
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");

            serializer.endTag(null, "Cameras");
            serializer.endDocument();
            fis.close();
        } catch (Exception e) {
            Logger.exception(TAG, "saveCamera4Params", e);
        }
    }

    /**
     * Starts one looper thread per camera. Only the main thread's handler is the custom subclass;
     * wide and tele use plain handlers that serve their reader callbacks.
     */
    public void startBackgroundThread() {
        Logger.info(TAG, "startBackgroundThread");
        mMainBackgroundThread = new HandlerThread("CameraMainBackground");
        mMainBackgroundThread.start();
        mMainBackgroundHandler = new EfficiencyTripleCalibrationTest$1(this, mMainBackgroundThread.getLooper());
        mWideBackgroundThread = new HandlerThread("CameraWideBackground");
        mWideBackgroundThread.start();
        mWideBackgroundHandler = new Handler(mWideBackgroundThread.getLooper());

        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already due finish and then stops each looper, and the handler
     * fields are nulled with it. Each null check keeps a second call harmless.
     */
    public void stopBackgroundThread() {
        if (mMainBackgroundThread != null) {
            Logger.info(TAG, "stopMainBackgroundThread");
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
     * The null check and reset keep a second call from reaching unregisterReceiver, which throws
     * for a receiver that is not registered.
     */
    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Resets the DAC state, creates the folder tree and copies the four config files from assets
     * only where they are missing, so edited copies on the sdcard are kept. It uses the
     * directories chosen for the current mode.
     */
    public void updateState() {
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        ensureTripleCalibrationDirectoryExist();
        File calibrationCfg = new File(mSdcardTripleCalibrationMwPath + CALIBRATION_CONFIGURE);
        if (!calibrationCfg.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER, CALIBRATION_CONFIGURE, mSdcardTripleCalibrationMwPath);
        }
        calibrationCfg = new File(mSdcardTripleCalibrationMwPath + INPUT_PARAMS);
        if (!calibrationCfg.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER, INPUT_PARAMS, mSdcardTripleCalibrationMwPath);
        }
        calibrationCfg = new File(mSdcardTripleCalibrationMtPath + CALIBRATION_CONFIGURE);
        if (!calibrationCfg.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER, CALIBRATION_CONFIGURE, mSdcardTripleCalibrationMtPath);
        }
        calibrationCfg = new File(mSdcardTripleCalibrationMtPath + INPUT_PARAMS);
        if (!calibrationCfg.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER, INPUT_PARAMS, mSdcardTripleCalibrationMtPath);
        }
    }

    /**
     * Maps broadcast actions onto the on-screen buttons, so remote triggers go through the same checks
     * as a tap.
     */
    static class MMIReceiver extends BroadcastReceiver {
        /**
         * Keeps a strong reference to the activity; the receiver is dropped in
         * unregisterMmiRegister.
         */
        final EfficiencyTripleCalibrationTest calibrationTest;

        MMIReceiver(EfficiencyTripleCalibrationTest test) {
            super();
            this.calibrationTest = test;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("EfficiencyTripleCalibrationTest", "onReceive, action: " + action);
            // Negative, zero and positive map to the L, M and R buttons, which save the _1, _0 and _2
            // files. Unmatched actions are ignored.
            if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE".equals(action)) {
                this.calibrationTest.mCaptureL.performClick();
            }
            else if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE".equals(action)) {
                this.calibrationTest.mCaptureM.performClick();
            }
            else if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE".equals(action)) {
                this.calibrationTest.mCaptureR.performClick();
            }
            else if("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION".equals(action)) {
                this.calibrationTest.mCalculationBtn.performClick();
            }
            else if("com.oplus.engineercamera.action.EXIT".equals(action)) {
                // finish starts the normal shutdown, so onPause unregisters this receiver and
                // onDestroy releases the camera.
                this.calibrationTest.finish();
            }
        }
    }

    /**
     * Handles main camera frames in two phases: exposure tuning until mMainAeResult reports finished,
     * then saving one raw frame per shutter click.
     */
    static class MainImageReaderCallback implements ImageReader.OnImageAvailableListener {
        final EfficiencyTripleCalibrationTest calibrationTest;

        MainImageReaderCallback(EfficiencyTripleCalibrationTest test) {
            this.calibrationTest = test;
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main image available listener");
            // Each listener call takes exactly one image, so the reader queue is drained one frame
            // per callback.
            Image image = reader.acquireNextImage();
            long timestamp = image.getTimestamp();
            int rawWidth = reader.getWidth();
            int rawHeight = reader.getHeight();
            // Frames larger than the threshold size are scaled to the medium preview size
            Size previewSize = CameraConstants.photoSizeSmall;
            if((CameraConstants.photoSizeLarge.getWidth() < rawWidth) && (CameraConstants.photoSizeLarge.getHeight() < rawHeight)) {
                previewSize = CameraConstants.photoSizeMedium;
            }

            int previewWidth = previewSize.getWidth();
            int previewHeight = previewSize.getHeight();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int remaining = buffer.remaining();
            byte[] rawData = new byte[remaining];
            // The raw bytes are copied out before close(), so the image returns to the reader while
            // the copy is still used for display and saving.
            buffer.get(rawData, 0, remaining);
            image.close();
            // 10 is the raw bit depth, and the output is already scaled to the chosen preview
            // size.
            byte[] yuvData = ImageProcessingUtilJNI.raw2yuv(rawData, rawWidth, rawHeight, 10, this.calibrationTest.mMainBayerPattern, "", 17, "", previewWidth, previewHeight);
            // YUV420 needs width*height*3/2 bytes. For example, 640x480 needs 460800.
            byte[] rotatedYuv = new byte[previewWidth * previewHeight * 3 / 2];
            long startTime = System.nanoTime();
            ImageProcessingUtilJNI.YUV420pRotateY(rotatedYuv, yuvData, previewWidth, previewHeight, 90);
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main YUV420pRotate time cost: " + (System.nanoTime() - startTime) / 1000 + "us");
            startTime = System.currentTimeMillis();
            // The 90-degree rotation swaps the dimensions, so height is passed before width.
            CameraUtil.displayYuvData(this.calibrationTest.mMainRenderer, this.calibrationTest.mMainGlSurfaceView, rotatedYuv, previewHeight, previewWidth);
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main displayYUV420pData time cost: " + (System.currentTimeMillis() - startTime));
            // Until AE is finished, every frame goes to exposure tuning and shutter clicks are not
            // served.
            if(!this.calibrationTest.mMainAeResult.isFinish) {
                // Skips frames taken before the preview timestamp or before the target exposure is
                // applied, so the algorithm only measures frames from the latest settings.
                if((timestamp < this.calibrationTest.mPreviewFrameTimeStamp) || (this.calibrationTest.mMainPreviewExposureTime != this.calibrationTest.mMainTargetExposureTime)) {
                    Logger.error("EfficiencyTripleCalibrationTest", "onImageAvailable, main ae algo, mPreviewFrameTimeStamp: " + this.calibrationTest.mPreviewFrameTimeStamp + ", mainDumpFrameTimeStamp:" + timestamp + ", mMainPreviewExposureTime:" + this.calibrationTest.mMainPreviewExposureTime + ", mMainTargetExposureTime:" + this.calibrationTest.mMainTargetExposureTime);
                    return;
                }

                // The YUV is dumped first, then the AE algorithm runs on both the dump path and
                // the in-memory buffer.
                CameraUtil.dumpPreview(rotatedYuv, this.calibrationTest.mMainYuvPath);
                AeAverageGJNI.getAverageG(this.calibrationTest.mMainYuvPath, rotatedYuv, this.calibrationTest.mMainAeResult, previewWidth, previewHeight, this.calibrationTest.mMainBayerPattern, this.calibrationTest.mMainAeSpec, 64, 3);
                // The last list entries hold the newest result. An empty list throws
                // IndexOutOfBoundsException, and a non-numeric entry throws NumberFormatException.
                this.calibrationTest.mMainTargetDeltaTime = Long.parseLong(((String)this.calibrationTest.mMainAeResult.DeltaTime.get(this.calibrationTest.mMainAeResult.DeltaTime.size() - 1)));
                this.calibrationTest.mMainTargetExposureTime = Long.parseLong(((String)this.calibrationTest.mMainAeResult.ExposureTime.get(this.calibrationTest.mMainAeResult.ExposureTime.size() - 1)));
                // All three targets are sent together, so the other cameras get their current targets
                // again.
                this.calibrationTest.setAeExposureTime(this.calibrationTest.mMainTargetExposureTime, this.calibrationTest.mWideTargetExposureTime, this.calibrationTest.mTeleTargetExposureTime);
                return;
            }

            if(!this.calibrationTest.mbMainShutterButtonClicked) {
                return;
            }

            // Save the frame only after a few frames have passed since the shutter click
            this.calibrationTest.mMainDelayedFrameNumber++;
            // The counter only advances while the shutter flag is set, so exactly the sixth frame
            // after a click is saved.
            if(6 != this.calibrationTest.mMainDelayedFrameNumber) {
                return;
            }

            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main mMainDelayedFrameNumber: " + this.calibrationTest.mMainDelayedFrameNumber);
            // The flag and counter are reset before the files are written, so the next click
            // starts a new delay of six frames.
            this.calibrationTest.mbMainShutterButtonClicked = false;
            this.calibrationTest.mMainDelayedFrameNumber = 0;
            String rawName = "";
            String bmpName;
            // Angle 2 saves _0, angle 1 saves _1 and angle 3 saves _2. Any other angle leaves both
            // names empty.
            switch(this.calibrationTest.mCaptureAngle) {
                case 1: {
                    rawName = "main_1.raw";
                    bmpName = "main_1.bmp";
                    break;
                }
                case 2: {
                    rawName = "main_0.raw";
                    bmpName = "main_0.bmp";
                    break;
                }
                case 3: {
                    rawName = "main_2.raw";
                    bmpName = "main_2.bmp";
                    break;
                }
                default: {
                    bmpName = rawName;
                    break;
                }
            }

            // The same main frame goes to both the Mw and Mt directories. The bitmap uses
            // mMainPicWidth by mMainPicHeight, not the reader size.
            CameraUtil.dumpPreview(rawData, this.calibrationTest.mSdcardTripleCalibrationMwPath + rawName);
            ImageProcessingUtilJNI.raw2bmp(rawData, this.calibrationTest.mMainPicWidth, this.calibrationTest.mMainPicHeight, this.calibrationTest.mMainBayerPattern, 10, this.calibrationTest.mSdcardTripleCalibrationMwPath + bmpName, this.calibrationTest.errMsg);
            CameraUtil.dumpPreview(rawData, this.calibrationTest.mSdcardTripleCalibrationMtPath + rawName);
            ImageProcessingUtilJNI.raw2bmp(rawData, this.calibrationTest.mMainPicWidth, this.calibrationTest.mMainPicHeight, this.calibrationTest.mMainBayerPattern, 10, this.calibrationTest.mSdcardTripleCalibrationMtPath + bmpName, this.calibrationTest.errMsg);
            // One decrement per saved camera frame. The calculation button needs the count back at
            // zero.
            this.calibrationTest.mCaptureCount.decrementAndGet();
            Logger.info("EfficiencyTripleCalibrationTest", "onImageAvailable, main raw end");
        }
    }
}
