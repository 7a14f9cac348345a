/*
 * Runs an engineering calibration between the rear RGB camera (id 0) and a time-of-flight camera
 * (id 1), then computes and stores a stereo parameter file. Buttons, or broadcasts mapped onto
 * those buttons, choose an angle of -20, 0 or 20 and one of two flows: an RGB-then-TOF capture, or
 * three TOF passes. Each step starts the next one by posting a message to mHandler from the
 * preview-done or capture-done callbacks, so one camera is stopped and the other is reopened
 * between shots. Shared fields carry the sequence state across those callbacks: mAngle,
 * mCaptureRGB, the mCaptureMode flags, and the DAC state and values. The calculation button runs
 * the calibration routine on a worker thread over six raw files, copies the result into persist
 * storage and shows pass or fail. When the screen is launched as a model test, onPause reports
 * that stored result.
 */
package com.oplus.engineercamera.toftest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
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
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.OplusHalClientJNI;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraMetaData;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import app.util2.WarningMessageFloatView;

import app.log.Logger;

/**
 * Extends the model-test base so that onPause can call onTestPassed or onTestFailed from
 * sTestPass.
 */
public class PolarisDualCalibrationTest extends ModelTestBaseActivity {
    private static final String TAG = "PolarisDualCalibrationTest";
    private TextureView mTextureView = null;
    /**
     * One manager serves both cameras. Every switch between them is stopCamera, then setCameraId,
     * then openCamera on this object, and all callbacks below report through it with a string
     * camera id.
     */
    TOFCameraPolaris mCameraManager = null;
    /**
     * Receives RAW_SENSOR frames from the main-camera capture. Its listener in onCreate dumps each
     * frame to R1_<angle>.raw under the sdcard calibration folder.
     */
    private ImageReader mRGBImageReader = null;
    private ImageReader mTOFImageReader = null;
    private Button mCaptureLA = null;
    private Button mCaptureMA = null;
    private Button mCaptureRA = null;
    private Button mCaptureLAB = null;
    private Button mCaptureMAB = null;
    private Button mCaptureRAB = null;
    private Button mCaptureLRGB = null;
    private Button mCaptureMRGB = null;
    private Button mCaptureRRGB = null;
    private Button mCalculation = null;
    private static final String ASSETS_TOF_CALIBRATION_PARAM_FOLDER = "tof_calibration_param";
    /**
     * The A and A+B trees each hold one folder per angle. These folders are made by
     * createTOFFilePath and filled by the copy in onCaptureDone, e.g.
     * /sdcard/tof_calibration/A+B/-20.
     */
    private static final String SDCARD_TOF_CALIBRATION_PATH_AB = "/sdcard/tof_calibration/A+B/";
    private static final String SDCARD_TOF_CALIBRATION_PATH_A = "/sdcard/tof_calibration/A/";
    private static final String TOF_CALIBRATION_CONFIGURE = "OPLUSTofcalibrationCfg.xml";
    private static final String TOF_CAM_BIN_FILE = "stereoParams.bin";
    /**
     * Output of the calibration routine: the worker checks that it exists after a zero result and
     * then copies it into the persist folder below.
     */
    private static final String TOF_CAM_BIN_FILE_PATH = "/sdcard/tof_calibration/stereoParams.bin";
    private static final String TOF_CAM_BIN_PATH = "/mnt/vendor/persist/camera/tof/";
    private static final String TOF_CAM_BIN_PERSIST_PATH = "/mnt/vendor/persist/camera/stereoParams.bin";
    /**
     * Capture angles, used directly in file and folder names. For example, POSITIVE_POSITION gives
     * R1_20.raw and /sdcard/tof_calibration/A/20.
     */
    private static final int POSITIVE_POSITION = 20;
    private static final int ZERO_POSITION = 0;
    private static final int NEGATIVE_POSITION = -20;
    //Max images in the ImageReader
    private static final int MAX_IMAGES = 3;
    //The parameters used in this scene, fixed parameters.
    private static final int TOF_CAPTURE_NUM = 1;
    private static final int TOF_CALIBRATION_PIC_COUNT = 0;
    /**
     * Frame count passed to captureTofDepthCameraNew on every TOF-only pass.
     */
    private static final int TOF_DEPTH_CALIBRATION_NUM = 13;
    /**
     * Milliseconds between lockFocus and the main-camera capture. The DAC branch in
     * mPreviewCallback waits the same 1000 ms, but as a literal.
     */
    private static final int FOCUS_WAITING_TIME = 1000;

    private static final String CHMOD_777 = "chmod 777";
    private static final String VGA_SUFFIX = "_VGA";
    /**
     * Frequency subfolder names. initPicFilePath appends these plus VGA_SUFFIX under each angle
     * folder, e.g. A/0/15MHZ_VGA.
     */
    private static final String FN_15MHZ = "/15MHZ";
    private static final String FN_60MHZ = "/60MHZ";
    private static final String FN_120MHZ = "/120MHZ";
    private static final String RAW_IMG_SUFFIX = ".raw";
    //Main camera open capture
    private static final int MAIN_REAR_CAMERA_OPEN = 4;
    private static final int MAIN_REAR_CAMERA_CAPTURE = 3;
    //Main camera open capture for the first time
    private static final int MAIN_REAR_CAMERA_CAPTURE_DIRECTLY = 5;
    //TOF camera operation
    private static final int TOF_CAMERA_OPEN = 2;
    private static final int TOF_CAMERA_CAPTURE = 6;
    private static final int TOF_CAMERA_CLOSE = 8;
    private static final int RGB_TOF_CAMERA_OPEN = 7;
    //rgb+tof
    private static final int DUAL_CAMERA_OPEN = 0;
    /**
     * Besides being a message code, the value 1 is compared with the parsed camera id in
     * onCaptureDone, where it matches the TOF camera.
     */
    private static final int DUAL_CAMERA_CAPTURE = 1;
    //angle flags
    private static final int INIT_POSITION_FLAG = -1;
    /**
     * Values written to the calibration-angle vendor tag: 1 for +20, 2 for 0, 3 for -20. onDestroy
     * writes INIT_POSITION_FLAG (-1) to reset the tag.
     */
    private static final int POSITIVE_POSITION_FLAG = 1;
    private static final int ZERO_POSITION_FLAG = 2;
    private static final int NEGATIVE_POSITION_FLAG = 3;
    public static final String SDCARD_TOF_CALIBRATION_PATH = "/sdcard/tof_calibration/";
    /**
     * The TOF passes leave their data here as <area>/<angle>. After the third pass, onCaptureDone
     * copies that folder to the matching sdcard A or A+B folder.
     */
    private static final String TOF_DUAL_CALIBRATION_PATH = "/data/vendor/camera/tof_calibration/";
    /**
     * Area names used as the folder level under TOF_DUAL_CALIBRATION_PATH. The A+B buttons set the
     * area tag to 1, and the A buttons set it to 0.
     */
    private static final String AB_AREA = "A_B";
    private static final String A_AREA = "A";
    /**
     * Main-camera raw file prefix. The calculation's file list expects exactly R1_0.raw, R1_20.raw
     * and R1_-20.raw, so all three angles must be captured first.
     */
    private static final String RGB_PREFIX = "R1_";
    //dac value, unassigned
    private static final int DAC_STATUS_UNASSIGNED = -1;
    //dac value, assigning
    private static final int DAC_STATUS_ASSIGNING = 0;
    //dac value, assigned
    private static final int DAC_STATUS_ASSIGNED = 1;
    //RGB Camera size
    private static final Size REAR_CAMERA_SIZE = new Size(4000, 3000);
    private static final Size SECOND_REAR_CAMERA_SIZE = new Size(2560, 1920);
    //TOF Camera size
    private static final Size TOF_CAMERA_SIZE = new Size(480, 180);
    /**
     * The only message code the calculation worker handles. onClick removes any pending copy
     * before sending, so queued presses collapse into one run.
     */
    private static final int MSG_CALCULATION = 0;
    private static final String HANDLER_THREAD_NAME = "calibration calculate thread";
    private MMIReceiver mMmiReceiver = null;
    private ContentResolver mContentResolver = null;
    /**
     * Current angle (-20, 0 or 20). It is set by every capture button and read later by callbacks
     * to build file and folder names, so it must not change while a sequence is running.
     */
    int mAngle = 0;
    /**
     * AF DAC positions read from the first capture result once the DAC state is ASSIGNING. They
     * are fed back as a fixed focus and passed to the calibration as {main, 0, sub}. Both stay 0
     * if never read.
     */
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;
    /**
     * Three-step state: UNASSIGNED becomes ASSIGNING on the first main-camera capture request, and
     * becomes ASSIGNED once mPreviewCallback reads the DAC. MAIN_REAR_CAMERA_OPEN also forces
     * ASSIGNED, which skips the read on later captures.
     */
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    /**
     * Runs on mCalculateHandlerThread so the calibration work stays off the UI thread. Both are
     * created lazily by initCaculateHandlerThread on the first calculation press.
     */
    Handler mCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    /**
     * Result of the last calculation: -1 means not run or reset, 0 means fail, 1 means pass. It is
     * reset in onCreate and on each calculation press, and read by onPause.
     */
    public static int sTestPass = -1;
    TextView mResultView = null;
    String mTeleImagePath = null;
    String mRgbImagePath = null;
    Activity mActivity = null;
    private boolean mbInModelTest = false;
    /**
     * Progress flags for the three TOF passes (I, A, B). Each is cleared as its pass is started,
     * and all three are set back to true after the last pass is copied.
     */
    boolean mCaptureModeA = true;
    boolean mCaptureModeB = true;
    boolean mCaptureModeI = true;
    /**
     * Selects the flow: true for the RGB-then-TOF capture, false for the three-pass TOF capture.
     * Both camera callbacks branch on it.
     */
    boolean mCaptureRGB = false;
    /**
     * Key lists cached from the first completed capture. Because the check below runs only while
     * these are null, the missing-tag warning appears at most once per activity instance.
     */
    List mCaptureRequestKeys = null;
    CaptureRequest.Key mSetAfDacVendorTag = null;
    List mTotalCaptureResultKeys = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    /**
     * Area of the last TOF-only capture ("A" or "A_B"). It forms the source path of the copy. The
     * RGB buttons leave it unchanged.
     */
    String mSetABArea = "";

    /**
     * Per-frame result callback on the open camera. It checks vendor tags once, and while the DAC
     * state is ASSIGNING it reads the focus DAC, fixes focus there, and schedules the main
     * capture.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            Logger.v(TAG, "onCaptureProgressed");
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                TotalCaptureResult result) {
            Logger.v(TAG, "onCaptureCompleted");

            // On the first result, both key lists are stored, and the set and get DAC keys are
            // looked up by name. A key that is missing stays null, which disables the matching DAC
            // step below.
            if (null == mCaptureRequestKeys || null == mTotalCaptureResultKeys) {
                mCaptureRequestKeys = request.getKeys();
                mTotalCaptureResultKeys = result.getKeys();

                StringBuilder lackKeys = new StringBuilder();
                if (EngineerCameraMetaData.noneMatchCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                    lackKeys.append("com.oplus.af.set.dac.value");
                    lackKeys.append("\n");
                } else {
                    mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(mCaptureRequestKeys, "com.oplus.af.set.dac.value");
                }

                if (EngineerCameraMetaData.noneMatchCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                    lackKeys.append("com.oplus.af.dac.value");
                    lackKeys.append("\n");
                } else {
                    mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(mTotalCaptureResultKeys, "com.oplus.af.dac.value");
                }

                // Any missing tag names, one per line, are shown in a floating warning. The flow
                // still continues without them.
                if (!TextUtils.isEmpty(lackKeys)) {
                    WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
                    warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(lackKeys.toString());
                    warningMessageFloatView.show();
                }
            }

            // Entered only after MAIN_REAR_CAMERA_CAPTURE (or DUAL_CAMERA_CAPTURE) has switched
            // the state from UNASSIGNED to ASSIGNING. In that case the scheduled capture comes
            // from here rather than from the handler.
            if (DAC_STATUS_ASSIGNING == mInitializedDacState) {
                if (null != mGetAfDacVendorTag) {
                    // The result array holds the main DAC at index 0 and, if present, the sub DAC
                    // at index 1. For example, a result {312} sets main to 312 and leaves sub at
                    // its previous value.
                    if (null != result.get(mGetAfDacVendorTag) && ((int[]) result.get(mGetAfDacVendorTag)).length > 0) {
                        mMainCameraDacValue = ((int[]) result.get(mGetAfDacVendorTag))[0];
                        if (((int[]) result.get(mGetAfDacVendorTag)).length > 1) {
                            mSubCameraDacValue = ((int[]) result.get(mGetAfDacVendorTag))[1];
                        }
                        Logger.d(TAG, "onCaptureCompleted, get AF_DAC mMainCameraDacValue: " + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
                    }
                }

                // The state is set to ASSIGNED before the preview restarts, so later frames do not
                // read the DAC again or post a second capture.
                mInitializedDacState = DAC_STATUS_ASSIGNED;
                if (null != mSetAfDacVendorTag) {
                    // AF is switched off and the DAC pair is written into the shared request
                    // builder. restartPreview then applies them so the lens holds the read
                    // position during the capture.
                    CaptureRequest.Builder builder = mCameraManager.getCaptureRequestBuilder();
                    try {
                        //Close AF mode
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                        //Set main and sub dac
                        builder.set(mSetAfDacVendorTag, new int[]{mMainCameraDacValue, mSubCameraDacValue});
                    } catch (Exception e) {
                        Logger.e(TAG, "onCaptureCompleted, set dac error");
                    }
                    Logger.d(TAG, "onCaptureCompleted, mMainCameraDacValue: " + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
                    //Set AF dac
                    mCameraManager.restartPreview();
                }

                //capture after waiting for focus
                mHandler.sendEmptyMessageDelayed(MAIN_REAR_CAMERA_CAPTURE_DIRECTLY, 1000);
            }
        }
    };

    /**
     * Opens the camera once the preview surface exists. onResume installs this listener only when
     * the texture is not yet available.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureAvailable");
            mCameraManager.openCamera();

        }

        @Override
        public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }
    };

    /**
     * Camera lifecycle callback. onPreviewDone on the TOF camera starts the TOF capture, and
     * onCaptureDone advances the sequence by posting the next message.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {

        @Override
        public void onBeforePreview(String cameraId, CaptureRequest.Builder builder) {
            Logger.d(TAG, "onBeforePreview");
        }

        @Override
        public void onPreviewDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.v(TAG, "onPreviewDone");
            // The builder is built only to list the request keys. Four calibration tags are
            // checked, and missing ones are reported in the same floating warning as the DAC tags.
            List<CaptureRequest.Key<?>> requestKeys = builder.build().getKeys();
            StringBuilder lackKeys = new StringBuilder();
            if (EngineerCameraMetaData.noneMatchCaptureRequest(requestKeys, "com.oplus.tofF.setabaera")) {
                lackKeys.append("com.oplus.tofF.setabaera");
                lackKeys.append("\n");
            }

            if (EngineerCameraMetaData.noneMatchCaptureRequest(requestKeys, "com.oplus.engineercamera.tof.tri.calibration.status")) {
                lackKeys.append("com.oplus.engineercamera.tof.tri.calibration.status");
                lackKeys.append("\n");
            }

            if (EngineerCameraMetaData.noneMatchCaptureRequest(requestKeys, "com.oplus.engineercamera.tof.engmode")) {
                lackKeys.append("com.oplus.engineercamera.tof.engmode");
                lackKeys.append("\n");
            }

            if (EngineerCameraMetaData.noneMatchCaptureRequest(requestKeys, "com.oplus.engineercamera.tof.tri.calibration.angle")) {
                lackKeys.append("com.oplus.engineercamera.tof.tri.calibration.angle");
                lackKeys.append("\n");
            }

            if (!TextUtils.isEmpty(lackKeys)) {
                WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(getApplicationContext());
                warningMessageFloatView.setTitle(getString(R.string.lack_vendor_tag_tip));
                warningMessageFloatView.setContent(lackKeys.toString());
                warningMessageFloatView.show();
            }

            // Calibration status and engineering mode are set to 1 on every preview. onPause
            // writes 0 to both.
            mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.status", 1);
            mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.engmode", 1);

            // Camera ids are parsed as integers, so only id 1 (TOF) starts a capture here. The
            // main camera's preview does nothing further.
            if (1 == Integer.parseInt(cameraId)) {
                Logger.d(TAG, "onPreviewDone, capture tof camera");
                if (mCaptureRGB) {
                    // RGB flow: one TOF frame is saved under the sdcard calibration folder with
                    // test type 1, and the angle is passed to the capture.
                    mCameraManager.setCalibrateCaptureAngle(mAngle);
                    mCameraManager.setTestType(1);
                    mCameraManager.captureTofCamera(SDCARD_TOF_CALIBRATION_PATH, TOF_CAPTURE_NUM);
                } else {
                    // TOF-only flow: test type 3 and a 13-frame depth capture for the pass that is
                    // currently configured.
                    mCameraManager.setTestType(3);
                    mCameraManager.captureTofDepthCameraNew(TOF_DEPTH_CALIBRATION_NUM);
                }
            }
        }

        @Override
        public void onCaptureDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.d(TAG, "onCaptureDone");
            // RGB flow, two steps. After camera 0 captures, the TOF camera is opened. After camera
            // 1 captures, the main camera is reopened and the user is told the RGB+TOF pair is
            // done.
            if(mCaptureRGB) {
                if (Integer.parseInt(cameraId) == 0) {
                    Logger.v(TAG, "onCaptureDone() - TOF camera open");
                    mCameraManager.setCameraFrequencyMode(32797);
                    // Pending opens are removed before sending, so repeated capture-done events
                    // queue only one camera switch.
                    mHandler.removeMessages(RGB_TOF_CAMERA_OPEN);
                    mHandler.sendEmptyMessage(RGB_TOF_CAMERA_OPEN);
                }
                if (DUAL_CAMERA_CAPTURE == Integer.parseInt(cameraId)) {
                    mHandler.removeMessages(MAIN_REAR_CAMERA_OPEN);
                    mHandler.sendEmptyMessage(MAIN_REAR_CAMERA_OPEN);
                    Toast.makeText(PolarisDualCalibrationTest.this, "RGB+TOF capture done", Toast.LENGTH_SHORT).show();
                }
            } else {
                // TOF chain. TOF_CAMERA_CAPTURE already cleared I, so the first capture-done event
                // configures pass A (1030), the next configures pass B (1430), and the third falls
                // to the copy branch. Each pass reopens camera 1, which calls onPreviewDone again.
                if(mCaptureModeI) {
                    mCameraManager.setCameraFrequencyMode(32808);
                    mCameraManager.setVendorTag("com.oplus.engineercamera.tof.depth.calibration", 630);
                    mHandler.removeMessages(TOF_CAMERA_OPEN);
                    mHandler.sendEmptyMessage(TOF_CAMERA_OPEN);
                    mCaptureModeI = false;
                } else if (mCaptureModeA) {
                    mCameraManager.setCameraFrequencyMode(32789);
                    mCameraManager.setVendorTag("com.oplus.engineercamera.tof.depth.calibration", 1030);
                    mHandler.removeMessages(TOF_CAMERA_OPEN);
                    mHandler.sendEmptyMessage(TOF_CAMERA_OPEN);
                    mCaptureModeA = false;
                } else if (mCaptureModeB) {
                    mCameraManager.setCameraFrequencyMode(32790);
                    mCameraManager.setVendorTag("com.oplus.engineercamera.tof.depth.calibration", 1430);
                    mHandler.removeMessages(TOF_CAMERA_OPEN);
                    mHandler.sendEmptyMessage(TOF_CAMERA_OPEN);
                    mCaptureModeB = false;
                } else if (DUAL_CAMERA_CAPTURE == Integer.parseInt(cameraId) && (!mCaptureModeI && !mCaptureModeA && !mCaptureModeB)) {
                    mCaptureModeI = true;
                    mCaptureModeA = true;
                    mCaptureModeB = true;
                    //copy the captured TOF data to the sdcard folder of the area and angle
                    if (A_AREA.equals(mSetABArea)) {
                        // For example, area "A" at angle -20 copies
                        // /data/vendor/camera/tof_calibration/A/-20 to
                        // /sdcard/tof_calibration/A/-20.
                        String mOriginalFolderPath = TOF_DUAL_CALIBRATION_PATH + mSetABArea + "/" + mAngle;
                        String mDstFolderPath = SDCARD_TOF_CALIBRATION_PATH_A + mAngle;
                        CameraUtil.copyDirectory(mOriginalFolderPath, mDstFolderPath);
                        Toast.makeText(PolarisDualCalibrationTest.this, TOF_DUAL_CALIBRATION_PATH + mSetABArea + "/" + mAngle
                                + " | " + SDCARD_TOF_CALIBRATION_PATH_A + mAngle, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any area other than "A", i.e. "A_B", goes to the A+B tree: A_B/20 is
                        // copied to /sdcard/tof_calibration/A+B/20.
                        String mOriginalFolderPath = TOF_DUAL_CALIBRATION_PATH + mSetABArea + "/" + mAngle;
                        String mDstFolderPath = SDCARD_TOF_CALIBRATION_PATH_AB + mAngle;
                        CameraUtil.copyDirectory(mOriginalFolderPath, mDstFolderPath);
                        Toast.makeText(PolarisDualCalibrationTest.this, TOF_DUAL_CALIBRATION_PATH + mSetABArea + "/" + mAngle
                                + " | " + SDCARD_TOF_CALIBRATION_PATH_AB + mAngle, Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(PolarisDualCalibrationTest.this, "capture done", Toast.LENGTH_SHORT).show();
                    // Returns to the main camera preview; MAIN_REAR_CAMERA_OPEN also marks the DAC
                    // state ASSIGNED.
                    mHandler.removeMessages(MAIN_REAR_CAMERA_OPEN);
                    mHandler.sendEmptyMessage(MAIN_REAR_CAMERA_OPEN);
                }
            }
        }

        @Override
        public void onVideoDone(String cameraId, CaptureRequest.Builder builder) {
            Logger.v(TAG, "onVideoDone");
        }

        @Override
        public void onBeforeOpenCamera(String cameraId) {
            Logger.v(TAG, "onBeforeOpenCamera");
        }

        @Override
        public void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder) {
            Logger.e(TAG, "onFailOpenCamera");
        }

        @Override
        public void onBeforeVideo(String cameraId, CaptureRequest.Builder builder) {
            Logger.v(TAG, "onBeforeVideo");
        }

        @Override
        public void onBeforeCapture(String cameraId, CaptureRequest.Builder builder) {
            Logger.v(TAG, "onBeforeCapture");
        }
    };

    /**
     * Sequencer for all camera switches and captures. Callbacks post here instead of acting
     * directly, so each stop, id change and open happens as one handler step.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.i(TAG, "handleMessage, msg.what: " + msg.what);
            switch (msg.what) {
                case DUAL_CAMERA_OPEN: //dual open
                    // Switches to the dual rear camera id reported by Camera2Characteristics.
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(Camera2Characteristics.getDualRearCameraId());
                    mCameraManager.openCamera();
                    break;
                case DUAL_CAMERA_CAPTURE:
                    // Old RGB1_ and TELE1_ raw files for the current angle are deleted before
                    // capturing. For example, angle 0 removes RGB1_0.raw and TELE1_0.raw.
                    mRgbImagePath = SDCARD_TOF_CALIBRATION_PATH + "RGB1_" + mAngle + RAW_IMG_SUFFIX;
                    File rgbFile = new File(mRgbImagePath);
                    if (rgbFile.exists()) {
                        rgbFile.delete();
                    }
                    mTeleImagePath = SDCARD_TOF_CALIBRATION_PATH + "TELE1_" + mAngle + RAW_IMG_SUFFIX;
                    File teleFile = new File(mTeleImagePath);
                    if (teleFile.exists()) {
                        teleFile.delete();
                    }
                    // On the first capture this only arms the DAC read, and mPreviewCallback
                    // triggers the capture. On later captures the capture happens immediately.
                    if (DAC_STATUS_UNASSIGNED == mInitializedDacState) {
                        mInitializedDacState = DAC_STATUS_ASSIGNING;
                    } else {
                        mCameraManager.captureMainRearCamera();
                    }
                    break;
                case TOF_CAMERA_OPEN: //tof open
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(1);
                    mCameraManager.openCamera();
                    break;
                case MAIN_REAR_CAMERA_CAPTURE:
                    // The stale R1_<angle>.raw is deleted before capturing, since the image reader
                    // writes to that same path.
                    mRgbImagePath = SDCARD_TOF_CALIBRATION_PATH + RGB_PREFIX + mAngle + RAW_IMG_SUFFIX;
                    File file = new File(mRgbImagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    //lock focus before capture
                    mCameraManager.lockFocus();
                    Logger.v(TAG, "rear capture begin");
                    // On the first capture this only arms the DAC read, and mPreviewCallback posts
                    // the capture 1000 ms later. Otherwise the capture is posted after
                    // FOCUS_WAITING_TIME so the locked focus can settle.
                    if (DAC_STATUS_UNASSIGNED == mInitializedDacState) {
                        //for specific case, set AF DAC
                        mInitializedDacState = DAC_STATUS_ASSIGNING;
                    } else {
                        mHandler.sendEmptyMessageDelayed(MAIN_REAR_CAMERA_CAPTURE_DIRECTLY, FOCUS_WAITING_TIME);
                    }
                    break;
                case MAIN_REAR_CAMERA_CAPTURE_DIRECTLY:
                    mCameraManager.captureMainRearCamera();
                    break;
                case TOF_CAMERA_CAPTURE:
                    // First pass of the TOF-only chain. It opens camera 1 with the pass-I
                    // frequency mode and 630 depth value, then clears mCaptureModeI so
                    // onCaptureDone continues with passes A and B.
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(1);
                    mCameraManager.setCameraFrequencyMode(32808);
                    mCameraManager.setVendorTag("com.oplus.engineercamera.tof.depth.calibration", 630);
                    mCameraManager.openCamera();
                    mCaptureModeI = false;
                    break;
                case RGB_TOF_CAMERA_OPEN:
                    // Second half of the RGB flow. onPreviewDone sees mCaptureRGB and performs the
                    // single-frame TOF capture.
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(1);
                    Logger.v(TAG, "TOF camera open after RGB camera");
                    mCameraManager.openCamera();
                    break;
                case MAIN_REAR_CAMERA_OPEN:
                    // Forcing ASSIGNED means a main capture after this point skips the DAC read
                    // and reuses the stored DAC values.
                    mInitializedDacState = DAC_STATUS_ASSIGNED;
                    mCameraManager.stopCamera();
                    mCameraManager.setCameraId(0);
                    mCameraManager.openCamera();
                    break;
            }
        }
    };

    /**
     * The preview type and folding type are set on the custom texture view before it is added to
     * the preview frame.
     */
    private void initTextureView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        mTextureView = new EngineerCameraTextureView(this);
        ((EngineerCameraTextureView)mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView)mTextureView).setFoldingType((CameraUtil.getFoldingType()));
        frameLayout.addView(mTextureView);
    }

    /**
     * Fills the given CalibrationParam from the stereo bin in persist storage. It returns early
     * and leaves the defaults (all zero) if the file or the tof directory is absent, or if the
     * read returns null.
     */
    public void getCalibrationData(CalibrationParam mCalibrationData) {
        File persistCameraPath = new File(TOF_CAM_BIN_PERSIST_PATH);
        if (!persistCameraPath.exists()) {
            Logger.e(TAG, "getCalibrationData, persistCameraPath is not exist, so return");
            return;
        }
        File dualCameraBin = new File(TOF_CAM_BIN_PATH);
        if (!dualCameraBin.exists()) {
            Logger.e(TAG, "getCalibrationData, dualCameraBin is not exist, so return");
            return;
        }
        // Every field is read from a fixed inclusive 4-byte range, so a file shorter than 7933
        // bytes cannot supply the last values.
        byte[] calibBuff = CameraUtil.readFileToBytes(TOF_CAM_BIN_PERSIST_PATH);
        if (null == calibBuff) {
            Logger.e(TAG, "getCalibrationData, calibBuff is null, so return");
            return;
        }
        // The integer widths and heights are widened into float fields. Note that width comes from
        // bytes 22–25 and height from bytes 18–21.
        mCalibrationData.mRGBWidth = CameraUtil.bytesToInt(calibBuff, 22, 25);
        mCalibrationData.mRGBHeight = CameraUtil.bytesToInt(calibBuff, 18, 21);
        mCalibrationData.mRGBFX = CameraUtil.bytesToFloat(calibBuff, 26, 29);
        mCalibrationData.mRGBFY = CameraUtil.bytesToFloat(calibBuff, 30, 33);
        mCalibrationData.mRGBCX = CameraUtil.bytesToFloat(calibBuff, 34, 37);
        mCalibrationData.mRGBCY = CameraUtil.bytesToFloat(calibBuff, 38, 41);
        mCalibrationData.mRGBK1 = CameraUtil.bytesToFloat(calibBuff, 42, 45);
        mCalibrationData.mRGBK2 = CameraUtil.bytesToFloat(calibBuff, 46, 49);
        mCalibrationData.mRGBK3 = CameraUtil.bytesToFloat(calibBuff, 50, 53);
        mCalibrationData.mRGBK4 = CameraUtil.bytesToFloat(calibBuff, 54, 57);
        mCalibrationData.mRGBP1 = CameraUtil.bytesToFloat(calibBuff, 58, 61);
        mCalibrationData.mRGBP2 = CameraUtil.bytesToFloat(calibBuff, 62, 65);
        // The TOF block mirrors the RGB block at offset 6324: height, width, fx, fy, cx, cy,
        // k1–k4, p1, p2, each 4 bytes.
        mCalibrationData.mTOFWidth = CameraUtil.bytesToInt(calibBuff, 6328, 6331);
        mCalibrationData.mTOFHeight = CameraUtil.bytesToInt(calibBuff, 6324, 6327);
        mCalibrationData.mTOFFX = CameraUtil.bytesToFloat(calibBuff, 6332, 6335);
        mCalibrationData.mTOFFY = CameraUtil.bytesToFloat(calibBuff, 6336, 6339);
        mCalibrationData.mTOFCX = CameraUtil.bytesToFloat(calibBuff, 6340, 6343);
        mCalibrationData.mTOFCY = CameraUtil.bytesToFloat(calibBuff, 6344, 6347);
        mCalibrationData.mTOFK1 = CameraUtil.bytesToFloat(calibBuff, 6348, 6351);
        mCalibrationData.mTOFK2 = CameraUtil.bytesToFloat(calibBuff, 6352, 6355);
        mCalibrationData.mTOFK3 = CameraUtil.bytesToFloat(calibBuff, 6356, 6359);
        mCalibrationData.mTOFK4 = CameraUtil.bytesToFloat(calibBuff, 6360, 6363);
        mCalibrationData.mTOFP1 = CameraUtil.bytesToFloat(calibBuff, 6364, 6367);
        mCalibrationData.mTOFP2 = CameraUtil.bytesToFloat(calibBuff, 6368, 6371);
        // Rotation and translation (mRX..mTZ): six consecutive 4-byte floats starting at byte
        // 7909.
        mCalibrationData.mRX = CameraUtil.bytesToFloat(calibBuff, 7909, 7912);
        mCalibrationData.mRY = CameraUtil.bytesToFloat(calibBuff, 7913, 7916);
        mCalibrationData.mRZ = CameraUtil.bytesToFloat(calibBuff, 7917, 7920);
        mCalibrationData.mTX = CameraUtil.bytesToFloat(calibBuff, 7921, 7924);
        mCalibrationData.mTY = CameraUtil.bytesToFloat(calibBuff, 7925, 7928);
        mCalibrationData.mTZ = CameraUtil.bytesToFloat(calibBuff, 7929, 7932);
    }

    /**
     * Creates the six angle folders (A and A+B, at 0, 20 and -20) with their three frequency
     * subfolders each, ahead of the copy in onCaptureDone.
     */
    private void createTOFFilePath() {
        String filePath;
        filePath = SDCARD_TOF_CALIBRATION_PATH_A + ZERO_POSITION;
        initPicFilePath(filePath, VGA_SUFFIX);
        filePath = SDCARD_TOF_CALIBRATION_PATH_A + POSITIVE_POSITION;
        initPicFilePath(filePath, VGA_SUFFIX);
        filePath = SDCARD_TOF_CALIBRATION_PATH_A + NEGATIVE_POSITION;
        initPicFilePath(filePath, VGA_SUFFIX);
        filePath = SDCARD_TOF_CALIBRATION_PATH_AB + ZERO_POSITION;
        initPicFilePath(filePath, VGA_SUFFIX);
        filePath = SDCARD_TOF_CALIBRATION_PATH_AB + POSITIVE_POSITION;
        initPicFilePath(filePath, VGA_SUFFIX);
        filePath = SDCARD_TOF_CALIBRATION_PATH_AB + NEGATIVE_POSITION;
        initPicFilePath(filePath, VGA_SUFFIX);
    }

    /**
     * Creates btnPath and btnPath/15MHZ, /60MHZ and /120MHZ with the suffix. For example,
     * "/sdcard/tof_calibration/A/0" plus "_VGA" gives A/0/60MHZ_VGA. Existing folders are left as
     * they are.
     */
    private void initPicFilePath(String btnPath, String btnPathSuffix) {
        File f;
        f = new File(btnPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File f_15;
        f_15 = new File(btnPath + FN_15MHZ + btnPathSuffix);
        if (!f_15.exists()) {
            f_15.mkdirs();
        }

        File f_60;
        f_60 = new File(btnPath + FN_60MHZ + btnPathSuffix);
        if (!f_60.exists()) {
            f_60.mkdirs();
        }
        File f_120;
        f_120 = new File(btnPath + FN_120MHZ + btnPathSuffix);
        if (!f_120.exists()) {
            f_120.mkdirs();
        }
    }


    /**
     * Holds the intrinsics and extrinsics parsed by getCalibrationData. Only the TOF intrinsics
     * are copied into the calibration input.
     */
    public class CalibrationParam {
        public float mRGBWidth;
        public float mRGBHeight;
        public float mRGBFX;
        public float mRGBFY;
        public float mRGBCX;
        public float mRGBCY;
        public float mRGBK1;
        public float mRGBK2;
        public float mRGBK3;
        public float mRGBK4;
        public float mRGBP1;
        public float mRGBP2;
        public float mTOFWidth;
        public float mTOFHeight;
        public float mTOFFX;
        public float mTOFFY;
        public float mTOFCX;
        public float mTOFCY;
        public float mTOFK1;
        public float mTOFK2;
        public float mTOFK3;
        public float mTOFK4;
        public float mTOFP1;
        public float mTOFP2;
        public float mRX;
        public float mRY;
        public float mRZ;
        public float mTX;
        public float mTY;
        public float mTZ;

        /**
         * Every field starts at 0, so a failed read in getCalibrationData yields all-zero
         * parameters rather than null.
         */
        public CalibrationParam() {
            mRGBWidth = 0.0f;
            mRGBHeight = 0.0f;
            mRGBFX = 0.0f;
            mRGBFY = 0.0f;
            mRGBCX = 0.0f;
            mRGBCY = 0.0f;
            mRGBK1 = 0.0f;
            mRGBK2 = 0.0f;
            mRGBK3 = 0.0f;
            mRGBK4 = 0.0f;
            mRGBP1 = 0.0f;
            mRGBP2 = 0.0f;
            mTOFWidth = 0.0f;
            mTOFHeight = 0.0f;
            mTOFFX = 0.0f;
            mTOFFY = 0.0f;
            mTOFCX = 0.0f;
            mTOFCY = 0.0f;
            mTOFK1 = 0.0f;
            mTOFK2 = 0.0f;
            mTOFK3 = 0.0f;
            mTOFK4 = 0.0f;
            mTOFP1 = 0.0f;
            mTOFP2 = 0.0f;
            mRX = 0.0f;
            mRY = 0.0f;
            mRZ = 0.0f;
            mTX = 0.0f;
            mTY = 0.0f;
            mTZ = 0.0f;
        }
    }


    /**
     * Creates the worker thread and its handler on first use and reuses them on later presses.
     * onDestroy stops the thread with quitSafely.
     */
    final void initCaculateHandlerThread() {
        if (mCalculateHandlerThread == null) {
            mCalculateHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            mCalculateHandlerThread.start();
        }
        if (mCalculateHandler == null) {
            mCalculateHandler = new Handler(mCalculateHandlerThread.getLooper()) {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_CALCULATION:
                            Logger.i(TAG, "MSG_CALCULATION");
                            TOFTriCalibration triCali = new TOFTriCalibration();
                            // The six inputs, in order: three main-camera raws and three TOF raws
                            // at 0, 20 and -20. The counts 6 and 3 passed below match this list
                            // and dacList.
                            String[] cfileList = {"R1_0.raw", "R1_20.raw", "R1_-20.raw",
                                    "TOF1_0.raw", "TOF1_20.raw", "TOF1_-20.raw"};
                            String calibBinSavePath = SDCARD_TOF_CALIBRATION_PATH;
                            String logPath = SDCARD_TOF_CALIBRATION_PATH;
                            String calibLogName = SDCARD_TOF_CALIBRATION_PATH;
                            String dualCalibName = SDCARD_TOF_CALIBRATION_PATH;
                            String cfgFileFullPath = SDCARD_TOF_CALIBRATION_PATH + TOF_CALIBRATION_CONFIGURE;
                            // The DAC values are the ones read during the first RGB capture. The
                            // middle slot is always 0.
                            int[] dacList = {mMainCameraDacValue, 0, mSubCameraDacValue};
                            TofCamIntrin intrin = new TofCamIntrin();
                            CalibrationParam mCalibration = new CalibrationParam();
                            // The persisted TOF intrinsics are copied into TofCamIntrin field by
                            // field. If the bin is missing, these are all zero.
                            getCalibrationData(mCalibration);
                            intrin.fx = mCalibration.mTOFFX;
                            intrin.fy = mCalibration.mTOFFY;
                            intrin.cx = mCalibration.mTOFCX;
                            intrin.cy = mCalibration.mTOFCY;
                            intrin.k1 = mCalibration.mTOFK1;
                            intrin.k2 = mCalibration.mTOFK2;
                            intrin.k3 = mCalibration.mTOFK3;
                            intrin.k4 = mCalibration.mTOFK4;
                            intrin.p1 = mCalibration.mTOFP1;
                            intrin.p2 = mCalibration.mTOFP2;

                            Logger.v(TAG, "handleMessage, cfileListVec: " + Arrays.toString(cfileList));
                            Logger.v(TAG, "handleMessage, calibBinSavePath: " + calibBinSavePath);

                            // The calibration routine reads the config XML copied in onCreate and
                            // writes its bin and logs under the sdcard calibration folder. A
                            // return value of 0 means success.
                            int result = TOFTriCalibration.tofDoCalibration(cfgFileFullPath,
                                    calibBinSavePath,
                                    cfileList,
                                    6,
                                    dacList,
                                    3,
                                    intrin,
                                    0,
                                    logPath,
                                    calibLogName,
                                    dualCalibName);
                            if (result == 0) {
                                // A zero result without the output bin still counts as a failure.
                                // The early return skips the final result runnable, so the fail
                                // text is posted here.
                                File depthCalibrationResult = new File("/sdcard/tof_calibration/stereoParams.bin");
                                if (!depthCalibrationResult.exists()) {
                                    Logger.e(TAG, "onClick, depthCalibrationResult is not exist, so return");
                                    sTestPass = 0;
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mResultView.setText(getResources().getString(R.string.fail));
                                        }
                                    });
                                    return;
                                }
                                sTestPass = 1;

                                // The persist folder and an empty target file are created first so
                                // the copy below has a destination.
                                File tof_cali_dir = new File("/mnt/vendor/persist/camera/tof/");
                                if (!tof_cali_dir.exists()) {
                                    tof_cali_dir.mkdirs();
                                }
                                File persistCameraBinFile = new File("/mnt/vendor/persist/camera/tof/stereoParams.bin");
                                if (!persistCameraBinFile.exists()) {
                                    try {
                                        persistCameraBinFile.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The bin is copied to persist storage through the HAL client. If
                                // that returns false, the same bytes are saved as a vendor file
                                // under tof/, and a null read is only logged.
                                boolean hasSaved = CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(), TOF_CAM_BIN_FILE_PATH, TOF_CAM_BIN_PATH + TOF_CAM_BIN_FILE);
                                //Save stereo params bin as a vendor file if writing to persist failed
                                if (!hasSaved) {
                                    byte[] fileByte = CameraUtil.readFileToBytes(TOF_CAM_BIN_FILE_PATH);
                                    if (null == fileByte) {
                                        Logger.d(TAG, "onClick, rgb_tof dual_cal bin the bytes is null");
                                    } else {
                                        EngineerHalHelper.saveVendorFile("tof/" + TOF_CAM_BIN_FILE, fileByte);
                                        Logger.d(TAG, "onClick, save stereoParams.bin success");
                                    }
                                }
                            } else {
                                // Any nonzero calibration result is a failure, and its code is
                                // shown next to the fail text.
                                sTestPass = 0;
                            }
                            // The result is copied to a final local so the UI runnable can read
                            // it. sTestPass itself is not used for the display.
                            final int calibResult = result;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (calibResult == 0) {
                                        mResultView.setText(getResources().getString(R.string.pass));
                                    } else {
                                        mResultView.setText((getResources().getString(R.string.fail) + " " + calibResult));
                                    }
                                }
                            });
                            break;
                    }
                }
            };
        }
    }

    /**
     * Forwards each received intent to handleBroadcast. It is registered in onResume and
     * unregistered in onPause, so broadcasts only act while the screen is in the foreground.
     */
    class MMIReceiver extends BroadcastReceiver {

        MMIReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(TAG, "MMIReceiver, onReceive action: " + intent.getAction());
            handleBroadcast(intent);
        }
    }

    /**
     * Registers eleven actions: nine capture buttons, calculation, and exit. A fresh receiver is
     * created on each onResume.
     */
    private void registerMmiReceiver() {
        Logger.v(TAG, "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_a_b");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_a_b");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_a_b");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_a");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_a");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_a");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_rgb");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_rgb");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_rgb");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_calculation");
        intentFilter.addAction("com.oplus.engineercamera.action.polaris_dual_calibration_exit");
        mMmiReceiver = new MMIReceiver();
        registerReceiver(mMmiReceiver, intentFilter);
    }

    /**
     * Each action calls performClick on its button, so a broadcast runs exactly the same code as a
     * tap. The exit action finishes the activity, and unknown actions are ignored.
     */
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.v(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_a_b")) {
            mCaptureLAB.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_a_b")) {
            mCaptureMAB.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_a_b")) {
            mCaptureRAB.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_a")) {
            mCaptureLA.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_a")) {
            mCaptureMA.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_a")) {
            mCaptureRA.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_l_rgb")) {
            mCaptureLRGB.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_m_rgb")) {
            mCaptureMRGB.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_capture_r_rgb")) {
            mCaptureRRGB.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_calculation")) {
            mCalculation.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.polaris_dual_calibration_exit")) {
            finish();
        }
    }

    /**
     * The null check and reset make repeated calls harmless, since onPause always calls this
     * method.
     */
    public void unregisterMmiRegister() {
        Logger.v(TAG, "unregisterMmiRegister");
        if (null != mMmiReceiver) {
            unregisterReceiver(mMmiReceiver);
            mMmiReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_polaris_dual_calibrate_test);
        // A true extra makes onPause report pass or fail to the model-test base.
        mbInModelTest = getIntent().getBooleanExtra("model_test", false);
        // Resets the static result, because it outlives the activity instance.
        sTestPass = -1;
        mActivity = this;
        mResultView = (TextView) findViewById(R.id.tri_camera_calibration_result);
        File dir = new File(SDCARD_TOF_CALIBRATION_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        createTOFFilePath();
        File cfgFile = new File(SDCARD_TOF_CALIBRATION_PATH + TOF_CALIBRATION_CONFIGURE);
        // The calibration config is copied from assets only when it is absent, so an edited copy
        // on sdcard is kept.
        if (!cfgFile.exists()) {
            CameraUtil.copyAssetToFile(this,
                    ASSETS_TOF_CALIBRATION_PARAM_FOLDER,
                    TOF_CALIBRATION_CONFIGURE,
                    SDCARD_TOF_CALIBRATION_PATH);
        }
        initTextureView();
        mCameraManager = new TOFCameraPolaris(this, mTextureView);
        mCameraManager.setOnCameraStateListener(mOnCameraStateListener);
        mCameraManager.setPreviewCallback(mPreviewCallback);
        mContentResolver = getContentResolver();
        // 4000x3000 RAW_SENSOR with up to 3 buffered images. The listener is registered with a
        // null handler, so it runs on the calling thread's looper.
        mRGBImageReader = ImageReader.newInstance(REAR_CAMERA_SIZE.getWidth(), REAR_CAMERA_SIZE.getHeight(), ImageFormat.RAW_SENSOR, MAX_IMAGES);
        mRGBImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.v(TAG, "onImageAvailable, rgbYuv image avaible listener");
                // Copies plane 0 to a byte array and dumps it to R1_<angle>.raw. The image is
                // closed afterwards to free a reader slot.
                Image image = reader.acquireNextImage();
                Image.Plane volume = image.getPlanes()[0];
                ByteBuffer byteBufferVolume = volume.getBuffer();
                int lenV = byteBufferVolume.remaining();
                byte[] dataV = new byte[lenV];
                byteBufferVolume.get(dataV);
                String imgPath = SDCARD_TOF_CALIBRATION_PATH + RGB_PREFIX + mAngle + RAW_IMG_SUFFIX;
                Logger.v(TAG, "onImageAvailable,rgb path is " + imgPath + " , lengh is " + lenV);
                CameraUtil.dumpPreview(dataV, imgPath);
                image.close();
                Logger.v(TAG, "onImageAvailable, end");
            }
        }, null);
        // Hands the RGB reader to the manager as the main-camera capture target. The other two
        // slots are null.
        mCameraManager.setCalibrateImageReader(mRGBImageReader, null, null);
        // The six TOF-only buttons differ only in angle and area. Each sets the angle tag, the
        // area tag (1 for A+B, 0 for A) and the capture angle before posting TOF_CAMERA_CAPTURE.
        mCaptureLAB = (Button) findViewById(R.id.polaris_negative_capture_A_plus_B);
        mCaptureLAB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = false;
                mAngle = NEGATIVE_POSITION;
                mSetABArea = AB_AREA;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", NEGATIVE_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 1);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                // Starts the three-pass chain, which ends with the copy to
                // /sdcard/tof_calibration/A+B/-20.
                mHandler.sendEmptyMessage(TOF_CAMERA_CAPTURE);
            }
        });
        mCaptureMAB = (Button) findViewById(R.id.polaris_zero_capture_A_plus_B);
        mCaptureMAB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = false;
                mAngle = ZERO_POSITION;
                mSetABArea = AB_AREA;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", ZERO_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 1);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(TOF_CAMERA_CAPTURE);
            }
        });
        mCaptureRAB = (Button) findViewById(R.id.polaris_positive_capture_A_plus_B);
        mCaptureRAB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = false;
                mAngle = POSITIVE_POSITION;
                mSetABArea = AB_AREA;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", POSITIVE_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 1);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(TOF_CAMERA_CAPTURE);
            }
        });

        // The A-area buttons write 0 to the area tag and set mSetABArea to "A", which selects the
        // SDCARD_TOF_CALIBRATION_PATH_A destination.
        mCaptureLA = (Button) findViewById(R.id.polaris_negative_capture_A);
        mCaptureLA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = false;
                mAngle = NEGATIVE_POSITION;
                mSetABArea = A_AREA;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", NEGATIVE_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 0);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(TOF_CAMERA_CAPTURE);
            }
        });
        mCaptureMA = (Button) findViewById(R.id.polaris_zero_capture_A);
        mCaptureMA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = false;
                mAngle = ZERO_POSITION;
                mSetABArea = A_AREA;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", ZERO_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 0);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(TOF_CAMERA_CAPTURE);
            }
        });
        mCaptureRA = (Button) findViewById(R.id.polaris_positive_capture_A);
        mCaptureRA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = false;
                mAngle = POSITIVE_POSITION;
                mSetABArea = A_AREA;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", POSITIVE_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 0);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(TOF_CAMERA_CAPTURE);
            }
        });

        // The three RGB+TOF buttons set mCaptureRGB and the angle, then post
        // MAIN_REAR_CAMERA_CAPTURE. This produces R1_<angle>.raw followed by one TOF frame.
        mCaptureLRGB = (Button) findViewById(R.id.polaris_negative_capture_rgb_tof);
        mCaptureLRGB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = true;
                mAngle = NEGATIVE_POSITION;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", NEGATIVE_POSITION_FLAG);
                // The RGB flow always writes 1 to the area tag and does not change mSetABArea.
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 1);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(MAIN_REAR_CAMERA_CAPTURE);
            }
        });

        mCaptureMRGB = (Button) findViewById(R.id.polaris_zero_capture_rgb_tof);
        mCaptureMRGB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = true;
                mAngle = ZERO_POSITION;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", ZERO_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 1);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(MAIN_REAR_CAMERA_CAPTURE);
            }
        });
        mCaptureRRGB = (Button) findViewById(R.id.polaris_positive_capture_rgb_tof);
        mCaptureRRGB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCaptureRGB = true;
                mAngle = POSITIVE_POSITION;
                mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", POSITIVE_POSITION_FLAG);
                mCameraManager.setVendorTagMap("com.oplus.tofF.setabaera", 1);
                mCameraManager.setCalibrateCaptureAngle(mAngle);
                mHandler.sendEmptyMessage(MAIN_REAR_CAMERA_CAPTURE);
            }
        });
        // Starts the calculation. The result text is set to the in-progress string, and the worker
        // later replaces it with pass or fail.
        mCalculation = (Button) findViewById(R.id.tof_calibrate_calculation);
        mCalculation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sTestPass = -1;
                initCaculateHandlerThread();
                // Any calculation still waiting in the queue is dropped before posting, but a run
                // already in progress continues.
                mCalculateHandler.removeMessages(MSG_CALCULATION);
                Logger.i(TAG, "sendMessage, msg.what: " + MSG_CALCULATION);
                mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
                mResultView.setText(getResources().getString(R.string.camera_calibration_result));
            }
        });
    }

    @Override
    public void onDestroy() {
        // On destroy, the angle tag is reset to -1, the worker thread is stopped after its queued
        // work, and the RGB reader is closed.
        super.onDestroy();
        if (null != mCameraManager) {
            mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.angle", INIT_POSITION_FLAG);
        }
        if (null != mCalculateHandlerThread) {
            mCalculateHandlerThread.quitSafely();
        }
        if (null != mRGBImageReader) {
            mRGBImageReader.close();
        }
        Logger.i(TAG, "onDestory");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
        if (null != mCameraManager) {
            // Both flags are cleared and the camera is stopped before the screen leaves, so the
            // next onResume opens from a stopped state.
            mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.tri.calibration.status", 0);
            mCameraManager.setVendorTagMap("com.oplus.engineercamera.tof.engmode", 0);
            mCameraManager.stopCamera();
        }
        unregisterMmiRegister();
        // In model-test mode, only sTestPass 1 counts as passed. A calculation that was never run
        // (-1) is reported as failed.
        if (mbInModelTest) {
            if (1 == sTestPass) {
                onTestPassed();
            } else {
                onTestFailed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered first, so broadcasts work as soon as the screen resumes.
        registerMmiReceiver();
        Logger.i(TAG, "onResume");
        if (null != mCameraManager) {
            // Launching with the TOF-capture action starts on camera 1. Any other launch starts on
            // the main camera 0.
            if("com.oplus.engineercamera.action.TOFCalibrationTest.TOF_CALIBRATION_TOF_CAPTURE".equals(getIntent().getAction())){
                mCameraManager.setCameraId(1);
            } else {
                mCameraManager.setCameraId(0);
            }
            // If the texture is not ready yet, mSurfaceTextureListener opens the camera once it
            // becomes available.
            if (mTextureView.isAvailable()) {
                mCameraManager.openCamera();
            } else {
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }
    }
}
