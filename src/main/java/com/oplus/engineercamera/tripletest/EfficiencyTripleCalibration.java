/*
 * Runs a factory calibration of a three-camera rear module: it captures RAW frames from the main,
 * wide and tele sensors at three positions, computes stereo parameters for the main+wide and
 * main+tele pairs, and writes the result to sensor storage. Buttons or matching broadcasts start
 * each capture. The first capture after resume waits for a preview result that supplies autofocus
 * DAC values, and the image listeners dump each frame as .raw and .bmp files into two working
 * folders. Once all nine frames are saved, the calculate button queues both calculations on the
 * main background thread. If both pass, an EEPROM write is requested and later preview results
 * report its status.
 */
package com.oplus.engineercamera.tripletest;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.util.Xml;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.dualtest.CameraDualCalibrationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import app.util2.WarningMessageFloatView;

import org.xmlpull.v1.XmlSerializer;

import app.log.Logger;

/**
 * Test activity for Triple Camera Calibration.
 */
public class EfficiencyTripleCalibration extends Activity {
    private static final String TAG = "EfficiencyTripleCalibration";

    private static final int IMAGE_PROCESSING_OUT_FORMAT = 0;
    /**
     * Bit depth used both to convert RAW frames to bitmaps and, on one platform, as the requested
     * RAW bits-per-pixel in onBeforeCapture; the two must match or the conversion reads the buffer
     * wrongly.
     */
    private static final int IMAGE_PROCESSING_BITS = 10;
    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH = "/sdcard/triple_calibration_mw/";
    /**
     * Working folder for the main+wide pair. onCreate may swap it for the extension folder before
     * updateState runs, so every later path is built from this field rather than the constant.
     */
    String mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH;
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH = "/sdcard/triple_calibration_mt/";
    /**
     * Working folder for the main+tele pair; it receives main and tele frames, while the wide
     * folder receives main and wide frames.
     */
    String mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH;
    /**
     * Frames expected per calibration: three angles times three sensors. Each image listener
     * decrements mCaptureCount by one, and calculation is allowed only at zero.
     */
    private static final int TAKE_CAPTURE_NUM = 9;

    private static final String CALIBRATION_CONFIGURE = "calibrationCfg.xml";
    private static final String INPUT_PARAMS = "inputparam.xml";
    private static final String MW_STEREO_PARAMS_FILE = "mwStereoParams.bin";
    private static final String MT_STEREO_PARAMS_FILE = "mtStereoParams.bin";
    /**
     * Name of the main+tele output file that doCalculation reads back after a successful run;
     * extension mode replaces it with the far-distance name.
     */
    private String mMtStereoParamsFile = MT_STEREO_PARAMS_FILE;

    private static final String SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION =
            "/sdcard/triple_calibration_mw_extention/";
    private static final String SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION =
            "/sdcard/triple_calibration_mt_extention/";
    private static final String MT_STEREO_PARAMS_FILE_EXTENTION = "mtStereoParams_far.bin";
    /**
     * Set in onCreate when the launching intent carries the extension action. It switches both
     * folders and the tele output file, and it makes the main+wide calculation report success
     * without running.
     */
    private boolean mbMtExtentionCalibration = false;

    /**
     * Asset folders that updateState copies the default config and input-parameter XML files from,
     * one per pair.
     */
    private static final String ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER = "triple_camera_calibration_param_mw";
    private static final String ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER = "triple_camera_calibration_param_mt";

    /**
     * Each ImageReader holds at most this many images at once; every listener closes its image
     * right after saving it, which frees the slot.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    /**
     * Calculation requests and their completion notices, all handled by the main background
     * handler in startBackgroundThread.
     */
    private static final int MSG_WIDE_CALCULATION = 1;
    private static final int MSG_TELE_CALCULATION = 2;
    private static final int MSG_WIDE_RESULT = 3;
    private static final int MSG_TELE_RESULT = 4;

    /**
     * Selector passed to doCalculation; 0 picks the main+wide folder and DAC pair, 1 picks the
     * main+tele ones.
     */
    private static final int CALCULATION_TYPE_MAIN_WIDE = 0;
    private static final int CALCULATION_TYPE_MAIN_TELE = 1;

    EngineerCameraManager mCameraManager = null;

    /**
     * Angle of the current capture. The listeners map NEGATIVE to file suffix _1, ZERO to _0 and
     * POSITIVE to _2.
     */
    private static final int TAKE_PICTURE_NEGATIVE = 1;
    private static final int TAKE_PICTURE_ZERO = 2;
    private static final int TAKE_PICTURE_POSITIVE = 3;

    /**
     * Overall outcome visible to other code: -1 while unknown or recalculating, 0 on failure, 1
     * once the EEPROM write reports success.
     */
    public static int sTestPass = -1;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    /**
     * Drives the DAC handshake: a capture click moves UNASSIGNED to ASSIGNING without taking a
     * picture, and the next preview result reads the DACs, sets ASSIGNED and takes the picture.
     * onPause and updateState return it to UNASSIGNED.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;

    private TextureView mTextureView = null;
    private Size mRearSize = null;
    private Size mSecondRearSize = null;
    private Size mThirdRearSize = null;
    int mMainPicWidth = 0;
    int mMainPicHeight = 0;
    int mWidePicWidth = 0;
    int mWidePicHeight = 0;
    int mTelePicWidth = 0;
    int mTelePicHeight = 0;

    Button mCaptureL = null;
    Button mCaptureM = null;
    Button mCaptureR = null;
    Button mCalculationBtn = null;
    TextView mResultView = null;

    /**
     * Written by the capture buttons on the UI thread and read by the image listeners on their own
     * threads to name the saved files, so a new angle must not be chosen before the previous
     * frames are saved.
     */
    int mCaptureAngle = TAKE_PICTURE_NEGATIVE;
    /**
     * Minimum array lengths accepted from the OIS hall and AF DAC result tags: four hall values
     * (main X/Y, tele X/Y) and three DACs (main, wide, tele).
     */
    private static final int GET_OIS_HALL_SIZE = 4;
    private static final int GET_AF_DAC_SIZE = 3;
    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;
    int mMainCameraOisXHallValue = 0;
    int mMainCameraOisYHallValue = 0;
    int mTeleCameraOisXHallValue = 0;
    int mTeleCameraOisYHallValue = 0;
    private MMIReceiver mMmiReceiver = null;
    Activity mActivity = null;
    String errMsg = "";

    int mCameraId = 0;
    private String mMainId = "";
    private String mWideId = "";
    private String mTeleId = "";
    private HandlerThread mMainBackgroundThread = null;
    Handler mMainBackgroundHandler = null;
    private HandlerThread mWideBackgroundThread = null;
    private Handler mWideBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;
    /**
     * True between the EEPROM write request in showCalibrationResult and a terminal status seen in
     * the preview callback.
     */
    boolean mbInWritingEeprom = false;

    /**
     * Frames still to be saved. It starts at TAKE_CAPTURE_NUM and is decremented from three
     * listener threads, hence the atomic type.
     */
    AtomicInteger mCaptureCount = new AtomicInteger(0);
    private ImageReader mMainImageReader = null;
    private ImageReader mWideImageReader = null;
    private ImageReader mTeleImageReader = null;
    /**
     * Set by the result messages; both must be true before showCalibrationResult runs, and they
     * are cleared again at that point.
     */
    boolean mWideHasCalculated = false;
    boolean mTeleHasCalculated = false;
    /**
     * Return codes of the two calculations; 0 means success, and any other value is shown as the
     * fail type.
     */
    int mMainWideResult = -1;
    int mMainTeleResult = -1;

    /**
     * Vendor request/result keys resolved by name from the key lists cached on the first preview
     * result, or from the builder in the camera-state callbacks. A null key means the HAL does not
     * expose that tag, and every use is skipped.
     */
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureRequest.Key mRequestWriteEepromTag = null;
    List mCaptureRequestKeys = null;

    CaptureResult.Key mGetOisHallTag = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureResult.Key mResultWriteEepromTag = null;
    List mTotalCaptureResultKeys = null;

    /**
     * Three entries, one per rear sensor serial file, each naming three file paths and a numeric
     * argument; onPreviewDone passes the whole array to CameraUtil.dumpHalFilesAsync.
     */
    static final BackupFileInfo[] DUMP_FILE_INFO_MODEL_ARR = {
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin",
                    "/sdcard/rear_camera_SN.bin", "/data/engineercamera/rear_camera_SN.bin",
                    17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin",
                    "/sdcard/rear_second_camera_SN.bin",
                    "/data/engineercamera/rear_second_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_third_camera_SN.bin",
                    "/sdcard/rear_third_camera_SN.bin",
                    "/data/engineercamera/rear_third_camera_SN.bin", 17)
    };

    /**
     * Runs one pair's stereo calibration on the calling thread and returns the native return code,
     * 0 on success. On success it reads the produced params file from the pair folder and hands
     * its bytes to EngineerHalHelper.saveVendorFile. Callers pass only the two CALCULATION_TYPE
     * constants.
     */
    final int doCalculation(int calibType) {
        String filePath = null;

        if (CALCULATION_TYPE_MAIN_WIDE == calibType) {
            filePath = mSdcardTripleCalibrationMwPath;
            // In extension mode only the tele pair is recalibrated, so the wide pair returns 0
            // straight away and counts as passed in showCalibrationResult.
            if (mbMtExtentionCalibration) {
                Logger.debug(TAG, "doCalculation, mt extention calibration, mw return pass");
                return 0;
            }
        } else if (CALCULATION_TYPE_MAIN_TELE == calibType) {
            filePath = mSdcardTripleCalibrationMtPath;
        }
        new CameraDualCalibrationJNI();
        String configPath = filePath + "calibrationCfg.xml";
        String inputParamPath = filePath + "inputparam.xml";
        // The pair folder serves as the index path, both image folders and the output folder,
        // because the listeners dump every frame of a pair into that one folder.
        String indexFilePath = filePath;
        float[] mainCamOisPosition = null;
        int oisLength = 0;
        int[] mainCamDacValue = null;
        int dacLength = 0;
        int ret = 0;
        // Both pairs use the main sensor's OIS X/Y hall position; only the second DAC differs. For
        // example, DACs main 300 and tele 420 give {300, 420} for type 1.
        if (0 == calibType) {
            mainCamOisPosition = new float[]{mMainCameraOisXHallValue, mMainCameraOisYHallValue};
            oisLength = 2;
            mainCamDacValue = new int[]{mMainCameraDacValue, mWideCameraDacValue};
            dacLength = 2;
        } else if (CALCULATION_TYPE_MAIN_TELE == calibType) {
            mainCamOisPosition = new float[]{mMainCameraOisXHallValue, mMainCameraOisYHallValue};
            oisLength = 2;
            mainCamDacValue = new int[]{mMainCameraDacValue, mTeleCameraDacValue};
            dacLength = 2;
        }

        Logger.debug(TAG, "handleMessage, do dual calibrate algo");
        ret = CameraDualCalibrationJNI.DoCalibrationWithRetCode(configPath, inputParamPath, indexFilePath, indexFilePath,
                mainCamOisPosition, oisLength, mainCamDacValue, dacLength, filePath);

        // A null read of the params file is only logged and does not change ret, so the caller
        // still sees success for this pair.
        if (ret == 0) {
            Logger.debug(TAG, "handleMessage, saved by EngineerHidlHelper, calibType: " + calibType);
            if (0 == calibType) {
                Logger.debug(TAG, "handleMessage, path: " + mSdcardTripleCalibrationMwPath + MW_STEREO_PARAMS_FILE);
                byte[] img = CameraUtil.readFileToBytes(mSdcardTripleCalibrationMwPath + MW_STEREO_PARAMS_FILE);
                if (img != null) {
                    EngineerHalHelper.saveVendorFile(MW_STEREO_PARAMS_FILE, img);
                } else {
                    Logger.debug(TAG, "handleMessage, error, img is null");
                }
            } else if (CALCULATION_TYPE_MAIN_TELE == calibType) {
                byte[] img = CameraUtil.readFileToBytes(filePath + mMtStereoParamsFile);
                if (img != null) {
                    EngineerHalHelper.saveVendorFile(mMtStereoParamsFile, img);
                } else {
                    Logger.debug(TAG, "handleMessage, error, img is null");
                }
            }
        } else {
            Logger.debug(TAG, "handleMessage, calculate failed");
        }
        return ret;
    }

    /**
     * Creates both pair folders, with parents, if they are missing; it runs before any asset copy
     * or frame dump targets them.
     */
    private void ensureTripleCalibrationDirectoryExist() {
        String triple_calibration_mw_path = mSdcardTripleCalibrationMwPath;
        File triple_calibration_mw_dir = new File(triple_calibration_mw_path);
        if (!triple_calibration_mw_dir.exists()) {
            triple_calibration_mw_dir.mkdirs();
        }

        String triple_calibration_mt_path = mSdcardTripleCalibrationMtPath;
        File triple_calibration_mt_dir = new File(triple_calibration_mt_path);
        if (!triple_calibration_mt_dir.exists()) {
            triple_calibration_mt_dir.mkdirs();
        }
    }

    /**
     * Creates one RAW_SENSOR reader per physical sensor, sized from the configured calibration
     * sizes, and attaches each listener to its own background handler so the three frames of a
     * capture are saved in parallel. It then resolves the main, wide and third physical IDs of the
     * logical camera and binds each reader to its ID in the camera manager. The ID strings are
     * later parsed as integers by showCalibrationResult.
     */
    private void initImageReader() {
        mMainImageReader = ImageReader.newInstance(mMainPicWidth/* width */, mMainPicHeight/* height */,
                ImageFormat.RAW_SENSOR/* format */, MAX_IMAGE_COUNT);
        mMainImageReader.setOnImageAvailableListener(mMainOnImageAvailableListener, mMainBackgroundHandler);
        mWideImageReader = ImageReader.newInstance(mWidePicWidth/* width */, mWidePicHeight/* height */,
                ImageFormat.RAW_SENSOR/* format */, MAX_IMAGE_COUNT);
        mWideImageReader.setOnImageAvailableListener(mWideOnImageAvailableListener, mWideBackgroundHandler);
        mTeleImageReader = ImageReader.newInstance(mTelePicWidth/* width */, mTelePicHeight/* height */,
                ImageFormat.RAW_SENSOR/* format */, MAX_IMAGE_COUNT);
        mTeleImageReader.setOnImageAvailableListener(mTeleOnImageAvailableListener, mTeleBackgroundHandler);
        // The background handlers must already exist, which startBackgroundThread in onCreate
        // guarantees before onResume calls this.
        String[] slotIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(mCameraId));
        mMainId = Camera2Characteristics.getMainPhysicalId(slotIds);
        mWideId = Camera2Characteristics.getSubPhysicalId(slotIds);
        mTeleId = Camera2Characteristics.getThirdPhysicalId(slotIds);
        mCameraManager.setSlotReaders(mMainId, mMainImageReader, mWideId, mWideImageReader, mTeleId, mTeleImageReader);
        Logger.debug(TAG, "initImageReader, triple imageReader");
    }

    /**
     * Builds the preview texture view inside the layout and wires the three capture buttons and
     * the calculate button. The buttons share the DAC handshake and the state guard.
     */
    private void initialView() {
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(mTextureView);
        mResultView = (TextView) findViewById(R.id.tri_camera_calibration_result);
        mCaptureL = findViewById(R.id.triple_calibration_left_capture);
        mCaptureM = findViewById(R.id.triple_calibration_middle_capture);
        mCaptureR = findViewById(R.id.triple_calibration_right_capture);
        mCalculationBtn = findViewById(R.id.triple_calibration_calculation);
        mCaptureL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager state must be 1. Each image listener sets it back to 1 after saving,
                // so a click while a capture is still in progress is ignored.
                if (mCameraManager == null || 1 != mCameraManager.getState()) {
                    Logger.error(TAG, "CaptureL, onClick, camera state is error, so return");
                    return;
                }
                // The button stays disabled after a capture so each angle is taken once;
                // resetCaptureState is what enables it again.
                mCaptureL.setEnabled(false);
                mCaptureAngle = TAKE_PICTURE_NEGATIVE;
                // First capture since resume: only mark ASSIGNING. The preview callback then reads
                // the DACs, locks focus and takes this picture itself, so calling takePicture here
                // as well would capture twice.
                if (DAC_STATUS_UNASSIGNED == mInitializedDacState) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                }
            }
        });

        mCaptureM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraManager == null || 1 != mCameraManager.getState()) {
                    Logger.error(TAG, "CaptureM, onClick, camera state is error, so return");
                    return;
                }
                mCaptureM.setEnabled(false);
                mCaptureAngle = TAKE_PICTURE_ZERO;
                if (DAC_STATUS_UNASSIGNED == mInitializedDacState) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                }
            }
        });

        mCaptureR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraManager == null || 1 != mCameraManager.getState()) {
                    Logger.error(TAG, "CaptureR, onClick, camera state is error, so return");
                    return;
                }
                mCaptureR.setEnabled(false);
                mCaptureAngle = TAKE_PICTURE_POSITIVE;
                if (DAC_STATUS_UNASSIGNED == mInitializedDacState) {
                    mInitializedDacState = DAC_STATUS_ASSIGNING;
                } else {
                    mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                }
            }
        });

        mCalculationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any nonzero count means frames are still missing, for example 6 after only one
                // angle was captured.
                if (mCaptureCount.get() != 0) {
                    Logger.error(TAG, "Calculation, onClick, Capture not completed, so return");
                    return;
                }
                mCalculationBtn.setEnabled(false);
                mResultView.setText(getResources().getString(R.string.camera_calibration_result));
                sTestPass = -1;
                // Removing pending requests first keeps a repeated click from queueing duplicate
                // calculations. Both requests go to the same thread and run one after the other:
                // wide, then tele.
                mMainBackgroundHandler.removeMessages(MSG_WIDE_CALCULATION);
                mMainBackgroundHandler.sendEmptyMessage(MSG_WIDE_CALCULATION);
                mMainBackgroundHandler.removeMessages(MSG_TELE_CALCULATION);
                mMainBackgroundHandler.sendEmptyMessage(MSG_TELE_CALCULATION);
            }
        });
    }

    /**
     * Lets an external test driver operate the screen. Each action maps to a button's
     * performClick, so the same guards and handshake apply; the receiver lives from onResume to
     * onPause.
     */
    private void registerMmiReceiver() {
        Logger.info(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, filter);
    }

    /**
     * Arms a fresh capture round: nine frames expected and all three angle buttons enabled. It is
     * called only from onCreate.
     */
    private void resetCaptureState() {
        Logger.debug(TAG, "resetCaptureState");
        mCaptureCount.set(TAKE_CAPTURE_NUM);
        mCaptureL.setEnabled(true);
        mCaptureM.setEnabled(true);
        mCaptureR.setEnabled(true);
    }

    /**
     * Order matters here. The background threads exist before any view or handler can post to
     * them, the camera manager needs the texture view made by initialView, and the extension
     * folders are chosen before updateState copies assets into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efficiency_triple_calibration);
        startBackgroundThread();
        mActivity = this;
        mRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mSecondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mThirdRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");
        // CameraConfig.getSize results are used directly, so all three calibration size entries
        // must be configured.
        mMainPicWidth = mRearSize.getWidth();
        mMainPicHeight = mRearSize.getHeight();
        mWidePicWidth = mSecondRearSize.getWidth();
        mWidePicHeight = mSecondRearSize.getHeight();
        mTelePicWidth = mThirdRearSize.getWidth();
        mTelePicHeight = mThirdRearSize.getHeight();
        initialView();
        mCameraManager = new EngineerCameraManager(this, mTextureView, null, null, mPreviewCallback);
        mCameraManager.setCameraEventListener(mOnCameraStateListener);
        // The assignment inside the condition both records extension mode and selects the branch;
        // the two branches differ in folders, tele output file name and the operation mode passed
        // to the manager.
        if (mbMtExtentionCalibration = "com.oplus.engineercamera.action.EfficiencyTripleCalibration.EXTENTION"
                .equals(getIntent().getAction())) {
            mSdcardTripleCalibrationMwPath = SDCARD_TRIPLE_CALIBRATION_MW_PATH_EXTENTION;
            mSdcardTripleCalibrationMtPath = SDCARD_TRIPLE_CALIBRATION_MT_PATH_EXTENTION;
            mMtStereoParamsFile = MT_STEREO_PARAMS_FILE_EXTENTION;
            mCameraManager.setOperationMode(36872);
        } else {
            mCameraManager.setOperationMode(32802);
        }
        mCameraId = Camera2Characteristics.findCameraIdByType(12);
        updateState();
        resetCaptureState();
    }

    /**
     * a callback for CaptureResult.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // The key lists are cached on the first result, so the missing-tag check and warning
            // happen once per activity instance. Every missing tag name is collected into one
            // floating warning.
            if (mCaptureRequestKeys == null || mTotalCaptureResultKeys == null) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();
                StringBuilder sb = new StringBuilder();
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                    sb.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                    sb.append("\n");
                } else {
                    mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.engineercamera.ois.calibration.stateCtrl");
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                    sb.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                    sb.append("\n");
                } else {
                    mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys,
                        "com.oplus.af.set.dac.value")) {
                    sb.append("com.oplus.af.set.dac.value");
                    sb.append("\n");
                } else {
                    mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.af.set.dac.value");
                }
                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys,
                        "com.oplus.af.dac.value")) {
                    sb.append("com.oplus.af.dac.value");
                    sb.append("\n");
                } else {
                    mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys,
                            "com.oplus.af.dac.value");
                }
                if (!TextUtils.isEmpty(sb)) {
                    WarningMessageFloatView mWarningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
                    mWarningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    mWarningMessageFloatView.setContent(sb.toString());
                    mWarningMessageFloatView.show();
                }
            }

            // DAC handshake: the DACs currently reported by the HAL are taken as the focus
            // positions for the whole round. A missing tag or short array leaves the previous
            // values in place.
            if (mInitializedDacState == DAC_STATUS_ASSIGNING) {
                if (mGetAfDacVendorTag == null ||
                        result.get(mGetAfDacVendorTag) == null ||
                        ((int[]) result.get(mGetAfDacVendorTag)).length <= 0) {
                } else {
                    Logger.info(TAG, "onCaptureCompleted, contains set af dac key");
                    int[] afDacValue = (int[]) result.get(mGetAfDacVendorTag);
                    if (afDacValue.length >= GET_AF_DAC_SIZE) {
                        mMainCameraDacValue = afDacValue[0];
                        mWideCameraDacValue = afDacValue[1];
                        mTeleCameraDacValue = afDacValue[2];
                        Logger.info(TAG, "onCaptureCompleted, get af dac mMainCameraDacValue: " + mMainCameraDacValue
                                + ", mWideCameraDacValue: " + mWideCameraDacValue + ", mTeleCameraDacValue: "
                                + mTeleCameraDacValue);
                    } else {
                        Logger.error(TAG, "onCaptureCompleted, get af dac exception, afDacValue: "
                                + Arrays.toString(afDacValue));
                    }
                }

                if (mGetOisHallTag == null ||
                        result.get(mGetOisHallTag) == null ||
                        ((int[]) result.get(mGetOisHallTag)).length <= 0) {
                } else {
                    Logger.info(TAG, "onCaptureCompleted, contains ois hall key");
                    int[] oisHallValue = (int[]) result.get(mGetOisHallTag);
                    if (oisHallValue.length >= GET_OIS_HALL_SIZE) {
                        mMainCameraOisXHallValue = oisHallValue[0];
                        mMainCameraOisYHallValue = oisHallValue[1];
                        mTeleCameraOisXHallValue = oisHallValue[2];
                        mTeleCameraOisYHallValue = oisHallValue[3];
                        Logger.info(TAG, "onCaptureCompleted, ois is: " + mMainCameraOisXHallValue + ", , "
                                + mMainCameraOisYHallValue + ", "
                                + mTeleCameraOisXHallValue + ", " + mTeleCameraOisYHallValue);
                    } else {
                        Logger.error(TAG, "onCaptureCompleted, get ois hall exception, oisHallValue: " + Arrays.toString(oisHallValue));
                    }
                }
                // The state is set before the picture request so that later preview results do not
                // repeat the handshake.
                mInitializedDacState = DAC_STATUS_ASSIGNED;
                saveCameraParams();
                // Fixing AF off with the read DACs on the repeating preview request keeps focus
                // from moving between the three angles.
                CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
                if (mSetAfDacVendorTag != null) {
                    try {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mWideCameraDacValue, mTeleCameraDacValue});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mCameraManager.updatePreview();
                mCameraManager.takePicture(CameraUtil.getNewJpegPath());
            }
            // Polls the EEPROM write status on every preview result. Status 2 leads to the pass
            // path, 3 or 4 to the fail path, and any other value keeps polling.
            if (mbInWritingEeprom) {
                mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys,
                        "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                if (mResultWriteEepromTag != null && result.get(mResultWriteEepromTag) != null &&
                        ((int[]) result.get(mResultWriteEepromTag)).length > 0) {
                    int status = ((int[]) result.get(mResultWriteEepromTag))[0];
                    if (2 == status) {
                        mbInWritingEeprom = false;
                        // A result file is written into both pair folders with the outcome. Ending
                        // the write flag first stops later results from repeating this block.
                        CameraUtil.createResultFile(mSdcardTripleCalibrationMwPath, true);
                        CameraUtil.createResultFile(mSdcardTripleCalibrationMtPath, true);
                        sTestPass = 1;
                        // UI updates and returning to engineer mode must run on the UI thread,
                        // while this callback runs on the camera's callback thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mResultView.setText(getResources().getString(R.string.pass));
                                CameraUtil.launchEngineerMode(mActivity);
                            }
                        });
                    } else if (3 == status || 4 == status) {
                        mbInWritingEeprom = false;
                        CameraUtil.createResultFile(mSdcardTripleCalibrationMwPath, false);
                        CameraUtil.createResultFile(mSdcardTripleCalibrationMtPath, false);
                        sTestPass = 0;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mResultView.setText(getResources().getString(R.string.fail));
                                CameraUtil.launchEngineerMode(mActivity);
                            }
                        });
                    }
                    Logger.debug(TAG, "onCaptureCompleted, status: " + status + ", mbInWritingEeprom: " + mbInWritingEeprom);
                }
            }
        }
    };

    /**
     * Background threads are stopped before the camera manager is released and the readers closed.
     */
    @Override
    protected void onDestroy() {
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
        super.onDestroy();
    }

    /**
     * Resets the DAC handshake and the calculation flags and results, so after resume the first
     * capture reads the DACs again and a stale half-finished calculation cannot complete the pair
     * check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiRegister();
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        mWideHasCalculated = false;
        mTeleHasCalculated = false;
        mMainWideResult = -1;
        mMainTeleResult = -1;
        if (mCameraManager != null) {
            mCameraManager.pause();
        }
    }

    /**
     * Readers are created and bound before the camera is resumed, so the manager has its slot
     * readers when the session is set up.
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
     * save the dac and ois values of the three cameras to camera.xml.
     */
    public void saveCameraParams() {
        try {
            File configFile = new File(mSdcardTripleCalibrationMwPath, "camera.xml");
            if (!configFile.exists()) {
                try {
                    configFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream fos = new FileOutputStream(configFile);
            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(fos, StandardCharsets.UTF_8.toString());
            serializer.startDocument(StandardCharsets.UTF_8.toString(), true);
            serializer.startTag(null, "Cameras");

            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "6_0");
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
            serializer.attribute(null, "id", "6_2");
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

            serializer.startTag(null, "Camera");
            serializer.attribute(null, "id", "6_3");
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
            fos.close();
        } catch (Exception e) {
            Logger.error(TAG, "saveCamera4Params", e);
        }
    }

    /**
     * The main background thread runs both calculations and the final result check; the wide and
     * tele threads only run their image listeners. The main image listener also runs on the main
     * thread, so a main frame waits while a calculation is in progress.
     */
    public void startBackgroundThread() {
        Logger.debug(TAG, "startBackgroundThread");
        mMainBackgroundThread = new HandlerThread("CameraMainBackground");
        mMainBackgroundThread.start();
        mMainBackgroundHandler = new Handler(mMainBackgroundThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Trace for one click: WIDE_CALCULATION runs and posts WIDE_RESULT behind the
                // already queued TELE_CALCULATION. TELE runs and posts TELE_RESULT. WIDE_RESULT
                // sets one flag, and TELE_RESULT sets the second and triggers
                // showCalibrationResult.
                if (MSG_WIDE_RESULT == msg.what) {
                    mWideHasCalculated = true;
                } else if (MSG_TELE_RESULT == msg.what) {
                    mTeleHasCalculated = true;
                }
                if (mWideHasCalculated && mTeleHasCalculated) {
                    mWideHasCalculated = false;
                    mTeleHasCalculated = false;
                    showCalibrationResult();
                }
                switch (msg.what) {
                    case MSG_WIDE_CALCULATION:
                        mMainWideResult = doCalculation(CALCULATION_TYPE_MAIN_WIDE);
                        mMainBackgroundHandler.sendEmptyMessage(MSG_WIDE_RESULT);
                        break;
                    case MSG_TELE_CALCULATION:
                        mMainTeleResult = doCalculation(CALCULATION_TYPE_MAIN_TELE);
                        mMainBackgroundHandler.sendEmptyMessage(MSG_TELE_RESULT);
                        break;
                    default:
                        break;
                }
            }
        };

        mWideBackgroundThread = new HandlerThread("CameraWideBackground");
        mWideBackgroundThread.start();
        mWideBackgroundHandler = new Handler(mWideBackgroundThread.getLooper());

        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already due be handled before the loop ends. The handler fields are
     * cleared so nothing posts to a dead thread through them.
     */
    public void stopBackgroundThread() {
        /* main background thread */
        if (mMainBackgroundThread != null) {
            Logger.debug(TAG, "stopMainBackgroundThread");
            mMainBackgroundThread.quitSafely();
            mMainBackgroundThread = null;
            mMainBackgroundHandler = null;
        }
        /* wide background thread */
        if (mWideBackgroundThread != null) {
            Logger.debug(TAG, "stopWideBackgroundThread");
            mWideBackgroundThread.quitSafely();
            mWideBackgroundThread = null;
            mWideBackgroundHandler = null;
        }
        /* tele background thread */
        if (mTeleBackgroundThread != null) {
            Logger.debug(TAG, "stopTeleBackgroundThread");
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }
    }

    /**
     * Safe to call repeatedly: the null check and reset skip unregistering a receiver that is not
     * registered.
     */
    public void unregisterMmiRegister() {
        Logger.info(TAG, "unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Resets the DAC handshake, ensures both folders exist, and copies each default XML from
     * assets only when that file is absent, so files already edited on storage are kept.
     */
    public void updateState() {
        mInitializedDacState = DAC_STATUS_UNASSIGNED;
        ensureTripleCalibrationDirectoryExist();
        String fullPath = mSdcardTripleCalibrationMwPath + CALIBRATION_CONFIGURE;
        File file = new File(fullPath);
        if (!file.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER, CALIBRATION_CONFIGURE,
                    mSdcardTripleCalibrationMwPath);
        }
        fullPath = mSdcardTripleCalibrationMwPath + INPUT_PARAMS;
        file = new File(fullPath);
        if (!file.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MW_PARAM_FOLDER, INPUT_PARAMS,
                    mSdcardTripleCalibrationMwPath);
        }
        fullPath = mSdcardTripleCalibrationMtPath + CALIBRATION_CONFIGURE;
        file = new File(fullPath);
        if (!file.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER, CALIBRATION_CONFIGURE,
                    mSdcardTripleCalibrationMtPath);
        }
        fullPath = mSdcardTripleCalibrationMtPath + INPUT_PARAMS;
        file = new File(fullPath);
        if (!file.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TRIPLE_CALIBRATION_MT_PARAM_FOLDER, INPUT_PARAMS,
                    mSdcardTripleCalibrationMtPath);
        }
    }

    /**
     * Each listener copies plane 0 of the RAW frame, writes it as .raw and as a converted .bmp
     * named by the current angle, closes the image, sets the manager state back to 1 and counts
     * the frame. A null image returns early without counting, so that capture round never reaches
     * zero.
     */
    private ImageReader.OnImageAvailableListener mMainOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            Logger.debug(TAG, "onImageAvailable, main raw start");
            Image image = reader.acquireNextImage();
            if (null == image) {
                Logger.error(TAG, "onImageAvailable, image is null, so return");
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer bufferY = planes[0].getBuffer();
            int size = bufferY.remaining();
            byte[] nv21 = new byte[size];
            bufferY.get(nv21, 0, size);
            String rawFileName = "";
            String imgName = "";
            switch (mCaptureAngle) {
                case TAKE_PICTURE_NEGATIVE:
                    rawFileName = "main_1.raw";
                    imgName = "main_1.bmp";
                    break;
                case TAKE_PICTURE_ZERO:
                    rawFileName = "main_0.raw";
                    imgName = "main_0.bmp";
                    break;
                case TAKE_PICTURE_POSITIVE:
                    rawFileName = "main_2.raw";
                    imgName = "main_2.bmp";
                    break;
                default:
                    break;
            }
            // The sensor's color filter arrangement tells raw2bmp the Bayer order for this
            // physical camera.
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getMainPhysicalIdNumber(Integer.toString(mCameraId)),
                    0);
            // Main frames are written to both pair folders because both calibrations pair against
            // the main sensor.
            CameraUtil.dumpPreview(nv21, mSdcardTripleCalibrationMwPath + rawFileName);
            ImageProcessingUtilJNI.raw2bmp(nv21, mMainPicWidth, mMainPicHeight, colorFilter,
                    IMAGE_PROCESSING_BITS, mSdcardTripleCalibrationMwPath + imgName, errMsg);
            CameraUtil.dumpPreview(nv21, mSdcardTripleCalibrationMtPath + rawFileName);
            ImageProcessingUtilJNI.raw2bmp(nv21, mMainPicWidth, mMainPicHeight, colorFilter,
                    IMAGE_PROCESSING_BITS, mSdcardTripleCalibrationMtPath + imgName, errMsg);
            image.close();
            // Setting state 1 is what lets the capture button guard accept the next angle.
            mCameraManager.setState(1);
            mCaptureCount.decrementAndGet();
            Logger.info(TAG, "onImageAvailable, main raw end");
        }
    };

    private ImageReader.OnImageAvailableListener mWideOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            Logger.debug(TAG, "onImageAvailable, sub raw start");
            Image image = reader.acquireNextImage();
            if (null == image) {
                Logger.error(TAG, "onImageAvailable, image is null, so return");
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer bufferY = planes[0].getBuffer();
            int size = bufferY.remaining();
            byte[] nv21 = new byte[size];
            bufferY.get(nv21, 0, size);
            String rawFileName = "";
            String imgName = "";
            switch (mCaptureAngle) {
                case TAKE_PICTURE_NEGATIVE:
                    rawFileName = "wide_1.raw";
                    imgName = "wide_1.bmp";
                    break;
                case TAKE_PICTURE_ZERO:
                    rawFileName = "wide_0.raw";
                    imgName = "wide_0.bmp";
                    break;
                case TAKE_PICTURE_POSITIVE:
                    rawFileName = "wide_2.raw";
                    imgName = "wide_2.bmp";
                    break;
                default:
                    break;
            }
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getSubPhysicalIdNumber(Integer.toString(mCameraId)),
                    0);
            // Wide frames go only to the main+wide folder.
            CameraUtil.dumpPreview(nv21, mSdcardTripleCalibrationMwPath + rawFileName);
            ImageProcessingUtilJNI.raw2bmp(nv21, mWidePicWidth, mWidePicHeight, colorFilter,
                    IMAGE_PROCESSING_BITS, mSdcardTripleCalibrationMwPath + imgName, errMsg);
            image.close();
            mCameraManager.setState(1);
            mCaptureCount.decrementAndGet();
            Logger.info(TAG, "onImageAvailable, wide raw end");
        }
    };

    private ImageReader.OnImageAvailableListener mTeleOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            Logger.debug(TAG, "onImageAvailable, tele raw start");
            Image image = reader.acquireNextImage();
            if (null == image) {
                Logger.error(TAG, "onImageAvailable, image is null, so return");
                return;
            }
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer bufferY = planes[0].getBuffer();
            int size = bufferY.remaining();
            byte[] nv21 = new byte[size];
            bufferY.get(nv21, 0, size);
            String rawFileName = "";
            String imgName = "";
            switch (mCaptureAngle) {
                case TAKE_PICTURE_NEGATIVE:
                    rawFileName = "tele_1.raw";
                    imgName = "tele_1.bmp";
                    break;
                case TAKE_PICTURE_ZERO:
                    rawFileName = "tele_0.raw";
                    imgName = "tele_0.bmp";
                    break;
                case TAKE_PICTURE_POSITIVE:
                    rawFileName = "tele_2.raw";
                    imgName = "tele_2.bmp";
                    break;
                default:
                    break;
            }
            int colorFilter = Camera2Characteristics.getColorFilterArrangement(Camera2Characteristics.getThirdPhysicalIdNumber(Integer.toString(mCameraId)),
                    0);
            // Tele frames go only to the main+tele folder.
            CameraUtil.dumpPreview(nv21, mSdcardTripleCalibrationMtPath + rawFileName);
            ImageProcessingUtilJNI.raw2bmp(nv21, mTelePicWidth, mTelePicHeight, colorFilter,
                    IMAGE_PROCESSING_BITS, mSdcardTripleCalibrationMtPath + imgName, errMsg);
            image.close();
            mCameraManager.setState(1);
            mCaptureCount.decrementAndGet();
            Logger.info(TAG, "onImageAvailable, tele raw end");
        }
    };

    /**
     * a callback for the camera state.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(final String cameraId) {
            Logger.debug(TAG, "onBeforeOpenCamera, in fact cameraId: " + cameraId);
        }

        // Resolves the OIS control tag from the preview builder's keys and passes it to the
        // manager with the state value 3; a failure is only printed.
        @Override
        public void onBeforePreview(String symbol, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforePreview");
            List keys = builder.build().getKeys();
            mOisControlStateTag = EngineerCameraMetaData
                    .findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
            if (mOisControlStateTag != null) {
                try {
                    mCameraManager.setOisState(mOisControlStateTag, (byte) 3);
                    Logger.info(TAG, "onBeforePreview, ois serve on");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onBeforeVideo(String symbol, CaptureRequest.Builder builder) {
        }

        // Reapplies AF off and the stored DACs to the capture builder so still frames use the same
        // focus as preview. On the platform reported by ExternFunction, it also requests RAW at
        // IMAGE_PROCESSING_BITS.
        @Override
        public void onBeforeCapture(String symbol, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onBeforeCapture");
            List keys = builder.build().getKeys();
            mSetAfDacVendorTag = EngineerCameraMetaData
                    .findAnyCaptureRequest(keys, "com.oplus.af.set.dac.value");
            if (mSetAfDacVendorTag != null) {
                try {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mWideCameraDacValue, mTeleCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info(TAG, "onBeforeCapture, set dac");
            }

            if (ExternFunction.isMTKPlatform()) {
                builder.set(EngineerCameraMetaData.rawBppKey, new int[]{IMAGE_PROCESSING_BITS});
            }
            mCameraManager.updatePreview();
        }

        @Override
        public void onPreviewDone(String symbol, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onPreviewDone");
            CameraUtil.dumpHalFilesAsync(DUMP_FILE_INFO_MODEL_ARR);
        }

        @Override
        public void onVideoDone(String symbol, CaptureRequest.Builder builder) {
        }

        @Override
        public void onCaptureDone(String symbol, CaptureRequest.Builder builder) {
            Logger.info(TAG, "onCaptureDone");
        }

        @Override
        public void onFailOpenCamera(String symbol, CaptureRequest.Builder builder) {
            Logger.error(TAG, "onFailOpenCamera");
        }
    };

    /**
     * Runs on the main background thread once both results are in. The round passes only if both
     * return codes are 0, all three sensors pass the name and serial check, and the stereo params
     * file exists. Then an EEPROM write is requested and the preview callback reports the final
     * outcome. Otherwise it fails at once with both codes shown.
     */
    final void showCalibrationResult() {
        Logger.debug(TAG, "showCalibrationResult, efficiency triple start, mMainWideResult: " +
                mMainWideResult + ", mMainTeleResult: " + mMainTeleResult);
        // The physical ID strings from initImageReader are parsed as integers, so they must be
        // numeric.
        boolean checkSensorAndSaveSerialNumber = CameraUtil.checkSensorNameAndSerial(Integer.parseInt(mMainId), getApplicationContext()) &&
                CameraUtil.checkSensorNameAndSerial(Integer.parseInt(mWideId), getApplicationContext()) &&
                CameraUtil.checkSensorNameAndSerial(Integer.parseInt(mTeleId), getApplicationContext());
        boolean checkBinSize = CameraUtil.isStereoParamsExist();
        Logger.debug(TAG, "handleMessage, checkBinSize: " + checkBinSize + ", " +
                "checkSensorAndSaveSerialNumber: " + checkSensorAndSaveSerialNumber +
                ", mMainTeleResult: " + mMainTeleResult + ", mMainWideResult: " + mMainWideResult);
        if (0 == mMainTeleResult && 0 == mMainWideResult
                && checkSensorAndSaveSerialNumber
                && checkBinSize) {
            // The EEPROM request goes out before the flag is set; the status is read only from
            // later preview results.
            writeBin2Eeprom(new int[]{21});
            mbInWritingEeprom = true;
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sTestPass = 0;
                    mResultView.setText(getResources().getString(R.string.fail) +
                            "\uFF0C wide fail type: " + mMainWideResult + ", tele fail type: " + mMainTeleResult);
                    CameraUtil.launchEngineerMode(mActivity);
                }
            });
        }
        Logger.debug(TAG, "handleMessage, mbInWritingEeprom: " + mbInWritingEeprom);
    }

    /**
     * Places the data-type array on the repeating preview request under the EEPROM mode tag and
     * pushes the update. Without that tag the preview is still updated, but no request value is
     * set.
     */
    private void writeBin2Eeprom(int[] dataType) {
        Logger.debug(TAG, "writeBin2Eeprom dataType: " + Arrays.toString(dataType));
        CaptureRequest.Builder builder = mCameraManager.getPreviewRequestBuilder();
        if (mRequestWriteEepromTag != null) {
            try {
                builder.set(mRequestWriteEepromTag, dataType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG, "writeBin2Eeprom, success");
        }
        mCameraManager.updatePreview();
    }

    /**
     * Maps each broadcast action to the matching button, or to finishing the activity. Unknown
     * actions are only logged.
     */
    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.info(TAG, "onReceive, action: " + action);
            if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_NEGATIVE_CAPTURE".equals(action)) {
                mCaptureL.performClick();
            } else if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_ZERO_CAPTURE".equals(action)) {
                mCaptureM.performClick();
            } else if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_POSITIVE_CAPTURE".equals(action)) {
                mCaptureR.performClick();
            } else if ("com.oplus.engineercamera.action.EFFICIENCY_TRIPLE_CALIBRATION_CALCULATION".equals(action)) {
                mCalculationBtn.performClick();
            } else if ("com.oplus.engineercamera.action.EXIT".equals(action)) {
                finish();
            }
        }
    }
}
