/*
 * Runs a calibration capture flow for a rear dual camera and a camera with id 3, then computes
 * calibration from the saved raw images. Each of three capture buttons sets an angle (-20, 0 or
 * +20) and posts DUAL_CAMERA_CAPTURE to mHandler, which writes the RGB and TELE raw files for that
 * angle. After a dual capture completes, the camera listener switches to id 3, captures TOF frames
 * and finishes the activity. The first capture goes through a DAC state machine: the next preview
 * result supplies the focus DAC values, which are then locked before the capture. The calculation
 * button sends a message to a background thread, which passes DAC values, TOF intrinsics and the
 * nine file names to TOFTriCalibration and reports pass or fail.
 */
package com.oplus.engineercamera.toftest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

import app.type.TestItem;

import app.log.Logger;

import java.io.File;
import java.util.List;

public class TOFCalibrationTest extends ModelTestBaseActivity {
    static final String TAG = TOFTest.class.getName();
    TOFCamera mCameraManager = null;
    private android.widget.Button mCaptureL = null;
    private android.widget.Button mCaptureM = null;
    private android.widget.Button mCaptureR = null;
    private android.widget.Button mCalculation = null;
    private TextureView mTextureView = null;
    private RadioGroup mAperturelayout = null;
    private RadioGroup mModelayout = null;
    private RadioButton mApertureF1 = null;
    private RadioButton mTofWorkMode1 = null;
    private static final int APERTURE_TYPE_1 = 1500;
    private static final int APERTURE_TYPE_2 = 2400;
    private static final int TOF_CAMERA_MODE_1 = 1;
    private static final int TOF_CAMERA_MODE_2 = 2;
    private ImageReader mRGBImageReader = null;
    private ImageReader mTELEImageReader = null;
    private ImageReader mTOFImageReader = null;
    int mAngle = 0;
    /**
     * Not referenced anywhere in this class; the TOF capture count actually used is
     * TOF_CAPTURE_NUM.
     */
    private static final int TOF_CALIBRATION_PIC_COUNT = 0;
    private static final int TOF_CAPTURE_NUM = 1;
    private static final int DUAL_CAMERA_OPEN = 0;
    private static final int DUAL_CAMERA_CAPTURE = 1;
    private static final int TOF_CAMERA_OPEN = 2;
    /**
     * Buffer sizes of the RAW_SENSOR image readers for the main rear stream (RGB files) and the
     * second stream (TELE files). TOF_CAMERA_SIZE is not used in this class.
     */
    private static final Size REAR_CAMERA_SIZE = new Size(4032,3024);
    private static final Size SECOND_REAR_CAMERA_SIZE = new Size(2560,1920);
    private static final Size TOF_CAMERA_SIZE = new Size(480,180);
    private MMIReceiver mMmiReceiver = null;
    private ContentResolver mContentResolver = null;
    private boolean mbCaptureRaw = false;
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;
    /**
     * DAC state machine: UNASSIGNED until the first capture request, ASSIGNING while waiting for a
     * preview result carrying DAC values, ASSIGNED once they have been read and locked. It never
     * returns to UNASSIGNED, so only the first capture of an activity instance waits for the lock.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    /**
     * The configuration file is copied from this assets folder into SDCARD_TOF_CALIBRATION_PATH
     * once, and the calibration call reads it from there.
     */
    private static final String ASSETS_TOF_CALIBRATION_PARAM_FOLDER = "tof_calibration_param";
    public static final String SDCARD_TOF_CALIBRATION_PATH = "/sdcard/tof_calibration/";
    private static final String TOF_CALIBRATION_CONFIGURE = "OPLUSTofcalibrationCfg.xml";
    private static final String CHMOD_777 = "chmod 777";
    Handler mCalculateHandler = null;

    private HandlerThread mCalculateHandlerThread = null;
    private static final int MSG_CALCULATION = 0;
    TextView mResultView = null;
    /**
     * Shared result flag: -1 means no result yet, 0 means the last calculation failed, 1 means it
     * passed. It is static, so onCreate resets it for each new activity instance.
     */
    public static int sTestPass = -1; // 0 failed,1 succeed
    String mTeleImagePath = null;
    String mRgbImagePath = null;
    Activity mActivity = null;
    private boolean mbInModelTest = false;
    private static final int FOCUS_WAITING_TIME = 3000;
    private static final int CAPTURE_WAITING_TIME = 2000;
    private static final String DUAL_IMG_SUFFIX = ".raw";
    /**
     * Relative path, used both as the folder the calibration output is saved into and as the
     * parent of the bin file read by getCalibrationData.
     */
    private static final String STEREO_PARAMS_PATH = "persist/camera/";
    private static final String TOF_CAM_BIN_PATH = STEREO_PARAMS_PATH+"dualcam_def_cal.bin";
    private static final String HANDLER_THREAD_NAME = "calibration calculate thread";
    private static final float LENS_ENABLED = 1.0f;
    private static final int NEGATIVE_POSITION = -20;
    private static final int POSITIVE_POSITION = 20;
    private static final int ZERO_POSITION = 0;
    private static final int MAX_IMAGES = 3;
    /**
     * The four vendor tags below are resolved by name from the first completed preview result.
     * Each stays null when the device does not expose it, and every setter checks for null first.
     */
    List mCaptureRequestKeys = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mApertureTypeVendorTag = null;
    CaptureRequest.Key mTOFModeVendorTag = null;
    List mTotalCaptureResultKeys = null;
    CaptureResult.Key mGetAfDacVendorTag = null;

    /**
     * Only the F1 button gets a listener. Checking it sends APERTURE_TYPE_1 and unchecking it
     * sends APERTURE_TYPE_2, so selecting any other button in the group triggers the unchecked
     * path.
     */
    private void initApertureView(){
        mAperturelayout = (RadioGroup) findViewById(R.id.aperture_group);
        mApertureF1 = (RadioButton) findViewById(R.id.aperture_f1);
        mApertureF1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final int apertureValue = isChecked ? APERTURE_TYPE_1 : APERTURE_TYPE_2;
                setApertureValue(apertureValue);
            }
        });
    }

    /**
     * Creates the worker thread and its handler lazily and only once. onDestroy nulls both, so a
     * later call would build them again.
     */
    final void initCaculateHandlerThread() {
        if (mCalculateHandlerThread == null) {
            mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mCalculateHandlerThread.start();
        }
        if (mCalculateHandler == null) {
            mCalculateHandler = new Handler(mCalculateHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Runs off the UI thread because the calibration call works on several raw
                    // images and its return value is only posted back to the UI when it finishes.
                    if (msg.what == MSG_CALCULATION) {
                        TOFTriCalibration tofCalibration = new TOFTriCalibration();
                        // Nine file names, grouped by sensor (RGB, TOF, TELE) and ordered by angle
                        // 0, 20, -20 within each group. They match the names written by
                        // DUAL_CAMERA_CAPTURE and the TOF capture, and the count is passed along
                        // with the array.
                        String[] strImagePairs={"RGB1_0" + ".raw","RGB1_20" + ".raw","RGB1_-20" + ".raw",
                                "TOF1_0" + ".raw","TOF1_20" + ".raw","TOF1_-20" + ".raw",
                                "TELE1_0" + ".raw","TELE1_20" + ".raw","TELE1_-20" + ".raw"};
                        // Three-slot parameter array: main DAC value first, sub DAC value last,
                        // and the middle slot left at 0. With main 300 and sub 450 the array is
                        // {300, 0, 450}.
                        int[] calib_param={0,0,0};
                        calib_param[0] = mMainCameraDacValue;
                        calib_param[2] = mSubCameraDacValue;
                        TofCamIntrin intrinParam = new TofCamIntrin();
                        CalibrationParam calibrationParam = new CalibrationParam();
                        // If the bin file is missing or unreadable, getCalibrationData returns
                        // early and all intrinsics below stay 0f.
                        getCalibrationData(calibrationParam);
                        intrinParam.fx = calibrationParam.mTOFFX;
                        intrinParam.fy = calibrationParam.mTOFFY;
                        intrinParam.cx = calibrationParam.mTOFCX;
                        intrinParam.cy = calibrationParam.mTOFCY;
                        intrinParam.k1 = calibrationParam.mTOFK1;
                        intrinParam.k2 = calibrationParam.mTOFK2;
                        intrinParam.k3 = calibrationParam.mTOFK3;
                        intrinParam.k4 = calibrationParam.mTOFK4;
                        intrinParam.p1 = calibrationParam.mTOFP1;
                        intrinParam.p2 = calibrationParam.mTOFP2;
                        String calibBinSavePath = STEREO_PARAMS_PATH;
                        Logger.debug(TAG,"handleMessage, calibBinSavePath: "+calibBinSavePath);
                        // The configuration path, the image folder and the output folders are all
                        // given as absolute sdcard paths except calibBinSavePath. A return value
                        // of 0 is treated as success and any other value as a failure code.
                        int tofDoCalibration = TOFTriCalibration.tofDoCalibration(SDCARD_TOF_CALIBRATION_PATH + TOF_CALIBRATION_CONFIGURE,
                                SDCARD_TOF_CALIBRATION_PATH, strImagePairs, strImagePairs.length, calib_param, calib_param.length, intrinParam, 0, SDCARD_TOF_CALIBRATION_PATH, calibBinSavePath, SDCARD_TOF_CALIBRATION_PATH);
                        // The result is applied on the UI thread because mResultView is a view.
                        // sTestPass is set there too, which onPause later reads.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tofDoCalibration == 0) {
                                    sTestPass = 1;
                                    // A failure shows the numeric return code after the fail text,
                                    // e.g. "fail -3" for a return of -3.
                                    mResultView.setText(getResources().getString(R.string.pass));
                                } else {
                                    sTestPass = 0;
                                    mResultView.setText(getResources().getString(R.string.fail) + " " + tofDoCalibration);
                                }
                            }
                        });

                    }
                }
            };
        }
    }


    /**
     * Checking the mode-1 button sends TOF_CAMERA_MODE_1 and unchecking it sends
     * TOF_CAMERA_MODE_2, the same single-listener pattern as the aperture group.
     */
    private void initTOFModeView(){
        mModelayout = (RadioGroup) findViewById(R.id.mode_group);
        mTofWorkMode1 = (RadioButton) findViewById(R.id.tof_mode1);
        mTofWorkMode1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final int tofModeValue = isChecked ? TOF_CAMERA_MODE_1 : TOF_CAMERA_MODE_2;
                setTOFCameraMode(tofModeValue);
            }
        });
    }

    /**
     * The texture view is created in code and added to the preview frame. onCreate must call this
     * before constructing TOFCamera, which receives mTextureView.
     */
    private void initTextureView() {
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        mTextureView = new EngineerCameraTextureView(this);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(mTextureView);
    }

    /**
     * Each registered action maps to a button click or to finish() in handleBroadcast, so an
     * external test tool can drive the whole flow. The receiver is registered in onResume and
     * unregistered in onPause.
     */
    private void registerMmiReceiver() {
        Logger.debug(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.TOF_CALIBRATION_NEGATIVE_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.TOF_CALIBRATION_ZERO_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.TOF_CALIBRATION_POSITIVE_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.TOF_CALIBRATION_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tof_calibrate_test);
        Intent intent = getIntent();
        // When started with the model_test extra, onPause reports through
        // onTestPassed/onTestFailed. Otherwise it saves a single-item result.
        mbInModelTest = intent.getBooleanExtra("model_test", false);
        sTestPass = -1;
        mActivity = this;
        mResultView = (TextView) findViewById(R.id.tri_camera_calibration_result);
        // The folder has to exist before any raw image is dumped into it or the configuration file
        // is copied into it.
        File file = new File(SDCARD_TOF_CALIBRATION_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File configFile = new File(SDCARD_TOF_CALIBRATION_PATH + TOF_CALIBRATION_CONFIGURE);
        // Copies only when the file is absent, so a configuration already in the folder is kept
        // and reused.
        if (!configFile.exists()) {
            CameraUtil.copyAssetToFile(this, ASSETS_TOF_CALIBRATION_PARAM_FOLDER, TOF_CALIBRATION_CONFIGURE, SDCARD_TOF_CALIBRATION_PATH);
        }
        initApertureView();
        initTOFModeView();
        initTextureView();
        // TOFCamera gets the state listener (open, preview and capture callbacks) and
        // mPreviewCallback (per-frame results used for vendor tags and DAC values).
        mCameraManager = new TOFCamera(this, mTextureView);
        mCameraManager.setOnCameraStateListener(mOnCameraStateListener);
        mCameraManager.setPreviewCallback(mPreviewCallback);
        mCameraManager.setTestType(1);
        mContentResolver = getContentResolver();
        // The null handler means the image callbacks run on the looper of the thread calling this,
        // here the main thread. Each available image is dumped to the path field current at that
        // moment, so DUAL_CAMERA_CAPTURE must set mRgbImagePath and mTeleImagePath before the
        // capture is issued.
        mRGBImageReader = ImageReader.newInstance(REAR_CAMERA_SIZE.getWidth(),REAR_CAMERA_SIZE.getHeight(),
                ImageFormat.RAW_SENSOR, MAX_IMAGES);
        mRGBImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.verbose(TAG,"onImageAvailable, rgbYuv image avaible listener");
                CameraUtil.dumpImage(reader.acquireNextImage(), mRgbImagePath);
            }
        }, null);
        mTELEImageReader = ImageReader.newInstance(SECOND_REAR_CAMERA_SIZE.getWidth(),SECOND_REAR_CAMERA_SIZE.getHeight(),
                ImageFormat.RAW_SENSOR, MAX_IMAGES);
        mTELEImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.verbose(TAG,"onImageAvailable, teleYuv image avaible listener");
                CameraUtil.dumpImage(reader.acquireNextImage(), mTeleImagePath);
            }
        }, null);
        // Only the RGB and TELE readers are passed, and the third slot is null.
        mCameraManager.setCalibrateImageReader(mRGBImageReader,mTELEImageReader, null);
        mCaptureL = (Button) findViewById(R.id.tof_calibrate_left_capture);
        // Each capture button stores its angle in mAngle and in the camera manager before posting
        // the capture. The angle becomes part of the file names, e.g. the left button gives
        // "RGB1_-20.raw" and "TELE1_-20.raw".
        mCaptureL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAngle = NEGATIVE_POSITION;
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(DUAL_CAMERA_CAPTURE);
            }
        });
        mCaptureM = (Button) findViewById(R.id.tof_calibrate_middle_capture);
        mCaptureM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAngle = ZERO_POSITION;
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(DUAL_CAMERA_CAPTURE);
            }
        });
        mCaptureR = (Button) findViewById(R.id.tof_calibrate_right_capture);
        mCaptureR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAngle = POSITIVE_POSITION;
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(DUAL_CAMERA_CAPTURE);
            }
        });
        mCalculation = (Button) findViewById(R.id.tof_calibrate_calculation);
        mCalculation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier verdict before the new run. removeMessages drops a
                // calculation still queued, so repeated clicks leave at most one pending run.
                sTestPass = -1;
                initCaculateHandlerThread();
                mCalculateHandler.removeMessages(MSG_CALCULATION);
                mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
                mResultView.setText(getResources().getString(R.string.camera_calibration_result));
            }
        });
    }

    /**
     * Returns true only when all six RGB and TELE files for the three angles exist. It does not
     * check the TOF files or the file sizes.
     */
    public boolean checkPortraitImageIntegrity() {
        File rgbMinus = new File(SDCARD_TOF_CALIBRATION_PATH + "RGB1_-20" + DUAL_IMG_SUFFIX);
        File rgbZero = new File(SDCARD_TOF_CALIBRATION_PATH + "RGB1_0" + DUAL_IMG_SUFFIX);
        File rgbPlus = new File(SDCARD_TOF_CALIBRATION_PATH + "RGB1_20" + DUAL_IMG_SUFFIX);
        File teleMinus = new File(SDCARD_TOF_CALIBRATION_PATH + "TELE1_-20" + DUAL_IMG_SUFFIX);
        File teleZero = new File(SDCARD_TOF_CALIBRATION_PATH + "TELE1_0" + DUAL_IMG_SUFFIX);
        File telePlus = new File(SDCARD_TOF_CALIBRATION_PATH + "TELE1_20" + DUAL_IMG_SUFFIX);
        return rgbMinus.exists() && rgbZero.exists() && rgbPlus.exists() && teleMinus.exists()
                && teleZero.exists() && telePlus.exists();
    }

    /**
     * Plain holder for values read from the dual camera bin: RGB intrinsics, TOF intrinsics and a
     * rotation/translation triple. All fields default to 0f, which is what callers see when
     * reading fails.
     */
    public class CalibrationParam {
        public float mRGBWidth = 0f;
        public float mRGBHeight = 0f;
        public float mRGBFX = 0f;
        public float mRGBFY = 0f;
        public float mRGBCX = 0f;
        public float mRGBCY = 0f;
        public float mRGBK1 = 0f;
        public float mRGBK2 = 0f;
        public float mRGBK3 = 0f;
        public float mRGBK4 = 0f;
        public float mRGBP1 = 0f;
        public float mRGBP2 = 0f;
        public float mTOFWidth = 0f;
        public float mTOFHeight = 0f;
        public float mTOFFX = 0f;
        public float mTOFFY = 0f;
        public float mTOFCX = 0f;
        public float mTOFCY = 0f;
        public float mTOFK1 = 0f;
        public float mTOFK2 = 0f;
        public float mTOFK3 = 0f;
        public float mTOFK4 = 0f;
        public float mTOFP1 = 0f;
        public float mTOFP2 = 0f;
        public float mRX = 0f;
        public float mRY = 0f;
        public float mRZ = 0f;
        public float mTX = 0f;
        public float mTY = 0f;
        public float mTZ = 0f;
    }

    /**
     * Fills calibrationParam in place and returns early at the first missing piece (folder, file
     * or byte buffer), leaving the remaining fields at their defaults. Each field comes from a
     * fixed four-byte range of the file.
     */
    public void getCalibrationData(CalibrationParam calibrationParam) {
        File persistCameraPath = new File(STEREO_PARAMS_PATH);
        if (!persistCameraPath.exists()) {
            Logger.error(TAG, "getCalibrationData, persistCameraPath is not exist, so return");
            return;
        }
        File dualCameraBin = new File(TOF_CAM_BIN_PATH);
        if (!dualCameraBin.exists()) {
            Logger.error(TAG, "getCalibrationData, dualCameraBin is not exist, so return");
            return;
        }
        byte[] calibBuff = CameraUtil.readFileToBytes(TOF_CAM_BIN_PATH);
        if (calibBuff == null) {
            Logger.error(TAG, "getCalibrationData, calibBuff is null, so return");
            return;
        }
        // Width and height go through bytesToInt and are then widened to float. The remaining
        // fields are decoded with bytesToFloat.
        calibrationParam.mRGBWidth = CameraUtil.bytesToInt(calibBuff, 22,25);
        calibrationParam.mRGBHeight = CameraUtil.bytesToInt(calibBuff, 18,21);
        calibrationParam.mRGBFX = CameraUtil.bytesToFloat(calibBuff, 26,29);
        calibrationParam.mRGBFY = CameraUtil.bytesToFloat(calibBuff, 30,33);
        calibrationParam.mRGBCX = CameraUtil.bytesToFloat(calibBuff, 34,37);
        calibrationParam.mRGBCY = CameraUtil.bytesToFloat(calibBuff, 38,41);
        calibrationParam.mRGBK1 = CameraUtil.bytesToFloat(calibBuff, 42,45);
        calibrationParam.mRGBK2 = CameraUtil.bytesToFloat(calibBuff, 46,49);
        calibrationParam.mRGBK3 = CameraUtil.bytesToFloat(calibBuff, 50,53);
        calibrationParam.mRGBK4 = CameraUtil.bytesToFloat(calibBuff, 54,57);
        calibrationParam.mRGBP1 = CameraUtil.bytesToFloat(calibBuff, 58,61);
        calibrationParam.mRGBP2 = CameraUtil.bytesToFloat(calibBuff, 62,65);
        calibrationParam.mTOFWidth = CameraUtil.bytesToInt(calibBuff, 6328,6331);
        calibrationParam.mTOFHeight = CameraUtil.bytesToInt(calibBuff, 6324,6327);
        calibrationParam.mTOFFX = CameraUtil.bytesToFloat(calibBuff, 6332,6335);
        calibrationParam.mTOFFY = CameraUtil.bytesToFloat(calibBuff, 6336,6339);
        calibrationParam.mTOFCX = CameraUtil.bytesToFloat(calibBuff, 6340,6343);
        calibrationParam.mTOFCY = CameraUtil.bytesToFloat(calibBuff, 6344,6347);
        calibrationParam.mTOFK1 = CameraUtil.bytesToFloat(calibBuff, 6348,6351);
        calibrationParam.mTOFK2 = CameraUtil.bytesToFloat(calibBuff, 6352,6355);
        calibrationParam.mTOFK3 = CameraUtil.bytesToFloat(calibBuff, 6356,6359);
        calibrationParam.mTOFK4 = CameraUtil.bytesToFloat(calibBuff, 6360,6363);
        calibrationParam.mTOFP1 = CameraUtil.bytesToFloat(calibBuff, 6364,6367);
        calibrationParam.mTOFP2 = CameraUtil.bytesToFloat(calibBuff, 6368,6371);
        calibrationParam.mRX = CameraUtil.bytesToFloat(calibBuff, 7909,7912);
        calibrationParam.mRY = CameraUtil.bytesToFloat(calibBuff, 7913,7916);
        calibrationParam.mRZ = CameraUtil.bytesToFloat(calibBuff, 7917,7920);
        calibrationParam.mTX = CameraUtil.bytesToFloat(calibBuff, 7921,7924);
        calibrationParam.mTY = CameraUtil.bytesToFloat(calibBuff, 7925,7928);
        calibrationParam.mTZ = CameraUtil.bytesToFloat(calibBuff, 7929, 7932);
    }

    /**
     * Has no effect until onCaptureCompleted has resolved the aperture tag. The value is set on
     * the manager's shared request builder and read back only for logging, then the preview is
     * restarted so later requests carry it.
     */
    final void setApertureValue(int apertureValue){
        if(mApertureTypeVendorTag != null){
            CaptureRequest.Builder builder = mCameraManager.getCaptureRequestBuilder();
            builder.set(mApertureTypeVendorTag, new int[]{apertureValue});
            int[] readValue = (int[]) builder.get(mApertureTypeVendorTag);
            int readApertureValue = readValue[0];
            Logger.debug(TAG,"setApertureValue, apertureType: "+readApertureValue);
            mCameraManager.restartPreview();
        }
    }

    /**
     * Writes the mode as a single-byte array. Both constants are compile-time ints that fit in a
     * byte, so the array literal needs no cast. Like the aperture setter, it waits for the tag to
     * be resolved and restarts the preview.
     */
    final void setTOFCameraMode(int tofCameraMode) {
        if (mTOFModeVendorTag != null) {
            CaptureRequest.Builder builder = mCameraManager.getCaptureRequestBuilder();
            if (tofCameraMode == TOF_CAMERA_MODE_1) {
                builder.set(mTOFModeVendorTag, new byte[]{TOF_CAMERA_MODE_1});
            } else {
                builder.set(mTOFModeVendorTag, new byte[]{TOF_CAMERA_MODE_2});
            }
            byte[] readTOFCameraValue = (byte[]) builder.get(mTOFModeVendorTag);
            Logger.debug(TAG, "setTOFCameraMode, workMode: " + readTOFCameraValue[0]);
            mCameraManager.restartPreview();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. All camera switching and capture requests from the buttons run there.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Logger.info(TAG,"handleMessage, msg.what: "+msg.what);
            switch (msg.what) {
                case DUAL_CAMERA_OPEN:
                    // Stops the current camera before changing the id, so openCamera starts on the
                    // new id.
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(Camera2Characteristics.getDualRearCameraId());
                    mCameraManager.openCamera();
                    break;
                case DUAL_CAMERA_CAPTURE:
                    // For mAngle 20 this gives "/sdcard/tof_calibration/RGB1_20.raw". A stale file
                    // is deleted first, so a file that exists afterwards came from this capture.
                    mRgbImagePath = SDCARD_TOF_CALIBRATION_PATH + "RGB1_" + mAngle + DUAL_IMG_SUFFIX;
                    File rgbFile1 = new File(mRgbImagePath);
                    if (rgbFile1.exists()) {
                        rgbFile1.delete();
                    }
                    mTeleImagePath = SDCARD_TOF_CALIBRATION_PATH + "TELE1_" + mAngle + DUAL_IMG_SUFFIX;
                    File teleFile1 = new File(mTeleImagePath);
                    if (teleFile1.exists()) {
                        teleFile1.delete();
                    }
                    // On the first capture no capture is issued here. The state moves to
                    // ASSIGNING, and the next preview result in mPreviewCallback reads the DAC
                    // values, locks them and then calls captureDualCamera. Later clicks capture at
                    // once.
                    if(mInitializedDacState == DAC_STATUS_UNASSIGNED){
                        mInitializedDacState = DAC_STATUS_ASSIGNING;
                    } else{
                        mCameraManager.captureDualCamera();
                    }
                    break;
                case TOF_CAMERA_OPEN:
                    mCameraManager.stopCamera();
                    // Camera id 3 is the device whose preview triggers captureTofCamera in
                    // onPreviewDone.
                    mCameraManager.setCameraId(3);
                    mCameraManager.openCamera();
                    break;
            }
        }
    };

    /**
     * Installed only when the texture view was not yet available in onResume. It opens the camera
     * once the surface exists.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.verbose(TAG, "onSurfaceTextureAvailable");
            mCameraManager.openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            Logger.verbose(TAG, "onCaptureProgressed");
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Logger.info(TAG, "onCaptureCompleted");
            if (mCaptureRequestKeys == null || mTotalCaptureResultKeys == null) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();
                // Collects the names of tags the device lacks, one per line, so a single warning
                // can list them all.
                StringBuilder emptyResult = new StringBuilder();
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                    emptyResult.append("com.oplus.af.set.dac.value");
                    emptyResult.append("\n");
                } else {
                    mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.af.set.dac.value");
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.iris.aperture.value")) {
                    emptyResult.append("com.oplus.iris.aperture.value");
                    emptyResult.append("\n");
                } else {
                    mApertureTypeVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.iris.aperture.value");
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.tof.control.work.mode")) {
                    emptyResult.append("com.oplus.tof.control.work.mode");
                    emptyResult.append("\n");
                } else {
                    mTOFModeVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys,
                            "com.oplus.tof.control.work.mode");
                }
                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                    emptyResult.append("com.oplus.af.dac.value");
                    emptyResult.append("\n");
                } else {
                    mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys,
                            "com.oplus.af.dac.value");
                }
                // The warning is created with the application context and only appears when at
                // least one tag was missing.
                if (!TextUtils.isEmpty(emptyResult)) {
                    WarningMessageFloatView lessVendorTagTip = new WarningMessageFloatView(TOFCalibrationTest.this.getApplicationContext());
                    lessVendorTagTip.setTitle(getString(R.string.lack_vendor_tag_tip));
                    lessVendorTagTip.setContent(emptyResult.toString());
                    lessVendorTagTip.show();
                }
            }
            // Second half of the first-capture state machine started in DAC_CAMERA_CAPTURE.
            if(mInitializedDacState == DAC_STATUS_ASSIGNING){
                final int[] readDacValue;
                // DAC values are taken only when the result has an int array with at least two
                // entries: index 0 for the main camera, index 1 for the sub camera. Otherwise the
                // previous values are kept (0 on the first run), but the state still becomes
                // ASSIGNED.
                if(mGetAfDacVendorTag != null && result.get(mGetAfDacVendorTag) != null && ((int[])result.get(mGetAfDacVendorTag)).length > 1){
                    readDacValue = ((int[])result.get(mGetAfDacVendorTag));
                    mMainCameraDacValue = readDacValue[0];
                    mSubCameraDacValue = readDacValue[1];
                    Logger.verbose(TAG, "onCaptureCompleted, mMainCameraDacValue: "+mMainCameraDacValue+", mSubCameraDacValue: "+mSubCameraDacValue);
                }
                mInitializedDacState = DAC_STATUS_ASSIGNED;
                // Turns autofocus off and writes both DAC values, so the lens stays at the
                // positions just read during the capture. Errors are logged and the flow
                // continues.
                if (mSetAfDacVendorTag != null) {
                    try {
                        CaptureRequest.Builder builder = mCameraManager.getCaptureRequestBuilder();
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mSubCameraDacValue});
                    } catch (Exception e) {
                        Logger.error(TAG, "onCaptureCompleted, set dac error");
                    }
                }
                Logger.verbose(TAG, "onCaptureCompleted, mMainCameraDacValue: "+mMainCameraDacValue+", mSubCameraDacValue: "+mSubCameraDacValue);
                mCameraManager.restartPreview();
                // Blocks the thread delivering this callback for FOCUS_WAITING_TIME milliseconds,
                // giving the lens time to settle before the capture. An interrupt only cuts the
                // wait short.
                try {
                    Thread.sleep(FOCUS_WAITING_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mCameraManager.captureDualCamera();
            }
        }
    };

    /**
     * Each recognised action is turned into performClick on the matching button, so broadcasts
     * follow exactly the same path as taps. Unknown actions are ignored.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "handleBroadcast, action: "+ action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_CALIBRATION_NEGATIVE_CAPTURE")) {
            mCaptureL.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_CALIBRATION_ZERO_CAPTURE")) {
            mCaptureM.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_CALIBRATION_POSITIVE_CAPTURE")) {
            mCaptureR.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_CALIBRATION_CALCULATION")) {
            mCalculation.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }

    /**
     * Forwards every received intent to handleBroadcast. Filtering is done by the action filter
     * built in registerMmiReceiver.
     */
    class MMIReceiver extends BroadcastReceiver {
        MMIReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "MMIReceiver, onReceive action: "+ intent.getAction());
            handleBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Camera lifecycle hooks from TOFCamera. Only the preview-done and capture-done hooks drive
     * the flow: dual capture done, then switch to id 3, then TOF preview done, then TOF capture,
     * then capture done, then finish.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onFailOpenCamera(String id, CaptureRequest.Builder requestBuilder) {
            Logger.error(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforeOpenCamera(String id) {
        }

        @Override
        public void onBeforeVideo(String id, CaptureRequest.Builder requestBuilder) {
        }

        @Override
        public void onBeforePreview(String id, CaptureRequest.Builder requestBuilder) {
            Logger.debug(TAG, "onBeforePreview");
        }

        @Override
        public void onBeforeCapture(String id, CaptureRequest.Builder requestBuilder) {
            Logger.debug(TAG, "onBeforeCapture");
        }

        @Override
        public void onVideoDone(String id, CaptureRequest.Builder requestBuilder) {

        }

        @Override
        public void onPreviewDone(String id, CaptureRequest.Builder requestBuilder) {
            Logger.debug(TAG, "onPreviewDone");
            // Integer.parseInt throws NumberFormatException if the id is not numeric. Once the DAC
            // state is ASSIGNED, each dual-camera preview applies autofocus off and the stored DAC
            // values again on the builder it is given, then restarts the preview.
            if (Camera2Characteristics.getDualRearCameraId() == Integer.parseInt(id)
                    && mInitializedDacState == DAC_STATUS_ASSIGNED) {
                mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(requestBuilder.build().getKeys(),
                        "com.oplus.af.set.dac.value");
                if(mSetAfDacVendorTag != null){
                    try {
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        requestBuilder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mSubCameraDacValue});
                        mCameraManager.restartPreview();
                    } catch (Exception e) {
                        Logger.error(TAG, "onPreviewDone, set dac error");
                    }
                    Logger.debug(TAG, "onPreviewDone, mMainCameraDacValue: "+mMainCameraDacValue+", mSubCameraDacValue: "+mSubCameraDacValue);
                }
            }
            // When the id-3 preview is up, the current mAngle is passed on again and TOF frames
            // are captured into the calibration folder.
            if (3 == Integer.parseInt(id)) {
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mCameraManager.captureTofCamera(SDCARD_TOF_CALIBRATION_PATH, TOF_CAPTURE_NUM);
            }
        }

        @Override
        public void onCaptureDone(String id, CaptureRequest.Builder requestBuilder) {
            Logger.debug(TAG, "onCaptureDone");
            // Finishing after the TOF capture triggers onPause, which unregisters the receiver and
            // records the result. A dual capture instead queues the switch to camera id 3.
            if (3 == Integer.parseInt(id)) {
                finish();
            } else {
                mHandler.sendEmptyMessage(TOF_CAMERA_OPEN);
            }
        }
    };

    @Override
    protected void onPause() {
        // Stops the camera and unregisters the receiver whenever the activity leaves the
        // foreground. The result is reported here from sTestPass.
        super.onPause();
        Logger.info(TAG, "onPause");
        if (mCameraManager != null) {
            mCameraManager.stopCamera();
        }
        unregisterMmiRegister();
        if (mbInModelTest) {
            if (sTestPass == 1) {
                onTestPassed();
            } else {
                onTestFailed();
            }
        } else {
            // Saves 1 when the last calculation passed and 3 in every other case, including when
            // no calculation ran (sTestPass -1).
            CameraUtil.saveSingleItemTestResultA(getIntent(), TestItem.TOF_TRI_CALIBRATION,
                    sTestPass == 1 ? 1 : 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        Logger.info(TAG,"onResume");
        if (mCameraManager != null) {
            // An intent with the TOF capture action starts directly on camera id 3. Any other
            // intent starts on the dual rear camera.
            if ("com.oplus.engineercamera.action.TOFCalibrationTest.TOF_CALIBRATION_TOF_CAPTURE".equals(getIntent().getAction())) {
                mCameraManager.setCameraId(3);
            }
            else {
                mCameraManager.setCameraId(Camera2Characteristics.getDualRearCameraId());
            }
            // If the surface already exists (e.g. when resuming), the camera opens at once.
            // Otherwise mSurfaceTextureListener opens it when the surface becomes available.
            if (mTextureView.isAvailable()) {
                mCameraManager.openCamera();
            } else {
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG,"onDestory");
        // quitSafely lets messages already due finish before the looper stops. Nulling the thread
        // and handler lets initCaculateHandlerThread create new ones if it is called again.
        if (mCalculateHandlerThread != null) {
            mCalculateHandlerThread.quitSafely();
            mCalculateHandlerThread = null;
            mCalculateHandler = null;
        }
        if (mRGBImageReader != null) {
            mRGBImageReader.close();
        }
        if (mTELEImageReader != null) {
            mTELEImageReader.close();
        }
    }


    /**
     * The null check and reset make repeated calls harmless. Unregistering a receiver that is not
     * registered would throw IllegalArgumentException.
     */
    public void unregisterMmiRegister() {
        Logger.debug(TAG,"unregisterMmiRegister");
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }
}
