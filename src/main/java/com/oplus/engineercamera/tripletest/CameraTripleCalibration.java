/*
 * Runs a two-camera stereo calibration screen: the main sensor is paired with a second sensor, and
 * camera type 8 or 11 picks which pair, which sensor size and which sdcard folder is used.
 * onCreate starts two handler threads, builds the views and the camera manager, picks the folder
 * and reads optional AE settings. onResume then rebuilds the image readers and reopens the camera.
 * Capture buttons, or broadcasts that click them, collect frames while mCaptureCount tracks how
 * many remain. doCalculation runs the native calibration on a worker thread, copies the resulting
 * bin file to persist storage, and asks the camera through a vendor request tag to write it to
 * EEPROM.
 */
package com.oplus.engineercamera.tripletest;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.OplusHalClientJNI;
import com.oplus.engineercamera.utils.autofocus.ae.AeResult;
import com.oplus.engineercamera.utils.autofocus.ae.AeSpec;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;
import app.camera.CaptureCallback;
import app.config.CameraConfig;
import app.gl.YuvRenderer;
import app.log.Logger;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CameraTripleCalibration extends Activity {

    private static final String TAG = "CameraTripleCalibration";

    /**
     * Asset folders that updateState copies the default calibration config and input files from,
     * one folder per camera pair.
     */
    private static final String ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER = "triple_camera_calibration_param_mw";
    private static final String ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER = "triple_camera_calibration_param_mt";
    /**
     * Both file names are joined to mSdcardTripleCalibrationPath in doCalculation, so the copies
     * in the selected folder are the ones passed to the native calibration.
     */
    private static final String CALIBRATION_CONFIGURE = "calibrationCfg.xml";
    private static final String INPUT_PARAMS = "inputparam.xml";
    /**
     * Dump subfolders that ensureTripleCalibrationDirectoryExist creates: main and wide under the
     * MW folder, tele under the MT folder.
     */
    private static final String MAIN_DUMP = "main_dump/";
    private static final String WIDE_DUMP = "wide_dump/";
    private static final String TELE_DUMP = "tele_dump/";
    /**
     * Passed as maxImages to every ImageReader; a reader holding three images that are not yet
     * closed cannot hand out another one.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    /**
     * resetCaptureState loads this into mCaptureCount and onCaptureDone decrements it by one per
     * finished capture.
     */
    private static final int TAKE_CAPTURE_NUM = 6;
    private static final int GET_AF_DAC_SIZE = 3;
    private static final int GET_OIS_HALL_SIZE = 4;
    private static final int GET_AE_EXPOSURE_TIME_SIZE = 3;
    /**
     * Capture angle codes; mCaptureAngle starts at the negative one.
     */
    private static final int TAKE_PICTURE_NEGATIVE = 1;
    private static final int TAKE_PICTURE_ZERO = 2;
    private static final int TAKE_PICTURE_POSITIVE = 3;
    private static final int MSG_CALCULATION = 0;
    static public int sTestPass = -1;
    /**
     * Selects the DAC and OIS arrays, the output bin file and the EEPROM data code used in
     * doCalculation.
     */
    private static final int CALCULATION_TYPE_MAIN_WIDE = 0;
    private static final int CALCULATION_TYPE_MAIN_TELE = 1;
    private static final int CALCULATION_TYPE_OTHERS = 2;
    private static final int IMAGE_PROCESSING_BITS = 10;

    /**
     * Each entry pairs a persist path with an sdcard path and a data path for one rear camera,
     * plus a trailing count of 17, taken as it stands.
     */
    static final BackupFileInfo[] DUMP_FILE_INFO_MODEL_ARR = {
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin", "/sdcard/rear_camera_SN.bin", "/data/engineercamera/rear_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin", "/sdcard/rear_second_camera_SN.bin", "/data/engineercamera/rear_second_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_third_camera_SN.bin", "/sdcard/rear_third_camera_SN.bin", "/data/engineercamera/rear_third_camera_SN.bin", 17),
    };
    /**
     * States for mInitializedDacState; updateState and onPause both put it back to unassigned.
     */
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    /**
     * Output bin names that doCalculation copies from the sdcard folders to persist storage after
     * a calibration succeeds.
     */
    private static final String W_DISTORTION_PARAMS_FILE = "distortionParams.bin";
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    /**
     * Default folder, used until updateState switches to the MW or MT folder for camera type 8 or
     * 11.
     */
    private static final String SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH = "/sdcard/triple_calibration/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    /**
     * onCreate creates this persist folder if it is absent.
     */
    private static final String PERSIST_TRIPLE_CALIBRATION_PATH = "/mnt/vendor/persist/camera/triple_calibration/";

    int mInitializedDacState = DAC_STATUS_UNASSIGNED;

    /**
     * onCreate fills these from the configured sizes, and updateState overwrites the wide pair
     * with the third rear size for camera type 11; initImageReader sizes its readers from them.
     */
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mWidePicWidth = 0;
    int mWidePicHeight = 0;
    int mCaptureAngle = TAKE_PICTURE_NEGATIVE;

    /**
     * AF DAC and OIS hall readings that doCalculation passes to the native calibration and that
     * the two XML writers save.
     */
    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;

    int mMainCameraOisXHallValue = 0;
    int mMainCameraOisYHallValue = 0;
    int mTeleCameraOisXHallValue = 0;
    int mTeleCameraOisYHallValue = 0;

    /**
     * Colour filter arrangements of the two physical cameras, read in initImageReader each time
     * the readers are rebuilt.
     */
    int mMainBayerPattern = 0;
    int mSubBayerPattern = 0;

    /**
     * Replaced in onCreate by a lookup on camera type 12 or on mCameraType, depending on a config
     * switch.
     */
    int mCameraId = Camera2Characteristics.getRearCameraId();
    /**
     * Taken from the camera_type intent extra in onCreate, default 8; 8 selects the MW pair, 11
     * the MT pair.
     */
    int mCameraType = 0;

    boolean mbMainShutterButtonClicked = false;
    boolean mbSubShutterButtonClicked = false;
    /**
     * Set by doCalculation after a successful calculation, when the EEPROM write has been
     * requested.
     */
    boolean mbInWritingEeprom = false;
    String mErrMsg = "";

    String mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH;
    EngineerCameraManager mEngineerCameraManager = null;
    private TextureView mTextureView = null;
    TextView mResultView = null;
    Button mCaptureL = null;
    Button mCaptureM = null;
    Button mCaptureR = null;
    Button mCalculationBtn = null;
    Size mRearSize = null;
    Size mSecondRearSize = null;
    Size mThirdRearSize = null;
    private MMIReceiver mMmiReceiver = null;
    Activity mActivity = null;

    private HandlerThread mRgbBackgroundThread = null;
    Handler mRgbBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;

    private RadioGroup mCameraSelector = null;

    /**
     * Captures still expected; six after resetCaptureState, one less after each onCaptureDone.
     */
    AtomicInteger mCaptureCount = new AtomicInteger(0);
    private ImageReader mMainImageReader = null;
    private ImageReader mSubImageReader = null;
    private ImageReader mMainPreviewImageReader = null;
    private ImageReader mSubPreviewImageReader = null;

    GLSurfaceView mMainGlSurfaceView = null;            //主相机 gl surface view
    YuvRenderer mMainRenderer = null;                   //主相机 yuv 渲染器
    GLSurfaceView mSubGlSurfaceView = null;             //副相机 gl surface view
    YuvRenderer mSubRenderer = null;                   //副相机 yuv 渲染器
    CaptureRequest.Builder mCaptureRequestBuilder = null; //captureRequest
    CaptureRequest.Key mSetAfDacVendorTag = null;       //设置af dac
    CaptureRequest.Key mOisControlStateTag = null;      //OIS控制状态
    CaptureRequest.Key mRequestWriteEepromTag = null;   //标定结果写入eeprom
    CaptureRequest.Key mSetExposureTimeTag = null;      //设置曝光时长
    List mCaptureRequestKeys = null;                    //所有类型的requestKey
    CaptureResult.Key mGetOisHallTag = null;            //获取OIS Hall值
    CaptureResult.Key mGetAfDacVendorTag = null;        //获取DAC
    CaptureResult.Key mResultWriteEepromTag = null;     //result标定写入eeprom
    CaptureResult.Key mGetExposureTimeTag = null;       //获取曝光时长
    List mTotalCaptureResultKeys = null;                //所有类型的自定义resultKey
    long mFrameNumber = 0;                              //存放帧号的变量
    long mPreviewFrameTimeStamp = 0;                    //预览帧曝光开始时刻
    long mMainTargetDeltaTime = 0;                        //主相机预览帧补偿曝光时间
    long mMainPreviewExposureTime = 0;                    //主相机预览曝光时长
    long mMainTargetExposureTime = 10000000;              //主相机目标曝光时长,默认10ms(近焦)
    long mWideTargetDeltaTime = 0;                        //wide相机预览帧补偿曝光时间
    long mWidePreviewExposureTime = 0;                    //wide相机预览曝光时长
    long mWideTargetExposureTime = 10000000;              //wide相机目标曝光时长,默认10ms(近焦)
    long mTeleTargetDeltaTime = 0;                        //tele相机预览帧补偿曝光时间
    long mTelePreviewExposureTime = 0;                    //tele相机预览曝光时长
    long mTeleTargetExposureTime = 10000000;              //tele相机目标曝光时长,默认10ms(近焦)
    float mMainTargetExposureRatio = 1;                   //拍照曝光比例
    float mWideTargetExposureRatio = 1;                   //拍照曝光比例
    float mTeleTargetExposureRatio = 1;                   //拍照曝光比例
    String mMainYuvPath = "";
    String mWideYuvPath = "";
    String mTeleYuvPath = "";
    AeResult mMainAeResult = new AeResult();
    AeSpec mMainAeSpec = new AeSpec();
    AeResult mWideAeResult = new AeResult();
    AeSpec mWideAeSpec = new AeSpec();
    AeResult mTeleAeResult = new AeResult();
    AeSpec mTeleAeSpec = new AeSpec();
    /**
     * Both callbacks are handed to the camera manager in onCreate, one for camera events and one
     * for preview capture results.
     */
    private CaptureCallback mOnCameraStateListener = new CameraTripleCalibration$10(this);

    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraTripleCalibration$11(this);

    /**
     * 标定计算
     * 在此调用JNI接口, 进行标定计算, 得到标定数据
     */
    @WorkerThread
    final void doCalculation(int calculationType) {
        new CameraDualCalibrationJNI();
        // The config, input and output paths all come from the folder that updateState chose, so
        // the camera type must be settled before this runs.
        String strCalibrationConfigure = mSdcardTripleCalibrationPath + CALIBRATION_CONFIGURE;
        String strInputParams = mSdcardTripleCalibrationPath + INPUT_PARAMS;
        String infoFilePath = mSdcardTripleCalibrationPath;
        float[] sortedOisHall;
        int sortedOisHallLength;
        int[] sortedDac;
        int sortedDacLength;
        // For a two-camera type the hall readings are widened to float and the DACs are paired
        // main first; for example main DAC 300 and wide DAC 280 give {300, 280} with length 2.
        if (calculationType == CALCULATION_TYPE_MAIN_WIDE) {
            sortedOisHall = new float[]{mMainCameraOisXHallValue, mMainCameraOisYHallValue};
            sortedOisHallLength = 2;
            sortedDac = new int[]{mMainCameraDacValue, mWideCameraDacValue};
            sortedDacLength = 2;
        } else if (CALCULATION_TYPE_MAIN_TELE == calculationType) {
            sortedOisHall = new float[]{mMainCameraOisXHallValue, mMainCameraOisYHallValue};
            sortedOisHallLength = 2;
            sortedDac = new int[]{mMainCameraDacValue, mTeleCameraDacValue};
            sortedDacLength = 2;
        } else {
            // Any other type passes null arrays with zero lengths to the native call.
            sortedOisHall = null;
            sortedDac = null;
            sortedOisHallLength = 0;
            sortedDacLength = 0;
        }
        // The folder is passed twice, as the two output folders, and info files go to the same
        // place; a return code of 0 means success and anything else is failure.
        int result = CameraDualCalibrationJNI.DoCalibrationWithRetCode(
                strCalibrationConfigure,
                strInputParams,
                mSdcardTripleCalibrationPath, mSdcardTripleCalibrationPath,
                sortedOisHall, sortedOisHallLength, sortedDac, sortedDacLength,
                infoFilePath);
        Logger.i(TAG, "doCalculation, calibType: " + calculationType + ", result: " + result);
        //只有标定成功的时候才有可能写EEPROM
        if (result == 0) {
            //标定计算成功,将标定二进制文件写入persist和EEPROM
            if (calculationType == CALCULATION_TYPE_MAIN_WIDE) {
                // Tries to copy the bin file from the MW folder into persist storage through the
                // HAL client; the boolean reports whether that worked.
                boolean mwBinWriteSuccess = CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(), SDCARD_TRIPLE_CALIBRATION_MW_PATH + MW_STEREO_PARAMS_FILE,
                        "/mnt/vendor/persist/camera/" + MW_STEREO_PARAMS_FILE);
                Logger.i(TAG, "doCalculation, mwBinWriteSuccess: " + mwBinWriteSuccess);
                //如果写persit失败，从文件系统去拿
                if (!mwBinWriteSuccess) {
                    // Fallback path: read the bin into memory and save it through the vendor-file
                    // helper; if the file cannot be read, the failure is only logged.
                    byte[] img = CameraUtil.readFileToBytes(SDCARD_TRIPLE_CALIBRATION_MW_PATH + MW_STEREO_PARAMS_FILE);
                    if (null != img) {
                        EngineerHalHelper.saveVendorFile(MW_STEREO_PARAMS_FILE, img);
                    } else {
                        Logger.e(TAG, "doCalculation, error, img is null");
                    }
                }
                // Requests the EEPROM write with data code 11 for this pair; the main-tele branch
                // uses 12 and the other branch uses 13.
                writeBin2Eeprom(new int[]{11});
            } else if (CALCULATION_TYPE_MAIN_TELE == calculationType) {
                boolean mtBinWriteSuccess = CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(), SDCARD_TRIPLE_CALIBRATION_MT_PATH + MT_STEREO_PARAMS_FILE,
                        "/mnt/vendor/persist/camera/" + MT_STEREO_PARAMS_FILE);
                Logger.i(TAG, "doCalculation, mtBinWriteSuccess: " + mtBinWriteSuccess);
                //如果写persit失败，从文件系统去拿
                if (!mtBinWriteSuccess) {
                    byte[] img = CameraUtil.readFileToBytes(mSdcardTripleCalibrationPath + MT_STEREO_PARAMS_FILE);
                    if (null != img) {
                        EngineerHalHelper.saveVendorFile(MT_STEREO_PARAMS_FILE, img);
                    } else {
                        Logger.e(TAG, "doCalculation, error, img is null");
                    }
                }
                writeBin2Eeprom(new int[]{12});
            } else if (CALCULATION_TYPE_OTHERS == calculationType) {
                boolean wideDistortionBinWriteSuccess = CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(), SDCARD_TRIPLE_CALIBRATION_DEFAULT_PATH + W_DISTORTION_PARAMS_FILE,
                        "/mnt/vendor/persist/camera/" + W_DISTORTION_PARAMS_FILE);
                Logger.i(TAG, "doCalculation, wideDistortionBinWriteSuccess: " + wideDistortionBinWriteSuccess);
                if (!wideDistortionBinWriteSuccess) {
                    byte[] img = CameraUtil.readFileToBytes(mSdcardTripleCalibrationPath + W_DISTORTION_PARAMS_FILE);
                    if (null != img) {
                        EngineerHalHelper.saveVendorFile(W_DISTORTION_PARAMS_FILE, img);
                    } else {
                        Logger.e(TAG, "doCalculation, error, img is null");
                    }
                }
                writeBin2Eeprom(new int[]{13});
            }
            // Set only on the success path, after the persist copy and the EEPROM request for the
            // chosen type.
            mbInWritingEeprom = true;
        } else {
            Logger.e(TAG, "handleMessage, caculate failed");
        }
        //测试项结论判断
        EngineerCameraTest.notifyTestState(result == 0);
        // The result is shown on the UI thread because this method runs on a worker thread; the
        // result code goes into the runnable twice, alongside the type.
        mActivity.runOnUiThread(new CameraTripleCalibration$3(this, result, calculationType, result));
    }

    private void ensureTripleCalibrationDirectoryExist() {
        Logger.i(TAG, "ensureTripleCalibrationDirectoryExist");
        // Creates the currently selected folder, then always creates the MW and MT dump subfolders
        // too, whichever camera type is active.
        File folder = new File(mSdcardTripleCalibrationPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        folder = new File(SDCARD_TRIPLE_CALIBRATION_MW_PATH + MAIN_DUMP);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        folder = new File(SDCARD_TRIPLE_CALIBRATION_MW_PATH + WIDE_DUMP);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        folder = new File(SDCARD_TRIPLE_CALIBRATION_MT_PATH + TELE_DUMP);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private void initConfigParams() {
        // Loads near-focus exposure times and AE target limits from an optional XML file; if the
        // folder or the file is missing, the defaults stay.
        File cfgFolder = new File("/sdcard/camera_its_cfg/");
        if (!cfgFolder.exists()) {
            Logger.e(TAG, "initConfigParams, cfg folder is not exist, so return");
            // The folder is created empty and the method returns, so on a first run every field
            // keeps its default value.
            cfgFolder.mkdir();
            return;
        }
        File cfgFile = new File("/sdcard/camera_its_cfg/", "ITS_MULTICALIBRATE_OIS_Param.xml");
        if (!cfgFile.exists()) {
            Logger.e(TAG, "initConfigParams, load cfg file error, so return");
            return;
        }
        try (FileInputStream fin = new FileInputStream(cfgFile)) {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(fin, StandardCharsets.UTF_8.toString());
            int eventType = pullParser.getEventType();
            String tagName, attr = null;
            boolean sectionFlag = false;
            // Walks every parser event; getName returns the tag name only on start and end tags,
            // and null on text events.
            while (XmlPullParser.END_DOCUMENT != eventType) {
                tagName = pullParser.getName();
                // The flag flips at both the start tag and the end tag of ITS_MULTI_Param, so it
                // is true only for events inside that section.
                if ("ITS_MULTI_Param".equals(tagName)) {
                    sectionFlag = !sectionFlag;
                }
                if (sectionFlag && eventType == XmlPullParser.START_TAG) {
                    // An element that carries a CameraType attribute sets the camera that the
                    // following value elements apply to, until another such element appears.
                    String cameraType = pullParser.getAttributeValue(null, "CameraType");
                    if (cameraType != null) {
                        attr = pullParser.getAttributeValue(null, "CameraType");
                        Logger.i(TAG, "initConfigParams, attr: " + attr);
                    } else {
                        if ("exposureTimeNear".equals(tagName)) {
                            try {
                                // nextText reads the element body, e.g. a value of 10 gives 1e6f *
                                // 10 = 10000000, the same as the field default.
                                float exposureTimenear = Float.parseFloat(pullParser.nextText());

                                if (attr != null) {
                                    // R0 maps to main and R1 to wide; any other attribute value,
                                    // including unknown ones, maps to tele.
                                    if ("R0".equals(attr)) {
                                        mMainTargetExposureTime = (long) (1e6f * exposureTimenear);
                                    } else if ("R1".equals(attr)) {
                                        mWideTargetExposureTime = (long) (1e6f * exposureTimenear);
                                    } else {
                                        mTeleTargetExposureTime = (long) (1e6f * exposureTimenear);
                                    }
                                } else {
                                    Logger.e(TAG, "initConfigParams, attr is null!");
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, "initConfigParams, get exposureTime, e: " + e);
                            }
                        } else if ("dstMax".equals(tagName)) {
                            // Unlike the exposure value, an unparsable dstMax or dstMin throws to
                            // the outer catch, which ends the parse and leaves all later values at
                            // their defaults.
                            int maxVal = Integer.parseInt(pullParser.nextText());

                            if (attr != null) {
                                AeSpec mSpec = null;
                                if ("R0".equals(attr)) {
                                    mSpec = mMainAeSpec;

                                } else if ("R1".equals(attr)) {
                                    mSpec = mWideAeSpec;
                                } else {
                                    mSpec = mTeleAeSpec;
                                }
                                mSpec.dst_max = maxVal;
                            } else {
                                Logger.e(TAG, "initConfigParams, attr is null!");
                            }

                        } else if ("dstMin".equals(tagName)) {
                            int minVal = Integer.parseInt(pullParser.nextText());

                            if (attr != null) {
                                AeSpec mSpec = null;
                                if ("R0".equals(attr)) {
                                    mSpec = mMainAeSpec;

                                } else if ("R1".equals(attr)) {
                                    mSpec = mWideAeSpec;
                                } else {
                                    mSpec = mTeleAeSpec;
                                }
                                mSpec.dst_min = minVal;
                            } else {
                                Logger.e(TAG, "initConfigParams, attr is null!");
                            }
                        }
                    }
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            Logger.e(TAG, "initConfigureParams, e: " + e);
        }

        // Logs the final values whether they came from the file or are the defaults.
        Logger.i(TAG, "initConfigParams,"
                + " mMainTargetExposureTime: " + mMainTargetExposureTime + ", mWideTargetExposureTime: " + mWideTargetExposureTime
                + ", mTeleTargetExposureTime: " + mTeleTargetExposureTime
                + ", main dst max: " + mMainAeSpec.dst_max + ", wide dst max: " + mWideAeSpec.dst_max + ", tele dst max: " + mTeleAeSpec.dst_max
                + ", main dst min: " + mMainAeSpec.dst_min + ", wide dst min: " + mWideAeSpec.dst_min + ", tele dst min: " + mTeleAeSpec.dst_min);
    }

    //初始化ImageReader
    final void initImageReader() {
        // This runs on every resume, so readers from the previous session are closed before new
        // ones replace them.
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

        // The YUV readers receive still captures; the sub reader is sized with the wide fields,
        // which updateState set from the second or third rear size.
        mMainImageReader = ImageReader.newInstance(mMainPicWidth, mMainPicHeight, ImageFormat.YUV_420_888,
                MAX_IMAGE_COUNT);
        mSubImageReader = ImageReader.newInstance(mWidePicWidth, mWidePicHeight, ImageFormat.YUV_420_888,
                MAX_IMAGE_COUNT);

        //预览相关的ImageReader
        ImageReader mainPreviewImageReader = ImageReader.newInstance(
                mMainPicWidth, mMainPicHeight,
                ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        mainPreviewImageReader.setOnImageAvailableListener(
                new CameraTripleCalibration$MainImageReaderCallback(this), mRgbBackgroundHandler);
        mEngineerCameraManager.setFirstSlotPreviewReader(mainPreviewImageReader);
        mMainPreviewImageReader = mainPreviewImageReader;
        ImageReader subPreviewImageReader = ImageReader.newInstance(
                mWidePicWidth, mWidePicHeight,
                ImageFormat.RAW_SENSOR, MAX_IMAGE_COUNT);
        subPreviewImageReader.setOnImageAvailableListener(
                new CameraTripleCalibration$SubImageReaderCallback(this), mTeleBackgroundHandler);
        mSubPreviewImageReader = subPreviewImageReader;

        // Physical ids of the logical camera picked in onCreate; the main id always comes from the
        // first lookup.
        String[] parentPhysicalIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        String mainPhyId = Camera2Characteristics.getMainPhysicalId(parentPhysicalIds);
        String subPhyId;
        // Type 8 uses the second physical camera in the second slot; every other type prefers the
        // third physical camera, falls back to the second, and uses the third slot.
        if (8 == mCameraType) {
            subPhyId = Camera2Characteristics.getSubPhysicalId(parentPhysicalIds);
            mEngineerCameraManager.setSecondSlotPreviewReader(subPreviewImageReader);
            //设置3 id的预览
            mEngineerCameraManager.setSlotReaders(mainPhyId, mMainImageReader, subPhyId,
                    mSubImageReader, null, null);
        } else {
            subPhyId = Camera2Characteristics.getThirdPhysicalId(parentPhysicalIds);
            if (subPhyId == null) { // 如果没有第三个物理摄像头，使用第二个
                subPhyId = Camera2Characteristics.getSubPhysicalId(parentPhysicalIds);
            }
            mEngineerCameraManager.setThirdSlotPreviewReader(subPreviewImageReader);
            //设置3 id的预览
            mEngineerCameraManager.setSlotReaders(mainPhyId, mMainImageReader, null,
                    null, subPhyId, mSubImageReader);
        }
        // parseInt needs both physical ids to be numeric strings, otherwise it throws.
        mMainBayerPattern = Camera2Characteristics.getColorFilterArrangement(Integer.parseInt(mainPhyId), 0);
        mSubBayerPattern = Camera2Characteristics.getColorFilterArrangement(Integer.parseInt(subPhyId), 0);
        Logger.i(TAG, "initImageReader, mainId: " + mainPhyId
                + ", subId: " + subPhyId
                + ", mMainBayerPattern: " + mMainBayerPattern
                + ", mSubBayerPattern: " + mSubBayerPattern);
    }

    private void initTextureView() {
        Logger.i(TAG, "initTextureView");
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = findViewById(R.id.camera_preview_layout);
        int width = CameraUtil.getScreenWidth(this);
        // The preview has a 4:3 portrait shape, e.g. a 1080-pixel screen width gives a height of
        // 1440.
        int height = (int) (width * 4F / 3F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        int rawY = getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
        params.topMargin = rawY;

        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(mTextureView);

        mMainGlSurfaceView = findViewById(R.id.gl_surface_view_main);
        // Only the main GL view takes the computed size and top margin; the sub view is sized from
        // it below.
        mMainGlSurfaceView.setLayoutParams(params);
        // The renderers need an OpenGL ES 3 context.
        mMainGlSurfaceView.setEGLContextClientVersion(3);
        mMainRenderer = new YuvRenderer(this);
        mMainGlSurfaceView.setRenderer(mMainRenderer);
        // Frames are drawn only when a render is requested, not continuously.
        mMainGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        //右下角的小窗口
        mSubGlSurfaceView = findViewById(R.id.gl_surface_view_sub);
        mSubGlSurfaceView.setEGLContextClientVersion(3);
        mSubRenderer = new YuvRenderer(this);
        mSubGlSurfaceView.setRenderer(mSubRenderer);
        mSubGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        ViewGroup.MarginLayoutParams mainParams = (ViewGroup.MarginLayoutParams) mMainGlSurfaceView.getLayoutParams();
        ViewGroup.MarginLayoutParams subParams = (ViewGroup.MarginLayoutParams) mSubGlSurfaceView.getLayoutParams();
        // The sub view is half the main view's size and pinned to its bottom-right corner, e.g. a
        // 1080x1440 main view gives a 540x720 sub view at left 540 and top 720.
        subParams.width = mainParams.width / 2;
        subParams.height = mainParams.height / 2;
        int subLeftMargin = mainParams.width - subParams.width;
        int subTopMargin = mainParams.height - subParams.height;
        subParams.leftMargin = subLeftMargin;
        subParams.topMargin = subTopMargin;
        mSubGlSurfaceView.setLayoutParams(subParams);
        // The touch listener gets the base margins so it can move the small view relative to that
        // corner.
        mSubGlSurfaceView.setOnTouchListener(new CameraTripleCalibration$4(this, subParams, subLeftMargin, subTopMargin));
    }

    private void initialView() {
        Logger.i(TAG, "initialView");

        mCameraSelector = findViewById(R.id.camera_selector);
        // Checks the radio button matching the camera type; other types leave the selector
        // unchecked.
        if (8 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mw);
        } else if (11 == mCameraType) {
            mCameraSelector.check(R.id.open_camera_mt);
        }
        // The listener is attached after the initial check, so that preselection does not go
        // through it.
        mCameraSelector.setOnCheckedChangeListener(new CameraTripleCalibration$5(this));

        mResultView = findViewById(R.id.tri_camera_calibration_result);
        mCaptureL = findViewById(R.id.triple_calibration_left_capture);
        mCaptureM = findViewById(R.id.triple_calibration_middle_capture);
        mCaptureR = findViewById(R.id.triple_calibration_right_capture);
        mCalculationBtn = findViewById(R.id.triple_calibration_calculation);
        // The four buttons are also what MMIReceiver clicks, so broadcasts and taps run the same
        // handlers.
        mCaptureL.setOnClickListener(new CameraTripleCalibration$6(this));
        mCaptureM.setOnClickListener(new CameraTripleCalibration$7(this));
        mCaptureR.setOnClickListener(new CameraTripleCalibration$8(this));
        mCalculationBtn.setOnClickListener(new CameraTripleCalibration$9(this));
    }

    /**
     * Synchronized and atomic; there is no lower bound here, so extra calls take the count below
     * zero.
     */
    final synchronized void onCaptureDone() {
        Logger.i(TAG, "onCaptureDone, mCaptureCount: " + mCaptureCount.get());
        mCaptureCount.decrementAndGet();
    }

    //收取AT消息并做出相应动作
    private void registerMmiReceiver() {
        Logger.i(TAG, "registerMmiReceiver");
        // Registered in onResume and unregistered in onPause, so broadcasts are handled only while
        // the screen is resumed.
        IntentFilter mmiFilter = new IntentFilter();
        mmiFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE");    //拍摄负端
        mmiFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE");        //拍摄零点
        mmiFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE");    //拍摄正端
        mmiFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION");         //广角标定计算
        mmiFilter.addAction("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION");         //长焦标定计算
        mmiFilter.addAction("com.oplus.engineercamera.action.EXIT");                                //退出

        mMmiReceiver = new MMIReceiver(this);
        registerReceiver(mMmiReceiver, mmiFilter);
    }

    //MMI reset 拍照次数
    final void resetCaptureState() {
        Logger.i(TAG, "resetCaptureState");
        // Needs initialView to have run first, since it enables the capture buttons.
        mCaptureCount.set(TAKE_CAPTURE_NUM);
        mCaptureL.setEnabled(true);
        mCaptureM.setEnabled(true);
        mCaptureR.setEnabled(true);
    }

    //设置三个相机的曝光时长
    final void setAeExposureTime(long main, long wide, long tele) {
        try {
            // Needs the builder and the vendor exposure tag to be set up; otherwise only an error
            // is logged.
            if (mCaptureRequestBuilder != null && mSetExposureTimeTag!=null) {
                Logger.i(TAG, "setAeExposureTime, mainExposureTime: " + main
                        + ", WideExposureTime: " + wide
                        + ", TeleExposureTime: " + tele);
                // AE is switched off so the manual exposure times in the vendor tag are used
                // instead.
                mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                // Array order is main, wide, tele; updatePreview makes the repeating preview
                // request pick up the change.
                mCaptureRequestBuilder.set(mSetExposureTimeTag, new long[]{main, wide, tele});
                mEngineerCameraManager.updatePreview();
            } else {
                Logger.e(TAG, "setAeExposureTime null!");
            }
        } catch (Exception e) {
            Logger.e(TAG, "setAeExposureTime, exception: " + e);
        }
    }

    //标定结果写入到eeprom
    private void writeBin2Eeprom(int[] dataType) {
        Logger.i(TAG, "writeBin2Eeprom dataType: " + Arrays.toString(dataType));
        // The data code goes on the preview request, so the request is carried by the next preview
        // update.
        CaptureRequest.Builder builder = mEngineerCameraManager.getPreviewRequestBuilder();
        // If the vendor tag was never resolved, nothing is set but the preview is still updated.
        if (mRequestWriteEepromTag != null) {
            try {
                builder.set(mRequestWriteEepromTag, dataType);
            } catch (Exception e) {
                Logger.e(TAG, "writeBin2Eeprom, e: " + e);
            }
            Logger.i(TAG, "writeBin2Eeprom, success");
        }
        mEngineerCameraManager.updatePreview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_new_triple_calibration);
        // Handler threads start first because initImageReader, run from onResume, hands their
        // handlers to the readers.
        startBackgroundThread();
        mActivity = this;

        File triplePersistFolder = new File(PERSIST_TRIPLE_CALIBRATION_PATH);
        if (!triplePersistFolder.exists()) {
            triplePersistFolder.mkdirs();
        }
        // These sizes must be configured; a missing size would make the following getWidth calls
        // throw.
        mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mThirdRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");

        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();

        // The texture view must exist before the camera manager is built, since the manager takes
        // it.
        initTextureView();

        mEngineerCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mEngineerCameraManager.setCameraEventListener(mOnCameraStateListener);
        // Operation mode value passed to the manager as it stands.
        mEngineerCameraManager.setOperationMode(32802);
        // updateState, initialView and the camera id lookup all depend on this type, so it is read
        // before them.
        mCameraType = this.getIntent().getIntExtra("camera_type", 8);
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support")) {
            mCameraId = Camera2Characteristics.findCameraIdByType(12);
        } else {
            mCameraId = Camera2Characteristics.findCameraIdByType(mCameraType);
        }
        initialView();
        updateState();
        // Runs after updateState, but reads a fixed folder, so it does not depend on the selected
        // path.
        initConfigParams();

        //拍照个数默认为6
        resetCaptureState();
        //进行自动化测试的相关设置
        EngineerCameraTest.parseTestIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        //stop run thread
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
        if (mMainPreviewImageReader != null) {
            mMainPreviewImageReader.close();
            mMainPreviewImageReader = null;
        }
        if (mSubPreviewImageReader != null) {
            mSubPreviewImageReader.close();
            mSubPreviewImageReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.i(TAG, "onPause");
        super.onPause();
        // Broadcasts stop first, then the DAC state is reset so it is set again after the next
        // resume.
        unregisterMmiRegister();
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        if (mEngineerCameraManager != null) {
            mEngineerCameraManager.pause();
        }
        if (mMainGlSurfaceView != null) {
            mMainGlSurfaceView.onPause();
        }
        if (mSubGlSurfaceView != null) {
            mSubGlSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        Logger.i(TAG, "onResume");
        super.onResume();
        // The receiver is registered again on each resume to match the unregister in onPause.
        registerMmiReceiver();
        if (mEngineerCameraManager != null) {
            // Readers are rebuilt before the camera id is set and the camera resumes, so the
            // manager has current readers when it opens.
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
    }

    public void saveCamera4Params() {
        Logger.i(TAG, "saveCamera4Params");
        try {
            // Both save methods write the same camera.xml, so whichever runs last decides the file
            // content.
            File xmlFile = new File(mSdcardTripleCalibrationPath, "camera.xml");
            if (!xmlFile.exists()) {
                try {
                    xmlFile.createNewFile();
                } catch (IOException e) {
                    Logger.e(TAG, "saveCamera4Params", e);
                }
            }
            // Opening the stream truncates any earlier content.
            FileOutputStream fout = new FileOutputStream(xmlFile);

            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(fout, StandardCharsets.UTF_8.toString());
            serializer.startDocument(StandardCharsets.UTF_8.toString(), true);
            serializer.startTag(null, "Cameras");
            serializer.startTag(null, "Camera");
            // Camera ids are written as given; the second camera gets the wide DAC and fixed OIS
            // values of 0.
            serializer.attribute(null, "id", "4_0");

            serializer.startTag(null, "AfDac");
            serializer.text(mMainCameraDacValue + "");
            serializer.endTag(null, "AfDac");

            serializer.startTag(null, "OisX");
            serializer.text(mMainCameraOisXHallValue + "");
            serializer.endTag(null, "OisX");

            serializer.startTag(null, "OisY");
            serializer.text(mMainCameraOisYHallValue + "");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");

            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "4_2");

            serializer.startTag(null, "AfDac");
            serializer.text(mWideCameraDacValue + "");
            serializer.endTag(null, "AfDac");

            serializer.startTag(null, "OisX");
            serializer.text("0");
            serializer.endTag(null, "OisX");

            serializer.startTag(null, "OisY");
            serializer.text("0");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");

            serializer.endTag(null, "Cameras");
            serializer.endDocument();
            // The stream is closed only on the normal path; an exception goes to the catch, which
            // logs it.
            fout.close();
        } catch (Exception e) {
            Logger.e(TAG, "saveCamera4Params, e: " + e);
        }
    }

    public void saveCamera5Params() {
        Logger.i(TAG, "saveCamera5Params");
        try {
            File xmlFile = new File(mSdcardTripleCalibrationPath, "camera.xml");
            if (!xmlFile.exists()) {
                try {
                    xmlFile.createNewFile();
                } catch (IOException e) {
                    Logger.w(TAG, "saveCamera5Params", e);
                }
            }
            FileOutputStream fout = new FileOutputStream(xmlFile);

            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(fout, StandardCharsets.UTF_8.toString());
            serializer.startDocument(StandardCharsets.UTF_8.toString(), true);
            serializer.startTag(null, "Cameras");
            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "5_0");

            serializer.startTag(null, "AfDac");
            serializer.text(mMainCameraDacValue + "");
            serializer.endTag(null, "AfDac");

            serializer.startTag(null, "OisX");
            serializer.text(mMainCameraOisXHallValue + "");
            serializer.endTag(null, "OisX");

            serializer.startTag(null, "OisY");
            serializer.text(mMainCameraOisYHallValue + "");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");

            serializer.startTag(null, "Camera");
            // Here the second entry carries the tele DAC and the tele OIS hall values instead of
            // zeros.
            serializer.attribute(null, "id", "5_3");

            serializer.startTag(null, "AfDac");
            serializer.text(mTeleCameraDacValue + "");
            serializer.endTag(null, "AfDac");

            serializer.startTag(null, "OisX");
            serializer.text(mTeleCameraOisXHallValue + "");
            serializer.endTag(null, "OisX");

            serializer.startTag(null, "OisY");
            serializer.text(mTeleCameraOisYHallValue + "");
            serializer.endTag(null, "OisY");
            serializer.endTag(null, "Camera");

            serializer.endTag(null, "Cameras");
            serializer.endDocument();
            fout.close();
        } catch (Exception e) {
            Logger.e(TAG, "saveCamera5Params, e: " + e);
        }
    }

    //开启后台线程
    public void startBackgroundThread() {
        Logger.i(TAG, "startBackgroundThread");
        mRgbBackgroundThread = new HandlerThread("CameraRgbBackground");
        mRgbBackgroundThread.start();
        // Each handler is bound to its own thread's looper; the preview reader callbacks
        // registered with them run off the UI thread.
        mRgbBackgroundHandler = new CameraTripleCalibration$1(this, mRgbBackgroundThread.getLooper());
        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new CameraTripleCalibration$2(this, mTeleBackgroundThread.getLooper());
    }

    public void stopBackgroundThread() {
        if (mRgbBackgroundThread != null) {
            Logger.i(TAG, "stopRgbBackgroundThread");
            // quitSafely lets messages already due finish before the looper stops; the handler
            // fields are cleared so no new work is posted.
            mRgbBackgroundThread.quitSafely();
            mRgbBackgroundThread = null;
            mRgbBackgroundHandler = null;
        }
        if (mTeleBackgroundThread != null) {
            Logger.i(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }

    //解注册AT消息收发
    public void unregisterMmiRegister() {
        Logger.i(TAG, "unregisterMmiRegister");
        // The null check makes a second call do nothing.
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    //初始化路径以及配置文件
    public void updateState() {
        Logger.i(TAG, "updateState");
        // The DAC state goes back to unassigned whenever the type, and so the folder, is set
        // again.
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        if (11 == mCameraType) {
            mWidePicWidth = mThirdRearSize.getWidth();
            mWidePicHeight = mThirdRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
            ensureTripleCalibrationDirectoryExist();
            // Assets are copied only when the file is absent, so edited config files in the folder
            // are kept across runs.
            if (!new File(mSdcardTripleCalibrationPath + CALIBRATION_CONFIGURE).exists()) {
                CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER, CALIBRATION_CONFIGURE,
                        mSdcardTripleCalibrationPath);
            }
            if (!new File(mSdcardTripleCalibrationPath + INPUT_PARAMS).exists()) {
                CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER, INPUT_PARAMS,
                        mSdcardTripleCalibrationPath);
            }
        } else if (8 == mCameraType) {
            mWidePicWidth = mSecondRearSize.getWidth();
            mWidePicHeight = mSecondRearSize.getHeight();
            mSdcardTripleCalibrationPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
            ensureTripleCalibrationDirectoryExist();
            if (!new File(mSdcardTripleCalibrationPath + CALIBRATION_CONFIGURE).exists()) {
                CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER, CALIBRATION_CONFIGURE,
                        mSdcardTripleCalibrationPath);
            }
            if (!new File(mSdcardTripleCalibrationPath + INPUT_PARAMS).exists()) {
                CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER, INPUT_PARAMS,
                        mSdcardTripleCalibrationPath);
            }
        } else {
            ensureTripleCalibrationDirectoryExist();
        }
    }

    //MMI广播
    /**
     * Maps broadcast actions onto the screen's buttons, so remote triggers run the same click handlers
     * as taps.
     */
    static class MMIReceiver extends BroadcastReceiver {
        /**
         * The activity whose buttons are clicked; the receiver only reads its button fields and
         * calls finish.
         */
        final CameraTripleCalibration calibration;

        MMIReceiver(CameraTripleCalibration calibration) {
            this.calibration = calibration;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Button button;
            String action = intent.getAction();
            Logger.i("CameraTripleCalibration", "onReceive, action: " + action);
            // The three capture actions map to the left, middle and right buttons.
            if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_NEGATIVE_CAPTURE".equals(action)) {
                button = calibration.mCaptureL;
            } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_ZERO_CAPTURE".equals(action)) {
                button = calibration.mCaptureM;
            } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_POSITIVE_CAPTURE".equals(action)) {
                button = calibration.mCaptureR;
            } else if ("com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_WIDE_CALCULATION".equals(action) || "com.oplus.engineercamera.action.TRIPLE_CALIBRATION_MAIN_TELE_CALCULATION".equals(action)) {
                button = calibration.mCalculationBtn;
            } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                // EXIT finishes the activity without clicking anything.
                calibration.finish();
                return;
            } else {
                // Actions not listed here are ignored.
                return;
            }
            // The button's own click handler runs, so any enabled-state check in that handler
            // applies to broadcasts too.
            button.performClick();
        }
    }
}
