/*
 * Runs a factory verification of the rear RGB, tele and TOF cameras. A near or far tap, or a
 * matching broadcast, captures one RAW frame from each dual rear camera. Five seconds later it
 * switches to camera id 3 and captures a burst of 15 TOF frames into the same distance folder.
 * When that burst is done, the dual rear camera is reopened and a background thread hands the
 * saved files, a config XML and the autofocus DAC codes to a native alignment check, whose 0
 * return means pass. The verdict is held in the static sTestPass (-1 unknown, 0 fail, 1 pass),
 * shown on screen and reported when the activity pauses. Vendor tags are found on the first
 * completed capture, so the aperture and TOF mode controls do nothing before that.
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
import com.oplus.engineercamera.utils.ExternFunction;

import app.type.TestItem;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

import java.io.File;
import java.util.List;

/**
 * State is shared between two threads. The main thread runs mHandler, the views and the image
 * listeners. The calculation thread reads mVerificationDistance and the DAC fields and writes
 * sTestPass and mResultReminder.
 */
public class TOFVerificationTest extends ModelTestBaseActivity {

    final static String TAG = TOFTest.class.getName();

    /**
     * Frame sizes for the two RAW_SENSOR image readers: 4032x3024 for the main rear camera and
     * 2560x1920 for the second rear camera.
     */
    private static final Size REAR_CAMERA_SIZE = new Size(4032, 3024);
    private static final Size SECOND_REAR_CAMERA_SIZE = new Size(2560, 1920);
    private static final Size TOF_CAMERA_SIZE = new Size(480, 180);
    private static final int MAX_IMAGES = 3;
    /**
     * File names under the near or far folder where the dual-camera RAW frames are dumped and
     * later read back by doVerification.
     */
    private static final String RGB_FILE_NAME = "RGB.raw";
    private static final String TELE_FILE_NAME = "TELE.raw";

    private static final String CHMOD_777 = "chmod 777";
    /**
     * Message codes for mHandler. A run sends DUAL_CAMERA_CAPTURE at once and TOF_CAMERA_OPEN five
     * seconds later. The TOF capture-done callback then sends DUAL_CAMERA_OPEN.
     */
    private static final int DUAL_CAMERA_OPEN = 0;
    private static final int DUAL_CAMERA_CAPTURE = 1;
    private static final int TOF_CAMERA_OPEN = 2;

    /**
     * Values written into the aperture vendor tag: 1500 while the F1 radio button is checked, 2400
     * while it is not.
     */
    private static final int APERTURE_TYPE_1 = 1500;
    private static final int APERTURE_TYPE_2 = 2400;

    /**
     * Values written as a single byte into the TOF work-mode vendor tag.
     */
    private static final int TOF_CAMERA_MODE_1 = 1;
    private static final int TOF_CAMERA_MODE_2 = 2;

    /**
     * Number of TOF frames captured per run. The same count goes to the native check as
     * nTofImgCnt, so it expects that many frames in the folder.
     */
    private static final int TOF_CAPTURE_NUM = 15;

    /**
     * Test-type codes passed to the native check. Per doVerification, codes 1 and 2 read from the
     * near folder and codes 3 and 4 from the far folder.
     */
    private static final int VERIFICATE_RGB_TELE_400 = 1;
    private static final int VERIFICATE_RGB_TOF_400 = 2;
    private static final int VERIFICATE_RGB_TELE_1200 = 3;
    private static final int VERIFICATE_RGB_TOF_1200 = 4;

    public static final int DISTANCE_NEAR = 400;
    public static final int DISTANCE_FAR = 1200;

    /**
     * Calibration files under persist that onResume copies into the sdcard folder each time they
     * exist.
     */
    private static final String TOF_CAM_BIN_PATH = "persist/camera/dualcam_def_cal.bin";
    private static final String TOF_CAM_BIN_COPY_PATH = "/sdcard/tof_verification/dualcam_def_cal.bin";
    private static final String STEREO_PARAMS_PATH = "persist/camera/stereoParams.bin";
    private static final String STEREO_PARAMS_COPY_PATH = "/sdcard/tof_verification/stereoParams.bin";
    /**
     * Copied from assets into SDCARD_VERIFICATION_PATH on first run, then passed to the native
     * check by its full path.
     */
    private static final String TOF_VERIFICATION_CONFIGURE = "AlignPreConfig.xml";

    /**
     * Every capture, config, depth and report path below builds on this base folder, with one
     * subfolder per distance.
     */
    public static final String SDCARD_VERIFICATION_PATH = "/sdcard/tof_verification/";
    public static final String SDCARD_VERIFICATION_NEAR_FOLDER = "/sdcard/tof_verification/TestDistanceNear/";
    public static final String SDCARD_VERIFICATION_FAR_FOLDER = "/sdcard/tof_verification/TestDistanceFar/";

    /**
     * Drives the one camera device in use. mHandler stops it before reopening it with the dual
     * rear id or the TOF id.
     */
    TOFCamera mCameraManager = null;
    private Button mCalculationNear = null;
    private Button mCalculationFar = null;
    private TextureView mTextureView = null;
    private RadioGroup mAperturelayout = null;
    private RadioGroup mModelayout = null;
    private RadioButton mApertureF1 = null;
    private RadioButton mTofWorkMode1 = null;
    private ImageReader mRGBImageReader = null;
    private ImageReader mTELEImageReader = null;
    private ContentResolver mContentResolver = null;

    private MMIReceiver mMmiReceiver = null;

    Handler mCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    /**
     * Set in onPause when a delayed TOF open was still queued. onResume uses it to queue the open
     * again, so the TOF step of a run is not lost.
     */
    private boolean mTofOpenPending = false;

    private static final String HANDLER_THREAD_NAME = "verification calculate thread";
    private static final int MSG_CALCULATION = 0;
    /**
     * Delay in milliseconds between issuing the dual capture and switching to the TOF camera. The
     * dual capture and both RAW dumps must finish within it, because the camera is stopped when
     * the delay ends.
     */
    private static final int CAPTURE_WAITING_TIME = 5000;

    /**
     * -1 means unknown or still calculating, 1 means every native check of the last run returned
     * 0, and 0 means any other outcome. onPause reports anything but 1 as a failure.
     */
    public static int sTestPass = -1;

    /**
     * Set by the button handlers and read by mHandler, the preview-done callback and the
     * calculation thread. All steps of one run therefore use the same folder and the same set of
     * checks.
     */
    int mVerificationDistance = DISTANCE_NEAR;
    /**
     * Destination paths for the next RGB and tele dumps. DUAL_CAMERA_CAPTURE sets them before
     * issuing the capture; they are null until the first run.
     */
    String mRgbImagePath = null;
    String mTeleImagePath = null;

    Activity mActivity = null;
    TextView mResultView = null;
    /**
     * Detail text built on the calculation thread and shown after the fail string when the verdict
     * is not a pass.
     */
    String mResultReminder = null;

    private boolean mbInModelTest = false;

    /**
     * DAC read state: UNASSIGNED until the first dual capture, ASSIGNING while waiting for the
     * next completed result, and ASSIGNED once that result is seen. Nothing moves it back, so the
     * DAC codes are read once per activity instance.
     */
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_ASSIGNED = 1;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    /**
     * Autofocus DAC codes of the main and second rear camera, passed to the native check as
     * nRGB1AFCode and nTELEAFCode. They stay 0 if the result tag never appears.
     */
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;
    /**
     * Key lists and vendor tag keys found on the first completed capture. A null tag means the
     * device lacks it, and the matching control or DAC read is skipped.
     */
    List mCaptureRequestKeys = null;
    CaptureRequest.Key mApertureTypeVendorTag = null;
    CaptureRequest.Key mTOFModeVendorTag = null;
    List mTotalCaptureResultKeys = null;
    CaptureResult.Key mGetAfDacVendorTag = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the capture pipeline once: sdcard folders and config, the camera wrapper bound
        // to the preview view, and two RAW readers handed to the wrapper. It then wires the near
        // and far buttons that start a run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tof_verification_test);

        mActivity = this;
        Intent intent = getIntent();
        mbInModelTest = intent.getBooleanExtra("model_test", false);
        sTestPass = -1;

        mResultView = findViewById(R.id.tri_camera_verification_result);

        File verificationFile = null;
        verificationFile = new File(SDCARD_VERIFICATION_PATH);
        // Each base and distance folder is made up front, so the image dumps, the TOF burst and
        // the native report have a directory to write into.
        if ((!verificationFile.exists()) || (verificationFile.isFile())) {
            verificationFile.mkdirs();
        }

        verificationFile = new File(SDCARD_VERIFICATION_NEAR_FOLDER);
        if ((!verificationFile.exists()) || (verificationFile.isFile())) {
            verificationFile.mkdirs();
        }

        verificationFile = new File(SDCARD_VERIFICATION_FAR_FOLDER);
        if ((!verificationFile.exists()) || (verificationFile.isFile())) {
            verificationFile.mkdirs();
        }

        // The config is copied only when absent, so a file already on sdcard, including an edited
        // one, is kept across runs.
        File alignParamConfig = new File("/sdcard/tof_verification/AlignPreConfig.xml");
        if (!alignParamConfig.exists()) {
            CameraUtil.copyAssetToFile(TOFVerificationTest.this,
                    "multi_camera_verification_align_param", TOF_VERIFICATION_CONFIGURE,
                    SDCARD_VERIFICATION_PATH);
        }

        initApertureView();
        initTOFModeView();
        initTextureView();

        // The wrapper takes the texture view built by initTextureView above, so the view setup
        // calls must come first.
        mCameraManager = new TOFCamera(TOFVerificationTest.this, mTextureView);
        mCameraManager.setOnCameraStateListener(mOnCameraStateListener);
        mCameraManager.setPreviewCallback(mPreviewCallback);
        mCameraManager.setTestType(2);

        mContentResolver = getContentResolver();

        // RAW_SENSOR matches the .raw file names. At most MAX_IMAGES
        // (3) images can be held at once. The listeners below save each frame to the path
        // DUAL_CAMERA_CAPTURE set.
        mRGBImageReader = ImageReader.newInstance(
                REAR_CAMERA_SIZE.getWidth(), REAR_CAMERA_SIZE.getHeight(),
                ImageFormat.RAW_SENSOR,
                MAX_IMAGES);

        // With a null handler the listener runs on the looper of the calling thread, here the main
        // thread. dumpImage writes each frame to the path set by the most recent
        // DUAL_CAMERA_CAPTURE.
        mRGBImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Logger.debug(TAG, "onImageAvailable, rgbYuv image avaible listener");
                CameraUtil.dumpImage(imageReader.acquireNextImage(), mRgbImagePath);
            }
        }, null);

        mTELEImageReader = ImageReader.newInstance(
                SECOND_REAR_CAMERA_SIZE.getWidth(), SECOND_REAR_CAMERA_SIZE.getHeight(),
                ImageFormat.RAW_SENSOR,
                MAX_IMAGES);
        mTELEImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Logger.debug(TAG, "onImageAvailable, teleYuv image avaible listener");
                CameraUtil.dumpImage(imageReader.acquireNextImage(), mTeleImagePath);
            }
        }, null);

        // The third reader slot is null. The TOF frames are written instead by captureTofCamera
        // into a folder when the TOF preview is up.
        mCameraManager.setCalibrateImageReader(mRGBImageReader, mTELEImageReader, null);

        mCalculationNear = findViewById(R.id.tof_verificate_near_test);
        mCalculationNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts a run: the dual capture goes first, and any TOF open still pending
                // is dropped. Repeated taps therefore leave one TOF switch, five seconds after the
                // latest tap.
                mVerificationDistance = DISTANCE_NEAR;
                mHandler.sendEmptyMessage(DUAL_CAMERA_CAPTURE);
                mHandler.removeMessages(TOF_CAMERA_OPEN);
                mHandler.sendEmptyMessageDelayed(TOF_CAMERA_OPEN, CAPTURE_WAITING_TIME);
            }
        });

        mCalculationFar = findViewById(R.id.tof_verificate_far_test);
        mCalculationFar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the near button, but files go to TestDistanceFar and only the
                // RGB-tele check runs afterwards.
                mVerificationDistance = DISTANCE_FAR;
                mHandler.sendEmptyMessage(DUAL_CAMERA_CAPTURE);
                mHandler.removeMessages(TOF_CAMERA_OPEN);
                mHandler.sendEmptyMessageDelayed(TOF_CAMERA_OPEN, CAPTURE_WAITING_TIME);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestory");
        // The calculation thread quits once queued work is done, and both readers are closed; the
        // camera itself was already stopped in onPause.
        if (mCalculateHandlerThread != null) {
            mCalculateHandlerThread.quitSafely();
        }
        if (mRGBImageReader != null) {
            mRGBImageReader.close();
        }
        if (mTELEImageReader != null) {
            mTELEImageReader.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
        // The camera is released while paused; onResume opens the dual rear camera again.
        if (mCameraManager != null) {
            mCameraManager.stopCamera();
        }
        // The queued TOF open is recorded before the message is removed. The switch then cannot
        // happen while paused, and onResume can queue it again.
        mTofOpenPending = mTofOpenPending || mHandler.hasMessages(TOF_CAMERA_OPEN);
        mHandler.removeMessages(TOF_CAMERA_OPEN);

        // Broadcasts are handled only between onResume and onPause.
        unregisterMmiRegister();

        // Only sTestPass 1 counts as a pass, giving onTestPassed in model test or result code 1
        // otherwise. A verdict of 0, or -1 while still calculating, gives onTestFailed or code 3.
        if (mbInModelTest) {
            if (sTestPass == 1)
                onTestPassed();
            else
                onTestFailed();
        } else {
            CameraUtil.saveSingleItemTestResultA(getIntent(),
                    sTestPass == 1 ? TestItem.TOF_TRI_VERIFICATION : TestItem.TOF_TRI_VERIFICATION,
                    sTestPass == 1 ? 1 : 3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMmiReceiver();
        Logger.i(TAG, "onResume");
        // The stereo params and dual-camera calibration files are refreshed on the sdcard on every
        // resume. A missing source only logs an error and resume continues.
        String persistCameraPath = STEREO_PARAMS_PATH;
        File destFilePath = new File(persistCameraPath);
        if (destFilePath.exists()) {
            CameraUtil.copyFileSafe(persistCameraPath, STEREO_PARAMS_COPY_PATH);
        } else {
            Logger.e(TAG, "onResume, persistCameraPath is not exist");
        }

        String dualCameraBin = TOF_CAM_BIN_PATH;
        destFilePath = new File(dualCameraBin);
        if (destFilePath.exists()) {
            CameraUtil.copyFileSafe(dualCameraBin, TOF_CAM_BIN_COPY_PATH);
        } else {
            Logger.e(TAG, "onResume, dualCameraBin is not exist, so return");
        }

        // Reopens the dual rear camera. If the preview surface is not available yet, the surface
        // listener opens the camera once it is.
        if (mCameraManager != null) {
            mCameraManager.setCameraId(Camera2Characteristics.getDualRearCameraId());
            if (mTextureView.isAvailable()) {
                mCameraManager.openCamera();
            } else {
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }
        // A TOF open that was pending at pause is queued again with the full five-second delay,
        // not the time that was left.
        if (mTofOpenPending) {
            mTofOpenPending = false;
            mHandler.sendEmptyMessageDelayed(TOF_CAMERA_OPEN, CAPTURE_WAITING_TIME);
        }
    }

    /**
     * performClick runs the button listeners, so a broadcast starts exactly the same run as a tap.
     * EXIT finishes the activity, and onPause then reports the verdict. Other actions are ignored.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.log(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_VERIFICATION_NEAR_CALCULATION")) {
            mCalculationNear.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.TOF_VERIFICATION_FAR_CALCULATION")) {
            mCalculationFar.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }

    public void unregisterMmiRegister() {
        Logger.log(TAG, "unregisterMmiRegister");
        // Clearing the field makes a later call a no-op, so the same receiver is not unregistered
        // twice.
        if (mMmiReceiver != null) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    /**
     * Registered without a scheduler handler, so onReceive runs on the main thread and may click
     * buttons and touch views directly.
     */
    class MMIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(TAG, "MMIReceiver, onReceive action: " + action);
            handleBroadcast(intent);
        }
    }

    private void registerMmiReceiver() {
        Logger.log(TAG, "registerMmiReceiver");
        // A new receiver is created on every resume; onPause has already unregistered and cleared
        // the previous one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.TOF_VERIFICATION_NEAR_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.TOF_VERIFICATION_FAR_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, intentFilter);
    }

    private void initApertureView() {
        mAperturelayout = findViewById(R.id.aperture_group);
        mApertureF1 = findViewById(R.id.aperture_f1);
        // Only F1 has a listener, so the aperture follows its checked state alone: checked gives
        // 1500, unchecked gives 2400.
        mApertureF1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setApertureValue(isChecked ? APERTURE_TYPE_1 : APERTURE_TYPE_2);
            }
        });
    }

    private void initTOFModeView() {
        mModelayout = findViewById(R.id.mode_group);
        mTofWorkMode1 = findViewById(R.id.tof_mode1);
        // Only tof_mode1 has a listener: checked selects mode 1, unchecked selects mode 2.
        mTofWorkMode1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTOFCameraMode(isChecked ? TOF_CAMERA_MODE_1 : TOF_CAMERA_MODE_2);
            }
        });
    }

    private void initTextureView() {
        FrameLayout frameLayout = findViewById(R.id.camera_preview_layout);
        mTextureView = new EngineerCameraTextureView(this);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView) mTextureView)
                .setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(mTextureView);
    }

    final void initCaculateHandlerThread() {
        // The thread and its handler are created on the first finished TOF burst and reused for
        // later runs; onDestroy quits the thread.
        if (mCalculateHandlerThread == null) {
            mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mCalculateHandlerThread.start();
        }

        if (mCalculateHandler == null) {
            mCalculateHandler = new Handler(mCalculateHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Runs on the calculation thread so the native checks do not block the UI. A
                    // near run passes only if both RGB-tele and RGB-TOF return 0; a far run needs
                    // only RGB-tele.
                    if (msg.what == MSG_CALCULATION) {
                        int rgbTeleResult = -1;
                        int rgbTofResult = -1;
                        if (mVerificationDistance == DISTANCE_NEAR) {
                            rgbTeleResult = doVerification(VERIFICATE_RGB_TELE_400);
                            rgbTofResult = doVerification(VERIFICATE_RGB_TOF_400);
                            // For example, rgbTeleResult 0 and rgbTofResult 2 give sTestPass 0 and
                            // the reminder "verification near test, rgbTeleResult: 0,
                            // rgbTofResult: 2".
                            sTestPass = (rgbTeleResult == 0) && (rgbTofResult == 0) ? 1 : 0;
                            mResultReminder = "verification near test, " + "rgbTeleResult: "
                                    + rgbTeleResult + ", ";
                            mResultReminder += "rgbTofResult: " + rgbTofResult;
                        } else {
                            rgbTeleResult = doVerification(VERIFICATE_RGB_TELE_1200);
                            sTestPass = rgbTeleResult == 0 ? 1 : 0;
                            mResultReminder = "verification far test, " + "rgbTeleResult: "
                                    + rgbTeleResult;
                        }

                        // Views may only be changed on the UI thread, so the verdict text is
                        // posted there. On failure the reminder follows the fail string.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sTestPass == 1) {
                                    mResultView.setText(getResources().getString(R.string.pass));
                                } else {
                                    mResultView.setText(getResources().getString(R.string.fail)
                                            + " " + mResultReminder);
                                }
                            }
                        });
                    }
                }
            };
        }
    }

    final void setApertureValue(int apertureType) {
        // Does nothing until the first completed capture has found the aperture tag. Otherwise it
        // writes the value as a one-element int array into the wrapper's shared request builder,
        // reads it back for the log and restarts preview so the new request applies.
        if (mApertureTypeVendorTag != null) {
            CaptureRequest.Builder captureRequestBuilder = mCameraManager.getCaptureRequestBuilder();
            captureRequestBuilder.set(mApertureTypeVendorTag, new int[]{apertureType});
            int[] apertureValue = (int[]) captureRequestBuilder.get(mApertureTypeVendorTag);
            Logger.log(TAG, "setApertureValue, apertureType: " + apertureValue[0]);
            mCameraManager.restartPreview();
        }
    }

    final void setTOFCameraMode(int tofCameraMode) {
        // Follows the setApertureValue pattern with a one-byte array: mode 1 writes byte 1, and
        // any other mode writes byte 2.
        if (mTOFModeVendorTag != null) {
            byte[] tofCameraModeValue = null;
            CaptureRequest.Builder captureRequestBuilder = mCameraManager.getCaptureRequestBuilder();
            if (tofCameraMode == TOF_CAMERA_MODE_1) {
                tofCameraModeValue = new byte[]{1};
                captureRequestBuilder.set(mTOFModeVendorTag, tofCameraModeValue);
            } else {
                tofCameraModeValue = new byte[]{2};
                captureRequestBuilder.set(mTOFModeVendorTag, tofCameraModeValue);
            }

            byte[] workModeValue = (byte[]) captureRequestBuilder.get(mTOFModeVendorTag);
            Logger.log(TAG, "setTOFCameraMode, workMode: " + workModeValue[0]);
            mCameraManager.restartPreview();
        }
    }

    // capture request vendor tag apply and result vendor tag update listener
    private CameraCaptureSession.CaptureCallback mPreviewCallback =
            new CameraCaptureSession.CaptureCallback() {

                // Only onCaptureCompleted does work. It finds the vendor tags once and reads the
                // DAC codes when a dual capture has armed the read.
                @Override
                public void onCaptureProgressed(CameraCaptureSession session,
                                                CaptureRequest request,
                                                CaptureResult partialResult) {
                    Logger.debug(TAG, "onCaptureProgressed");
                }

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    Logger.i(TAG, "onCaptureCompleted");
                    // Discovery runs while either key list is still null; once both are stored it
                    // never runs again, even after switching camera ids.
                    if (mCaptureRequestKeys == null || mTotalCaptureResultKeys == null) {
                        mCaptureRequestKeys = request.getKeys();
                        mTotalCaptureResultKeys = result.getKeys();
                        // Each missing tag name goes on its own line. A non-empty list raises one
                        // floating warning naming them all.
                        StringBuilder lackVendorTagBuilder = new StringBuilder();
                        if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.iris.aperture.value")) {
                            lackVendorTagBuilder.append("com.oplus.iris.aperture.value");
                            lackVendorTagBuilder.append("\n");
                        } else {
                            mApertureTypeVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.iris.aperture.value");
                        }

                        if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.tof.control.work.mode")) {
                            lackVendorTagBuilder.append("com.oplus.tof.control.work.mode");
                            lackVendorTagBuilder.append("\n");
                        } else {
                            mTOFModeVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.tof.control.work.mode");
                        }

                        if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                            lackVendorTagBuilder.append("com.oplus.af.dac.value");
                            lackVendorTagBuilder.append("\n");
                        } else {
                            mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value");
                        }

                        if (!TextUtils.isEmpty(lackVendorTagBuilder)) {
                            WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
                            warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                            warningMessageFloatView.setContent(lackVendorTagBuilder.toString());
                            warningMessageFloatView.show();
                        }
                    }
                    // The DAC read uses the first completed result of any kind after
                    // DUAL_CAMERA_CAPTURE armed it. For example, a value of {312, 298} gives main
                    // 312 and sub 298, while {312} gives main 312 and leaves sub as it was. A
                    // missing or empty value changes neither, yet the state still becomes
                    // ASSIGNED.
                    if (mInitializedDacState == DAC_STATUS_ASSIGNING) {
                        if (mGetAfDacVendorTag != null && result.get(mGetAfDacVendorTag) != null
                                && ((int[]) result.get(mGetAfDacVendorTag)).length > 0) {
                            mMainCameraDacValue = ((int[]) result.get(mGetAfDacVendorTag))[0];
                            mSubCameraDacValue = ((int[]) result.get(mGetAfDacVendorTag)).length > 1
                                    ? ((int[]) result.get(mGetAfDacVendorTag))[1] : mSubCameraDacValue;
                            Logger.log(TAG, "onCaptureCompleted, mMainCameraDacValue: " + mMainCameraDacValue
                                    + ", mSubCameraDacValue: " + mSubCameraDacValue);
                        }
                        mInitializedDacState = DAC_STATUS_ASSIGNED;
                    }
                }

            };

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread. Camera
     * switches and captures are therefore handled there one at a time, in message order.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.i(TAG, "handleMessage, msg.what: " + msg.what);
            switch (msg.what) {
                case DUAL_CAMERA_OPEN:
                    // Returns to the dual rear camera after the TOF burst, so its preview is live
                    // for the next run.
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(Camera2Characteristics.getDualRearCameraId());
                    mCameraManager.openCamera();
                    break;
                case TOF_CAMERA_OPEN:
                    // Switches to camera id 3. The preview-done callback starts the TOF burst once
                    // preview runs on that id.
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(3);
                    mCameraManager.openCamera();
                    break;

                case DUAL_CAMERA_CAPTURE:
                    // A near run gives /sdcard/tof_verification/TestDistanceNear/RGB.raw and
                    // TELE.raw in the same folder. Old files are deleted first, so a frame left
                    // over from an earlier run is not checked as this run's frame.
                    mRgbImagePath = (mVerificationDistance == DISTANCE_NEAR ? SDCARD_VERIFICATION_NEAR_FOLDER
                            : SDCARD_VERIFICATION_FAR_FOLDER) + RGB_FILE_NAME;
                    File rgbFile = new File(mRgbImagePath);
                    if (rgbFile.exists()) {
                        rgbFile.delete();
                    }
                    mTeleImagePath = (mVerificationDistance == DISTANCE_NEAR ? SDCARD_VERIFICATION_NEAR_FOLDER
                            : SDCARD_VERIFICATION_FAR_FOLDER) + TELE_FILE_NAME;
                    File teleFile = new File(mTeleImagePath);
                    if (teleFile.exists()) {
                        teleFile.delete();
                    }
                    // Arms the DAC read only the first time. A state already ASSIGNED is left
                    // alone, so later runs reuse the first codes.
                    if (mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                        mInitializedDacState = DAC_STATUS_ASSIGNING;
                    }
                    // The frames reach the two image readers, whose listeners dump them to the
                    // paths set above.
                    mCameraManager.captureDualCamera();
                    break;
            }
        }
    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                                      int width, int height) {
                    Logger.debug(TAG, "onSurfaceTextureAvailable");
                    // Deferred open for the case where onResume found the surface not yet
                    // available.
                    mCameraManager.openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                        int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    // Returning true lets the TextureView release the surface texture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            };

    /**
     * Lifecycle hooks from the camera wrapper. Only preview-done and capture-done on camera id 3
     * move a run forward; the rest log or do nothing.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {

        @Override
        public void onBeforeOpenCamera(String cameraID) {
        }


        @Override
        public void onFailOpenCamera(String cameraID, CaptureRequest.Builder builder) {
            Logger.e(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforePreview(String cameraID, CaptureRequest.Builder builder) {
            Logger.log(TAG, "onBeforePreview");
        }

        @Override
        public void onPreviewDone(String cameraID, CaptureRequest.Builder builder) {
            Logger.log(TAG, "onPreviewDone");
            // Integer.parseInt needs a numeric id string. Preview on the TOF id starts a burst of
            // TOF_CAPTURE_NUM frames into the current distance folder, which doVerification passes
            // as szTofCamFile.
            if (Integer.parseInt(cameraID) == 3) {
                String tofRawPath = mVerificationDistance == DISTANCE_NEAR ?
                        SDCARD_VERIFICATION_NEAR_FOLDER : SDCARD_VERIFICATION_FAR_FOLDER;
                mCameraManager.captureTofCamera(tofRawPath, TOF_CAPTURE_NUM);
            }
        }

        @Override
        public void onBeforeCapture(String cameraID, CaptureRequest.Builder builder) {
            Logger.log(TAG, "onBeforeCapture");
        }

        @Override
        public void onCaptureDone(String cameraID, CaptureRequest.Builder builder) {
            Logger.log(TAG, "onCaptureDone");
            // After the TOF burst, the dual rear camera is reopened and the verdict is reset to
            // -1. One calculation is queued, with removeMessages dropping a duplicate. An
            // in-progress text shows until the calculation thread replaces it.
            if (3 == Integer.parseInt(cameraID)) {
                mHandler.removeMessages(DUAL_CAMERA_OPEN);
                mHandler.sendEmptyMessage(DUAL_CAMERA_OPEN);

                sTestPass = -1;
                initCaculateHandlerThread();
                mCalculateHandler.removeMessages(MSG_CALCULATION);
                mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
                mResultView.setText(getResources().getString(R.string.camera_verification_result));
            }
        }

        @Override
        public void onBeforeVideo(String cameraID, CaptureRequest.Builder builder) {
        }

        @Override
        public void onVideoDone(String cameraID, CaptureRequest.Builder builder) {
        }
    };

    /**
     * True only when both the RGB and tele files exist at the latest paths. Both paths must first
     * have been set by a DUAL_CAMERA_CAPTURE, since new File rejects null.
     */
    public boolean checkPortraitImageIntegrity() {
        boolean isPathExist = false;
        File file = null;
        file = new File(mRgbImagePath);
        isPathExist = file.exists();
        file = new File(mTeleImagePath);
        isPathExist = isPathExist && file.exists();

        return isPathExist;
    }

    public int doVerification(int nAlignTestType) {
        // Runs one native alignment check on files left by earlier steps and returns the native
        // code, which the caller counts as a pass only when it is 0. Codes 1 and 2 read the near
        // folder and other codes the far folder; the TOF entry is a folder, not a file. Depth
        // images and the report go to the base folder, and the AF codes are the DAC values read at
        // the first dual capture.
        AlignPreInput alignPreInput = new AlignPreInput();
        if (nAlignTestType == VERIFICATE_RGB_TELE_400 || nAlignTestType == VERIFICATE_RGB_TOF_400) {
            alignPreInput.szRgb1CamFile = SDCARD_VERIFICATION_NEAR_FOLDER + RGB_FILE_NAME;
            alignPreInput.szTeleCamFile = SDCARD_VERIFICATION_NEAR_FOLDER + TELE_FILE_NAME;
            alignPreInput.szTofCamFile = SDCARD_VERIFICATION_NEAR_FOLDER;
        } else {
            alignPreInput.szRgb1CamFile = SDCARD_VERIFICATION_FAR_FOLDER + RGB_FILE_NAME;
            alignPreInput.szTeleCamFile = SDCARD_VERIFICATION_FAR_FOLDER + TELE_FILE_NAME;
            alignPreInput.szTofCamFile = SDCARD_VERIFICATION_FAR_FOLDER;
        }
        alignPreInput.szDepthImgFile = SDCARD_VERIFICATION_PATH;
        alignPreInput.szConfigFile = SDCARD_VERIFICATION_PATH + TOF_VERIFICATION_CONFIGURE;
        alignPreInput.szReportPath = SDCARD_VERIFICATION_PATH;
        alignPreInput.phoneID = ExternFunction.getSerialNo();
        alignPreInput.arrchCamStereoParams = "";
        alignPreInput.szCamStereoParamsBinFile = STEREO_PARAMS_PATH;
        alignPreInput.nTofImgCnt = TOF_CAPTURE_NUM;
        alignPreInput.nRGB1AFCode = mMainCameraDacValue;
        alignPreInput.nTELEAFCode = mSubCameraDacValue;
        alignPreInput.nAlignTestType = nAlignTestType;
        AlignPreReport alignPreReport = new AlignPreReport();
        // The six report measures are zeroed before the call. This method returns only the native
        // code and does not read them back.
        alignPreReport.dDepthAccStd = 0.0d;
        alignPreReport.dDepthAccAve = 0.0d;
        alignPreReport.dDepthAccMax = 0.0d;
        alignPreReport.dVdirectErrStd = 0.0d;
        alignPreReport.dVdirectErrAve = 0.0d;
        alignPreReport.dVdirectErrMax = 0.0d;
        TOFTriVerificationJNI tofVerificationCore = new TOFTriVerificationJNI();
        int tofVerificationResult = TOFTriVerificationJNI.AlignPrecisionTest(
                alignPreInput,
                alignPreReport);
        return tofVerificationResult;
    }
}
