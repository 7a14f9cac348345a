/*
 * Runs a dual rear camera calibration. RAW pairs from the main and sub physical cameras are
 * captured at up to three angles, a native routine derives stereo parameters from them, and the
 * result file goes to persist storage before a vendor request tag asks the camera to write its
 * EEPROM. Two RAW ImageReaders deliver images on their own HandlerThreads, while a third thread
 * runs setup (MSG_INIT_STATE) and calculation (MSG_CALCULATION). Those threads share
 * mCaptureAngle, the AF DAC values, mbEepromWriting and an atomic capture counter. onResume sets
 * readers and counters, onPreviewDone triggers button setup, and the EEPROM outcome is read back
 * from later preview results.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;
import com.oplus.engineercamera.utils.OplusHalClientJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;
import app.util2.WarningMessageFloatView;

import org.xmlpull.v1.XmlSerializer;

import app.log.Logger;

/**
 * Lifecycle order: onCreate builds the camera manager and the three worker threads, and onResume
 * rebuilds the image readers, counters and broadcast receiver. onPause drops the receiver and
 * pauses the camera, and onDestroy stops the threads before releasing the manager.
 */
public class CameraDualCalibrationTest extends Activity {
    /**
     * Minimum length of the AF DAC array read from a capture result; index 0 is taken as the main
     * camera value and index 1 as the sub camera value.
     */
    private static final int AF_DAC_SIZE = 2;
    private static final String ASSETS_DUAL_CALIBRATION_PARAM_FOLDER = "dual_camera_calibration_param";
    private static final String CALIBRATION_CONFIGURE = "calibrationCfg.xml";
    /**
     * mInitializedDacState moves from DAC_STATUS_UNASSIGNED to DAC_STATUS_ASSIGNING on the first
     * capture click, then to DAC_STATUS_ASSIGNED once a preview result has been used to fix the
     * DAC values; nothing in this class moves it back.
     */
    private static final int DAC_STATUS_ASSIGNED = 1;
    private static final int DAC_STATUS_ASSIGNING = 0;
    private static final int DAC_STATUS_UNASSIGNED = -1;
    private static final int DEFAULT_CAMERA_ID = 0;
    private static final String ENGINEER_CAMERA_DUAL_CALIBRATION_PATH = "/data/engineercamera/";
    private static final String HANDLER_THREAD_NAME = "dual calibration calculate thread";
    private static final String INPUT_PARAMS = "inputparam.xml";
    /**
     * Message codes for mCalculateHandler; its handleMessage ignores any other value.
     */
    private static final int MSG_CALCULATION = 0;
    private static final int MSG_INIT_STATE = 1;
    private static final String PERSIST_DUAL_CALIBRATION_PATH = "/mnt/vendor/persist/camera/dual_calibration/";
    private static final String RESULT_FILE_FAIL = "eepromfail.txt";
    private static final String RESULT_FILE_PASS = "eeprompass.txt";
    public static final String SDCARD_DUAL_CALIBRATION_PATH = "/sdcard/dual_calibration/";
    private static final String STEREO_PARAMS_FILE = "stereoParams.bin";
    private static final String TAG = "CameraDualCalibrationTest";
    /**
     * Capture angle codes stored in mCaptureAngle. They select the output file names, for example
     * RGB_-20.raw, RGB_0.raw and RGB_20.raw, and which CalibParaInput picture field an image
     * fills.
     */
    private static final int TAKE_PICTURE_NEGATIVE = 1;
    private static final int TAKE_PICTURE_POSITIVE = 3;
    private static final int TAKE_PICTURE_ZERO = 2;
    /**
     * Public status flags. sCaptureDone is -1 while a capture is pending and 1 after a main image
     * has been processed. sTestPass is -1 while undecided, 0 on failure, and 1 once the EEPROM
     * status reports success.
     */
    public static int sCaptureDone = -1;
    public static int sTestPass = -1;
    /**
     * Output format value passed to every raw2bmp call; MSG_INIT_STATE changes it from 10 to 12
     * when the raw12 platform flag is configured.
     */
    int mImageProcessingOutFormat = 10;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    EngineerCameraManager mCameraManager = null;
    int mInitializedDacState = DAC_STATUS_UNASSIGNED;
    private EngineerCameraTextureView mTextureView = null;

    /**
     * SN files handled in onPreviewDone, one entry per rear camera, each naming a persist path
     * plus sdcard and /data/engineercamera paths.
     */
    static final BackupFileInfo[] DUMP_FILE_INFO_MODEL_ARR = {new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin", "/sdcard/rear_camera_SN.bin", "/data/engineercamera/rear_camera_SN.bin", 17), new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin", "/sdcard/rear_second_camera_SN.bin", "/data/engineercamera/rear_second_camera_SN.bin", 17)};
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
     * Angle of the capture in progress. The button listener sets it before takePicture, and both
     * image listeners read it later on their own threads to name files and pick the CalibParaInput
     * slot. It must therefore stay unchanged until both images for that angle have arrived.
     */
    int mCaptureAngle = TAKE_PICTURE_NEGATIVE;
    /**
     * DAC positions for the main and sub cameras. They are read once from a preview result, then
     * forced into both the preview and still requests and passed to the calibration as mVcmCode.
     * They stay 0 if the result tag is missing or shorter than AF_DAC_SIZE.
     */
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;
    private MMIReceiver mMmiReceiver = null;
    /**
     * Handler on mCalculateHandlerThread; it is created in initCaculateHandlerThread and set to
     * null in stopBackgroundThread.
     */
    Handler mCalculateHandler = null;
    private HandlerThread mCalculateHandlerThread = null;
    Activity mActivity = null;
    String errMsg = "";
    private int mCameraId = 0;
    /**
     * Physical camera ids as decimal strings, filled by initImageReader; they are parsed with
     * Integer.parseInt for the sensor checks and the color filter lookups.
     */
    String mMainId = "";
    String mSubId = "";
    ImageProcessingUtilJNI mImageProcessingUtilJNI = null;
    private HandlerThread mRgbBackgroundThread = null;
    private Handler mRgbBackgroundHandler = null;
    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;
    /**
     * True from a successful persist copy until a preview result reports a final EEPROM status;
     * while it is set, every preview result is checked for that status.
     */
    boolean mbEepromWriting = false;
    /**
     * Preview request builder saved in onPreviewDone; setTag writes the EEPROM request into it.
     */
    CaptureRequest.Builder mCaptureRequestBuilder = null;
    /**
     * Copy of mRequestWriteEepromTag taken in onPreviewDone; when it is null, setTag only logs.
     */
    CaptureRequest.Key mKey = null;
    /**
     * Input and report objects for the new calibration algorithm. initState recreates them on each
     * resume, the image listeners fill the pictures, and MSG_CALCULATION fills the rest.
     */
    CalibParaInput mCalibParaInput = null;
    CalibReport mCalibReport = null;
    /**
     * Feature flags read from CameraConfig in initState. mbSaveRawSupport can also be changed by
     * the checkbox or by the SAVE_PICTURE broadcasts.
     */
    boolean mbNewCalibAlgo = false;
    boolean mbAutoCaptureWhenFocusedSupport = false;
    boolean mbTwoAnglesCaptureSupport = false;
    boolean mbSaveRawSupport = true;
    /**
     * Number of images still expected before calculation may run. initState sets it to 4 or 6 and
     * each processed image decrements it. The calculation click proceeds only when it is exactly
     * 0.
     */
    AtomicInteger mCaptureCount = new AtomicInteger(0);
    CheckBox mPictureSaveCheckBox = null;
    /**
     * Key lists cached from the first completed preview result; while either is null,
     * mPreviewCallback runs its one-time vendor tag discovery.
     */
    List mCaptureRequestKeys = null;
    List mTotalCaptureResultKeys = null;
    /**
     * Vendor keys found by name at runtime. Each stays null when the camera does not report it,
     * and every use checks for null first.
     */
    CaptureRequest.Key mSetAfDacVendorTag = null;
    CaptureRequest.Key mOisControlStateTag = null;
    CaptureResult.Key mGetAfDacVendorTag = null;
    CaptureRequest.Key mRequestWriteEepromTag = null;
    CaptureResult.Key mResultWriteEepromTag = null;
    /**
     * Camera lifecycle hooks from EngineerCameraManager. Only preview start, preview done and
     * still capture setup do real work; the other hooks are empty or only log.
     */
    private CaptureCallback mOnCameraStateListener = new CaptureCallback() {
        @Override
        public void onBeforeOpenCamera(String str) {
        }

        @Override
        public void onBeforePreview(String str, CaptureRequest.Builder builder) {
            Logger.info("CameraDualCalibrationTest", "onBeforePreview");
            // When OIS is configured, the OIS state control tag is looked up among the preview
            // keys and set to 3 before preview starts; any failure is only printed.
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                List<CaptureRequest.Key<?>> keys = builder.build().getKeys();
                CameraDualCalibrationTest cameraDualCalibrationTest = CameraDualCalibrationTest.this;
                cameraDualCalibrationTest.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                if (CameraDualCalibrationTest.this.mOisControlStateTag != null) {
                    try {
                        CameraDualCalibrationTest.this.mCameraManager.setOisState(CameraDualCalibrationTest.this.mOisControlStateTag, (byte) 3);
                        Logger.info("CameraDualCalibrationTest", "onBeforePreview, ois serve on");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPreviewDone(String str, CaptureRequest.Builder builder) {
            Logger.info("CameraDualCalibrationTest", "onPreviewDone");
            // The builder is kept so that setTag can later add the EEPROM write request to the
            // running preview.
            CameraDualCalibrationTest.this.mCaptureRequestBuilder = builder;
            List<CaptureRequest.Key<?>> keys = builder.build().getKeys();
            CameraDualCalibrationTest cameraDualCalibrationTest = CameraDualCalibrationTest.this;
            // mKey is updated only when the tag exists; otherwise it keeps its earlier value.
            cameraDualCalibrationTest.mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
            if (CameraDualCalibrationTest.this.mRequestWriteEepromTag != null) {
                CameraDualCalibrationTest cameraDualCalibrationTest2 = CameraDualCalibrationTest.this;
                cameraDualCalibrationTest2.mKey = cameraDualCalibrationTest2.mRequestWriteEepromTag;
            }
            Logger.debug("CameraDualCalibrationTest", "onPreviewDone, OplusHalClientJNI.connect and copy sn");
            // The SN files are first copied through the HAL client singleton. When that returns
            // false, the same entries are dumped asynchronously through dumpHalFilesAsync.
            if (!CameraUtil.readFilesFromPersist(OplusHalClientJNI.getInstance(), CameraDualCalibrationTest.DUMP_FILE_INFO_MODEL_ARR)) {
                Logger.info("CameraDualCalibrationTest", "onPreviewDone, use engineermode hidl");
                CameraUtil.dumpHalFilesAsync(CameraDualCalibrationTest.DUMP_FILE_INFO_MODEL_ARR);
            }
            // Setup runs on the calculation thread only after preview is live. The button
            // listeners, working folders and asset copies therefore appear from this point on.
            CameraDualCalibrationTest.this.mCalculateHandler.sendEmptyMessage(MSG_INIT_STATE);
        }

        @Override
        public void onVideoDone(String str, CaptureRequest.Builder builder) {
        }

        @Override
        public void onBeforeVideo(String str, CaptureRequest.Builder builder) {
        }

        @Override
        public void onFailOpenCamera(String str, CaptureRequest.Builder builder) {
            Logger.error("CameraDualCalibrationTest", "onFailOpenCamera");
        }

        @Override
        public void onBeforeCapture(String str, CaptureRequest.Builder builder) {
            Logger.info("CameraDualCalibrationTest", "onBeforeCapture, rm zsl");
            List<CaptureRequest.Key<?>> keys = builder.build().getKeys();
            // Still captures use fixed focus. AF is turned off and the DAC pair taken from the
            // preview result is written into the capture request, so both frames share the lens
            // positions later passed to the calibration.
            CameraDualCalibrationTest.this.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(keys, "com.oplus.af.set.dac.value");
            if (CameraDualCalibrationTest.this.mSetAfDacVendorTag != null) {
                try {
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                    builder.set(CameraDualCalibrationTest.this.mSetAfDacVendorTag, new int[]{CameraDualCalibrationTest.this.mMainCameraDacValue, CameraDualCalibrationTest.this.mSubCameraDacValue});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info("CameraDualCalibrationTest", "onBeforeCapture, mMainCameraDacValue: " + CameraDualCalibrationTest.this.mMainCameraDacValue + ", mSubCameraDacValue: " + CameraDualCalibrationTest.this.mSubCameraDacValue);
            }
            if (ExternFunction.isMTKPlatform()) {
                builder.set(EngineerCameraMetaData.rawBppKey, new int[]{10});
            }
            CameraDualCalibrationTest.this.mCameraManager.updatePreview();
        }

        @Override
        public void onCaptureDone(String str, CaptureRequest.Builder builder) {
            Logger.info("CameraDualCalibrationTest", "onCaptureDone");
        }
    };
    /**
     * Receives every completed preview result and drives four jobs: auto capture once focus
     * settles, one-time discovery of the vendor keys, the deferred DAC setup with its first
     * picture, and polling for the EEPROM write status.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
            // Auto capture applies only to the new algorithm with the auto-capture flag set, and
            // it clicks at most one button per result.
            if (CameraDualCalibrationTest.this.mbNewCalibAlgo && CameraDualCalibrationTest.this.mbAutoCaptureWhenFocusedSupport) {
                Integer num = totalCaptureResult.get(CaptureResult.CONTROL_AF_STATE);
                Logger.debug("CameraDualCalibrationTest", "onCaptureCompleted, afState: " + num);
                // Once focus is locked, trigger the next pending capture automatically
                if (num != null && CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == num.intValue()) {
                    // In two-angle mode only the left button is clicked here, and in three-angle
                    // mode only the middle one. A click that passes the state check disables its
                    // button, so a later focused result falls through to the log line instead of
                    // capturing twice.
                    if (CameraDualCalibrationTest.this.mbTwoAnglesCaptureSupport && CameraDualCalibrationTest.this.mCaptureL.isEnabled()) {
                        CameraDualCalibrationTest.this.mCaptureL.performClick();
                        Logger.debug("CameraDualCalibrationTest", "onCaptureCompleted, left button click");
                        return;
                    }
                    if (!CameraDualCalibrationTest.this.mbTwoAnglesCaptureSupport && CameraDualCalibrationTest.this.mCaptureM.isEnabled()) {
                        CameraDualCalibrationTest.this.mCaptureM.performClick();
                        Logger.debug("CameraDualCalibrationTest", "onCaptureCompleted, middle button click");
                        return;
                    }
                    Logger.debug("CameraDualCalibrationTest", "onCaptureCompleted, mCaptureL.isEnabled(): " + CameraDualCalibrationTest.this.mCaptureL.isEnabled() + ", mCaptureM.isEnabled(): " + CameraDualCalibrationTest.this.mCaptureM.isEnabled());
                }
            }
            // Runs on the first result only. It caches both key lists, resolves each vendor tag,
            // and collects the names of missing tags for a floating warning; the OIS tag is
            // checked only when OIS is configured.
            if (CameraDualCalibrationTest.this.mCaptureRequestKeys == null || CameraDualCalibrationTest.this.mTotalCaptureResultKeys == null) {
                CameraDualCalibrationTest.this.mCaptureRequestKeys = captureRequest.getKeys();
                CameraDualCalibrationTest.this.mTotalCaptureResultKeys = totalCaptureResult.getKeys();
                StringBuilder sb = new StringBuilder();
                if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.ois.support")) {
                    if (EngineerCameraMetaData.noneMatchCaptureRequest(CameraDualCalibrationTest.this.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl")) {
                        sb.append("com.oplus.engineercamera.ois.calibration.stateCtrl");
                        sb.append("\n");
                    } else {
                        CameraDualCalibrationTest.this.mOisControlStateTag = EngineerCameraMetaData.findAnyCaptureRequest(CameraDualCalibrationTest.this.mCaptureRequestKeys, "com.oplus.engineercamera.ois.calibration.stateCtrl");
                    }
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(CameraDualCalibrationTest.this.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode")) {
                    sb.append("com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                    sb.append("\n");
                } else {
                    CameraDualCalibrationTest cameraDualCalibrationTest = CameraDualCalibrationTest.this;
                    cameraDualCalibrationTest.mRequestWriteEepromTag = EngineerCameraMetaData.findAnyCaptureRequest(cameraDualCalibrationTest.mCaptureRequestKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                }
                if (EngineerCameraMetaData.noneMatchCaptureRequest(CameraDualCalibrationTest.this.mCaptureRequestKeys, "com.oplus.af.set.dac.value")) {
                    sb.append("com.oplus.af.set.dac.value");
                    sb.append("\n");
                } else {
                    CameraDualCalibrationTest cameraDualCalibrationTest2 = CameraDualCalibrationTest.this;
                    cameraDualCalibrationTest2.mSetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureRequest(cameraDualCalibrationTest2.mCaptureRequestKeys, "com.oplus.af.set.dac.value");
                }
                if (EngineerCameraMetaData.noneMatchCaptureResult(CameraDualCalibrationTest.this.mTotalCaptureResultKeys, "com.oplus.af.dac.value")) {
                    sb.append("com.oplus.af.dac.value");
                    sb.append("\n");
                } else {
                    CameraDualCalibrationTest cameraDualCalibrationTest3 = CameraDualCalibrationTest.this;
                    cameraDualCalibrationTest3.mGetAfDacVendorTag = EngineerCameraMetaData.findAnyCaptureResult(cameraDualCalibrationTest3.mTotalCaptureResultKeys, "com.oplus.af.dac.value");
                }
                // Warn about every vendor tag the HAL does not provide
                if (!TextUtils.isEmpty(sb)) {
                    WarningMessageFloatView warningMessageFloatView = new WarningMessageFloatView(CameraDualCalibrationTest.this.getApplicationContext());
                    warningMessageFloatView.setTitle(CameraDualCalibrationTest.this.getString(R.string.lack_vendor_tag_tip));
                    warningMessageFloatView.setContent(sb.toString());
                    warningMessageFloatView.show();
                }
            }
            // The first capture request only reads the AF DAC values; the picture is taken once they are applied
            if (CameraDualCalibrationTest.this.mInitializedDacState == DAC_STATUS_ASSIGNING) {
                // Example: a result array {312, 298} sets the main DAC to 312 and the sub DAC to
                // 298 and writes both to CameraParams.xml. A missing or one-element array leaves
                // the previous values, which are 0 at start.
                if (CameraDualCalibrationTest.this.mGetAfDacVendorTag != null && totalCaptureResult.get(CameraDualCalibrationTest.this.mGetAfDacVendorTag) != null && ((int[]) totalCaptureResult.get(CameraDualCalibrationTest.this.mGetAfDacVendorTag)).length > 0) {
                    Logger.info("CameraDualCalibrationTest", "onCaptureCompleted, contains set af dac key");
                    int[] iArr = (int[]) totalCaptureResult.get(CameraDualCalibrationTest.this.mGetAfDacVendorTag);
                    if (iArr.length >= AF_DAC_SIZE) {
                        CameraDualCalibrationTest.this.mMainCameraDacValue = iArr[0];
                        CameraDualCalibrationTest.this.mSubCameraDacValue = iArr[1];
                        CameraDualCalibrationTest.this.saveAfDac();
                        Logger.info("CameraDualCalibrationTest", "onCaptureCompleted, mMainCameraDacValue: " + CameraDualCalibrationTest.this.mMainCameraDacValue + ", mSubCameraDacValue: " + CameraDualCalibrationTest.this.mSubCameraDacValue);
                    }
                }
                // The state is marked assigned even when no DAC was read. Later clicks then call
                // takePicture directly, and this block never runs again.
                CameraDualCalibrationTest.this.mInitializedDacState = DAC_STATUS_ASSIGNED;
                CaptureRequest.Builder previewRequestBuilder = CameraDualCalibrationTest.this.mCameraManager.getPreviewRequestBuilder();
                // The preview is also switched to manual focus at the same DAC pair, so preview
                // and still captures keep the same lens positions.
                if (CameraDualCalibrationTest.this.mSetAfDacVendorTag != null) {
                    try {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        previewRequestBuilder.set(CameraDualCalibrationTest.this.mSetAfDacVendorTag, new int[]{CameraDualCalibrationTest.this.mMainCameraDacValue, CameraDualCalibrationTest.this.mSubCameraDacValue});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.info("CameraDualCalibrationTest", "onCaptureCompleted,  mMainCameraDacValue: " + CameraDualCalibrationTest.this.mMainCameraDacValue + ", mSubCameraDacValue: " + CameraDualCalibrationTest.this.mSubCameraDacValue);
                }
                CameraDualCalibrationTest.this.mCameraManager.updatePreview();
                CameraDualCalibrationTest.this.mCameraManager.takePicture(CameraUtil.getNewJpegPath());
            }
            // The EEPROM status is checked on each preview result after setTag. The result key is
            // looked up again each time, in the key list cached from the first result.
            if (CameraDualCalibrationTest.this.mbEepromWriting) {
                CameraDualCalibrationTest cameraDualCalibrationTest4 = CameraDualCalibrationTest.this;
                cameraDualCalibrationTest4.mResultWriteEepromTag = EngineerCameraMetaData.findAnyCaptureResult(cameraDualCalibrationTest4.mTotalCaptureResultKeys, "com.oplus.engineercamera.eeprom.dualcam.calibration.mode");
                if (CameraDualCalibrationTest.this.mResultWriteEepromTag != null && totalCaptureResult.get(CameraDualCalibrationTest.this.mResultWriteEepromTag) != null && ((int[]) totalCaptureResult.get(CameraDualCalibrationTest.this.mResultWriteEepromTag)).length > 0) {
                    int i = ((int[]) totalCaptureResult.get(CameraDualCalibrationTest.this.mResultWriteEepromTag))[0];
                    // 2: eeprom write succeeded, 3 or 4: eeprom write failed
                    if (2 == i) {
                        CameraDualCalibrationTest.this.mbEepromWriting = false;
                        CameraDualCalibrationTest.sTestPass = 1;
                        CameraDualCalibrationTest.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CameraDualCalibrationTest.this.createResultFile(true);
                                CameraDualCalibrationTest.this.mResultView.setText(CameraDualCalibrationTest.this.getResources().getString(R.string.pass));
                                CameraUtil.launchEngineerMode(CameraDualCalibrationTest.this.mActivity);
                            }
                        });
                    } else if (3 == i || 4 == i) {
                        CameraDualCalibrationTest.this.mbEepromWriting = false;
                        CameraDualCalibrationTest.sTestPass = 0;
                        CameraDualCalibrationTest.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CameraDualCalibrationTest.this.createResultFile(false);
                                CameraDualCalibrationTest.this.mResultView.setText(CameraDualCalibrationTest.this.getResources().getString(R.string.fail));
                                CameraUtil.launchEngineerMode(CameraDualCalibrationTest.this.mActivity);
                            }
                        });
                    }
                    // Any other status value leaves mbEepromWriting set, so the next result is
                    // checked again.
                    Logger.debug("CameraDualCalibrationTest", "onCaptureCompleted, status: " + i + ", mbEepromWriting: " + CameraDualCalibrationTest.this.mbEepromWriting);
                }
            }
        }
    };

    /**
     * Returns true only when the manager exists and its state equals 1. The image listeners set
     * that state back to 1 after each image, and every capture click checks this before changing
     * any state.
     */
    final boolean checkCameraDeviceState() {
        EngineerCameraManager engineerCameraManager = this.mCameraManager;
        return engineerCameraManager != null && engineerCameraManager.getState() == 1;
    }

    /**
     * Leaves at most one marker file in /sdcard/dual_calibration. Both the pass and fail files are
     * removed first, then eeprompass.txt is created for true or eepromfail.txt for false. Creation
     * errors are only logged.
     */
    final void createResultFile(boolean z) {
        File file = new File("/sdcard/dual_calibration/eeprompass.txt");
        if (file.exists()) {
            Logger.debug("CameraDualCalibrationTest", "createResultFile, delete file /sdcard/dual_calibration/eeprompass.txt");
            file.delete();
        }
        File file2 = new File("/sdcard/dual_calibration/eepromfail.txt");
        if (file2.exists()) {
            Logger.debug("CameraDualCalibrationTest", "createResultFile, delete file /sdcard/dual_calibration/eepromfail.txt");
            file2.delete();
        }
        Logger.debug("CameraDualCalibrationTest", "createResultFile, create file is " + z);
        try {
            File file3 = !z ? new File("/sdcard/dual_calibration/eepromfail.txt") : new File("/sdcard/dual_calibration/eeprompass.txt");
            file3.createNewFile();
            if (!file3.exists()) {
                Logger.debug("CameraDualCalibrationTest", "createResultFile, create file failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the calculation thread and its handler only if they are absent, so repeated calls
     * reuse them. The one handler serves both the setup and calculation messages in order on that
     * thread.
     */
    private void initCaculateHandlerThread() {
        if (this.mCalculateHandlerThread == null) {
            HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            this.mCalculateHandlerThread = handlerThread;
            handlerThread.start();
        }
        if (this.mCalculateHandler == null) {
            this.mCalculateHandler = new Handler(this.mCalculateHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    int i;
                    super.handleMessage(message);
                    int i2 = message.what;
                    // The chosen algorithm stores its return code in i, where 0 means success. The
                    // sensor checks and the persist copy below may replace it with -2 or -1.
                    if (i2 == MSG_CALCULATION) {
                        // The new algorithm reads its pictures from mCalibParaInput, which the
                        // image listeners filled. Its config, bin save and report paths all point
                        // at /sdcard/dual_calibration/.
                        if (CameraDualCalibrationTest.this.mbNewCalibAlgo) {
                            CameraDualCalibrationTest.this.mCalibParaInput.mAlgoConfig = "/sdcard/dual_calibration/calibrationCfg.xml";
                            CameraDualCalibrationTest.this.mCalibParaInput.mCalibBinSavePath = CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH;
                            CameraDualCalibrationTest.this.mCalibParaInput.mReportPath = CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH;
                            // Two zero OIS codes and the DAC pair are passed together with their
                            // counts. The counts are taken from the array lengths, so they always
                            // match the arrays.
                            CameraDualCalibrationTest.this.mCalibParaInput.mOisCode = new float[]{0.0f, 0.0f};
                            CameraDualCalibrationTest.this.mCalibParaInput.mMainPicWidth = CameraDualCalibrationTest.this.mMainPicWidth;
                            CameraDualCalibrationTest.this.mCalibParaInput.mMainPicHeight = CameraDualCalibrationTest.this.mMainPicHeight;
                            CameraDualCalibrationTest.this.mCalibParaInput.mAuxPicWidth = CameraDualCalibrationTest.this.mSubPicWidth;
                            CameraDualCalibrationTest.this.mCalibParaInput.mAuxPicHeight = CameraDualCalibrationTest.this.mSubPicHeight;
                            CameraDualCalibrationTest.this.mCalibParaInput.mOisCodeNum = CameraDualCalibrationTest.this.mCalibParaInput.mOisCode.length;
                            CameraDualCalibrationTest.this.mCalibParaInput.mVcmCode = new int[]{CameraDualCalibrationTest.this.mMainCameraDacValue, CameraDualCalibrationTest.this.mSubCameraDacValue};
                            CameraDualCalibrationTest.this.mCalibParaInput.mVcmCodeNum = CameraDualCalibrationTest.this.mCalibParaInput.mVcmCode.length;
                            CameraDualCalibrationTest.this.mCalibReport.mRetRstCode = CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH;
                            i = CameraDualCalibrationJNI.DoDualCalibration(CameraDualCalibrationTest.this.mCalibParaInput, CameraDualCalibrationTest.this.mCalibReport);
                        } else {
                            // The older routine is given /sdcard/dual_calibration/ paths, where
                            // the old-path image listeners saved the RAW and BMP files. It also
                            // receives a fixed OIS array {1.0, 2.0} and the DAC pair.
                            CameraDualCalibrationJNI cameraDualCalibrationJNI2 = new CameraDualCalibrationJNI();
                            float[] fArr2 = {1.0f, 2.0f};
                            int[] iArr2 = {0, 0};
                            iArr2[0] = CameraDualCalibrationTest.this.mMainCameraDacValue;
                            iArr2[1] = CameraDualCalibrationTest.this.mSubCameraDacValue;
                            i = cameraDualCalibrationJNI2.DoCalibrationWithRetCode(CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + CameraDualCalibrationTest.CALIBRATION_CONFIGURE, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + CameraDualCalibrationTest.INPUT_PARAMS, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH, fArr2, fArr2.length, iArr2, iArr2.length, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH);
                        }
                        Logger.debug("CameraDualCalibrationTest", "handleMessage, dual calibration check start");
                        Context applicationContext = CameraDualCalibrationTest.this.getApplicationContext();
                        // Both physical sensors must pass checkSensorNameAndSerial, and the sub
                        // sensor is checked only if the main one passed. A failure forces i to -2
                        // even after a 0 from the calculation, so the screen then shows the fail
                        // text followed by -2.
                        boolean zCheckSensorNameAndSerial = CameraUtil.checkSensorNameAndSerial(Integer.parseInt(CameraDualCalibrationTest.this.mMainId), applicationContext) && CameraUtil.checkSensorNameAndSerial(Integer.parseInt(CameraDualCalibrationTest.this.mSubId), applicationContext);
                        if (!zCheckSensorNameAndSerial) {
                            Logger.error("CameraDualCalibrationTest", "handleMessage, check sensor name or sn fail");
                            i = -2;
                        }
                        // Only a 0 code reaches the persist step. There stereoParams.bin is copied
                        // from sdcard to the persist folder, read back, and compared with
                        // getStereoParamsFileSize. A size match calls setTag and sets
                        // mbEepromWriting; a null read-back or any other size sets i to -1.
                        if (i == 0) {
                            Logger.debug("CameraDualCalibrationTest", "handleMessage, saved by EngineerHidlHelper");
                            // The first copy attempt goes through the HAL client singleton. When
                            // it returns false, the branch below reads the sdcard file itself and
                            // stores it with EngineerHalHelper.saveVendorFile under a path
                            // relative to the persist camera folder.
                            if (CameraUtil.writeFileToPersist(OplusHalClientJNI.getInstance(), CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + CameraDualCalibrationTest.STEREO_PARAMS_FILE, CameraDualCalibrationTest.PERSIST_DUAL_CALIBRATION_PATH + CameraDualCalibrationTest.STEREO_PARAMS_FILE)) {
                                byte[] bArrReadVendorFile = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin");
                                int stereoParamsFileSize = CameraUtil.getStereoParamsFileSize();
                                if (bArrReadVendorFile == null) {
                                    Toast.makeText(CameraDualCalibrationTest.this.mActivity, "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin is null", Toast.LENGTH_SHORT).show();
                                    Logger.error("CameraDualCalibrationTest", "handleMessage, writeFileToPersistpersist bin is null");
                                    i = -1;
                                } else if (bArrReadVendorFile == null || stereoParamsFileSize == bArrReadVendorFile.length) {
                                    Logger.debug("CameraDualCalibrationTest", "handleMessage, saveDataToVendorFile success");
                                    // Success here is not the final verdict. setTag requests the
                                    // EEPROM write, and mPreviewCallback decides pass or fail
                                    // later.
                                    CameraDualCalibrationTest.this.setTag();
                                    CameraDualCalibrationTest.this.mbEepromWriting = true;
                                } else {
                                    Toast.makeText(CameraDualCalibrationTest.this.mActivity, "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin size error", Toast.LENGTH_SHORT).show();
                                    Logger.error("CameraDualCalibrationTest", "handleMessage, writeFileToPersistpersist bin size error, currentBin size: " + bArrReadVendorFile.length + ", stereoParamsFileSize: " + stereoParamsFileSize);
                                    i = -1;
                                }
                            } else {
                                // Fallback copy: a missing sdcard file sets i to -1 without
                                // touching persist storage.
                                byte[] bArrReadFileToBytes = CameraUtil.readFileToBytes(CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + CameraDualCalibrationTest.STEREO_PARAMS_FILE);
                                if (bArrReadFileToBytes != null) {
                                    EngineerHalHelper.saveVendorFile("dual_calibration/stereoParams.bin", bArrReadFileToBytes);
                                    byte[] bArrReadVendorFile2 = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin");
                                    int stereoParamsFileSize2 = CameraUtil.getStereoParamsFileSize();
                                    if (bArrReadVendorFile2 == null) {
                                        Toast.makeText(CameraDualCalibrationTest.this.mActivity, "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin is null", Toast.LENGTH_SHORT).show();
                                        Logger.error("CameraDualCalibrationTest", "handleMessage, saveDataToVendorFile bin is null");
                                        i = -1;
                                    } else if (bArrReadVendorFile2 == null || stereoParamsFileSize2 == bArrReadVendorFile2.length) {
                                        Logger.debug("CameraDualCalibrationTest", "handleMessage, saveDataToVendorFile success");
                                        CameraDualCalibrationTest.this.setTag();
                                        CameraDualCalibrationTest.this.mbEepromWriting = true;
                                    } else {
                                        Toast.makeText(CameraDualCalibrationTest.this.mActivity, "/mnt/vendor/persist/camera/dual_calibration/stereoParams.bin size error", Toast.LENGTH_SHORT).show();
                                        Logger.error("CameraDualCalibrationTest", "handleMessage, saveDataToVendorFile bin size error, currentBin size: " + bArrReadVendorFile2.length + ", stereoParamsFileSize: " + stereoParamsFileSize2);
                                        i = -1;
                                    }
                                } else {
                                    Logger.error("CameraDualCalibrationTest", "handleMessage, error, img is null");
                                    i = -1;
                                }
                            }
                        } else {
                            Logger.debug("CameraDualCalibrationTest", "handleMessage, calculate failed");
                        }
                        // EngineerCameraTest learns the outcome of the calculation and the copy
                        // here, before the EEPROM write has finished.
                        EngineerCameraTest.notifyTestState(i == 0);
                        final int i3 = i;
                        CameraDualCalibrationTest.this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int i4 = i3;
                                // Only failures update the screen: sTestPass becomes 0, the fail
                                // marker is written, and the code is shown. A 0 code waits for the
                                // EEPROM status in mPreviewCallback. Engineer mode is relaunched
                                // only when the display.wifi config flag is set.
                                if (i4 != 0) {
                                    CameraDualCalibrationTest.sTestPass = 0;
                                    CameraDualCalibrationTest.this.createResultFile(false);
                                    CameraDualCalibrationTest.this.mResultView.setText(CameraDualCalibrationTest.this.getResources().getString(R.string.fail) + " " + i4);
                                    if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.calibrate.display.wifi")) {
                                        CameraUtil.launchEngineerMode(CameraDualCalibrationTest.this.mActivity);
                                    }
                                }
                            }
                        });
                        return;
                    }
                    if (i2 != MSG_INIT_STATE) {
                        return;
                    }
                    // Setup after preview starts. The capture and calculation listeners are
                    // attached here, the raw2bmp format is chosen, working folders are created and
                    // default configs are copied. The three capture listeners differ only in their
                    // button and angle code.
                    CameraDualCalibrationTest.this.mCaptureL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.debug("CameraDualCalibrationTest", "handleMessage, captureL onClick ");
                            if (!CameraDualCalibrationTest.this.checkCameraDeviceState()) {
                                Logger.debug("CameraDualCalibrationTest", "handleMessage, captureL state is error, so return");
                                return;
                            }
                            // Disabling the button blocks a second capture at this angle. The
                            // sCaptureDone reset and the angle are set before any picture is
                            // requested, so both image listeners see the new angle.
                            CameraDualCalibrationTest.this.mCaptureL.setEnabled(false);
                            CameraDualCalibrationTest.sCaptureDone = -1;
                            CameraDualCalibrationTest.this.mCaptureAngle = TAKE_PICTURE_NEGATIVE;
                            // On the first click nothing is captured here; the state change hands
                            // this picture to mPreviewCallback. Every later click, at any angle,
                            // calls takePicture directly.
                            if (CameraDualCalibrationTest.this.mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                                CameraDualCalibrationTest.this.mInitializedDacState = DAC_STATUS_ASSIGNING;
                            } else {
                                CameraDualCalibrationTest.this.mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                            }
                        }
                    });
                    // Middle capture with angle code TAKE_PICTURE_ZERO; otherwise it follows the
                    // same flow as the left button.
                    CameraDualCalibrationTest.this.mCaptureM.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.debug("CameraDualCalibrationTest", "handleMessage, captureM onClick ");
                            if (!CameraDualCalibrationTest.this.checkCameraDeviceState()) {
                                Logger.debug("CameraDualCalibrationTest", "handleMessage, captureM state is error, so return");
                                return;
                            }
                            CameraDualCalibrationTest.this.mCaptureM.setEnabled(false);
                            CameraDualCalibrationTest.sCaptureDone = -1;
                            CameraDualCalibrationTest.this.mCaptureAngle = TAKE_PICTURE_ZERO;
                            if (CameraDualCalibrationTest.this.mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                                CameraDualCalibrationTest.this.mInitializedDacState = DAC_STATUS_ASSIGNING;
                            } else {
                                CameraDualCalibrationTest.this.mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                            }
                        }
                    });
                    // Right capture with angle code TAKE_PICTURE_POSITIVE; otherwise it follows
                    // the same flow as the left button.
                    CameraDualCalibrationTest.this.mCaptureR.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.debug("CameraDualCalibrationTest", "handleMessage, captureR onClick ");
                            if (!CameraDualCalibrationTest.this.checkCameraDeviceState()) {
                                Logger.debug("CameraDualCalibrationTest", "handleMessage, captureR state is error, so return");
                                return;
                            }
                            CameraDualCalibrationTest.this.mCaptureR.setEnabled(false);
                            CameraDualCalibrationTest.sCaptureDone = -1;
                            CameraDualCalibrationTest.this.mCaptureAngle = TAKE_PICTURE_POSITIVE;
                            if (CameraDualCalibrationTest.this.mInitializedDacState == DAC_STATUS_UNASSIGNED) {
                                CameraDualCalibrationTest.this.mInitializedDacState = DAC_STATUS_ASSIGNING;
                            } else {
                                CameraDualCalibrationTest.this.mCameraManager.takePicture(CameraUtil.getNewJpegPath());
                            }
                        }
                    });
                    CameraDualCalibrationTest.this.mCalculation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.debug("CameraDualCalibrationTest", "handleMessage, calculation onClick ");
                            // Calculation starts only when every expected image has been
                            // processed. Otherwise the click is logged and ignored, and the button
                            // stays enabled.
                            if (CameraDualCalibrationTest.this.mCaptureCount.get() != 0) {
                                Logger.debug("CameraDualCalibrationTest", "handleMessage, capture not completed, so return");
                            } else {
                                CameraDualCalibrationTest.this.mCalculation.setEnabled(false);
                                CameraDualCalibrationTest.this.mResultView.setText(CameraDualCalibrationTest.this.getResources().getString(R.string.camera_calibration_result));
                                CameraDualCalibrationTest.sTestPass = -1;
                                // Removing any pending MSG_CALCULATION before sending keeps at
                                // most one calculation queued.
                                CameraDualCalibrationTest.this.mCalculateHandler.removeMessages(MSG_CALCULATION);
                                CameraDualCalibrationTest.this.mCalculateHandler.sendEmptyMessage(MSG_CALCULATION);
                            }
                        }
                    });
                    if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.platform.use.raw12")) {
                        CameraDualCalibrationTest.this.mImageProcessingOutFormat = 12;
                    }
                    CameraDualCalibrationTest.this.mImageProcessingUtilJNI = new ImageProcessingUtilJNI();
                    // Folders for persist, sdcard and /data/engineercamera output are created when
                    // missing. Only the last is wrapped in a try, and a failure there is only
                    // logged.
                    File file = new File("/mnt/vendor/persist/camera/dual_calibration/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File file2 = new File(CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH);
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    try {
                        File file3 = new File(CameraDualCalibrationTest.ENGINEER_CAMERA_DUAL_CALIBRATION_PATH);
                        if (!file3.exists()) {
                            file3.mkdirs();
                        }
                    } catch (Exception e) {
                        Logger.error("CameraDualCalibrationTest", "handleMessage, create after sale parameter path failed");
                    }
                    // The default calibrationCfg.xml and inputparam.xml are copied from assets
                    // only when absent, so edited copies on sdcard are kept.
                    if (!new File("/sdcard/dual_calibration/calibrationCfg.xml").exists()) {
                        CameraUtil.copyAssetToFile(CameraDualCalibrationTest.this.mActivity, CameraDualCalibrationTest.ASSETS_DUAL_CALIBRATION_PARAM_FOLDER, CameraDualCalibrationTest.CALIBRATION_CONFIGURE, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH);
                    }
                    if (!new File("/sdcard/dual_calibration/inputparam.xml").exists()) {
                        CameraUtil.copyAssetToFile(CameraDualCalibrationTest.this.mActivity, CameraDualCalibrationTest.ASSETS_DUAL_CALIBRATION_PARAM_FOLDER, CameraDualCalibrationTest.INPUT_PARAMS, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH);
                    }
                    // A fail marker is written at setup. Until a run passes,
                    // /sdcard/dual_calibration therefore holds eepromfail.txt and no pass file.
                    CameraDualCalibrationTest.this.createResultFile(false);
                    EngineerCameraTest.parseTestIntent(CameraDualCalibrationTest.this.getIntent());
                }
            };
        }
        // The checkbox feeds mbSaveRawSupport, which decides whether new-algorithm images are also
        // written as BMP files.
        this.mPictureSaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                CameraDualCalibrationTest.this.mbSaveRawSupport = z;
            }
        });
    }

    /**
     * Picks the dual camera and its physical ids and sizes one RAW_SENSOR ImageReader per physical
     * camera from CameraConfig. Both readers are then registered as slot readers. The main
     * reader's listener runs on the RGB thread and the sub reader's on the tele thread; onCreate
     * starts those threads before onResume calls this method.
     */
    private void initImageReader() {
        this.mCameraId = CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support") ? Camera2Characteristics.findCameraIdByType(12) : Camera2Characteristics.getDualRearCameraId();
        String[] physicalCameraIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(this.mCameraId));
        this.mMainId = Camera2Characteristics.getMainPhysicalId(physicalCameraIds);
        this.mSubId = Camera2Characteristics.getSubPhysicalId(physicalCameraIds);
        Size size = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        this.mMainPicWidth = size.getWidth();
        this.mMainPicHeight = size.getHeight();
        Size size2 = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        this.mSubPicWidth = size2.getWidth();
        this.mSubPicHeight = size2.getHeight();
        // Each reader holds up to 3 images, and each acquired image is closed after processing.
        ImageReader imageReaderNewInstance = ImageReader.newInstance(this.mMainPicWidth, this.mMainPicHeight, ImageFormat.RAW_SENSOR, 3);
        imageReaderNewInstance.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Logger.debug("CameraDualCalibrationTest", "onImageAvailable, rgb image avaible listener");
                Image imageAcquireNextImage = imageReader.acquireNextImage();
                // A null image returns before onCaptureDone, so it does not count toward
                // mCaptureCount.
                if (imageAcquireNextImage == null) {
                    Logger.info("CameraDualCalibrationTest", "onImageAvailable, rgbYuv image is null, so return");
                    return;
                }
                ByteBuffer buffer = imageAcquireNextImage.getPlanes()[0].getBuffer();
                byte[] bArr = new byte[buffer.remaining()];
                buffer.get(bArr, 0, bArr.length);
                String str = "";
                String str2 = "";
                // mCaptureAngle is read when the image arrives; an unknown code leaves both file
                // names empty.
                int i = CameraDualCalibrationTest.this.mCaptureAngle;
                if (i == TAKE_PICTURE_NEGATIVE) {
                    str = "RGB_-20.raw";
                    str2 = "RGB_-20.bmp";
                } else if (i == TAKE_PICTURE_ZERO) {
                    str = "RGB_0.raw";
                    str2 = "RGB_0.bmp";
                } else if (i == TAKE_PICTURE_POSITIVE) {
                    str = "RGB_20.raw";
                    str2 = "RGB_20.bmp";
                }
                // Under androidTest the raw frame is only reported and dumped as test_ plus its
                // name. No conversion runs and mCalibParaInput is not filled.
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH, str, CameraDualCalibrationTest.this.mMainPicWidth, CameraDualCalibrationTest.this.mMainPicHeight, str2);
                    CameraUtil.dumpPreview(bArr, "/sdcard/dual_calibration/test_" + str);
                } else {
                    int mainCameraId;
                    // A non-numeric main id falls back to 0 for the color filter lookup.
                    try {
                        mainCameraId = Integer.parseInt(CameraDualCalibrationTest.this.mMainId);
                    } catch (NumberFormatException e) {
                        Logger.error("CameraDualCalibrationTest", "initImageReader, Exception：" + e.getMessage());
                        mainCameraId = 0;
                    }
                    int iColorFilterArrangement = Camera2Characteristics.getColorFilterArrangement(mainCameraId, 0);
                    if (CameraDualCalibrationTest.this.mbNewCalibAlgo) {
                        // With the new algorithm, the BMP path is null unless saving is on. The
                        // value raw2bmp returns is stored in the mCalibParaInput field for this
                        // angle; for example, TAKE_PICTURE_ZERO fills mMainPic0.
                        String str3 = CameraDualCalibrationTest.this.mbSaveRawSupport ? CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + str2 : null;
                        int i2 = CameraDualCalibrationTest.this.mCaptureAngle;
                        if (i2 == TAKE_PICTURE_NEGATIVE) {
                            CameraDualCalibrationTest.this.mCalibParaInput.mMainPicNegative20 = ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mMainPicWidth, CameraDualCalibrationTest.this.mMainPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, str3, CameraDualCalibrationTest.this.errMsg);
                        } else if (i2 == TAKE_PICTURE_ZERO) {
                            CameraDualCalibrationTest.this.mCalibParaInput.mMainPic0 = ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mMainPicWidth, CameraDualCalibrationTest.this.mMainPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, str3, CameraDualCalibrationTest.this.errMsg);
                        } else if (i2 == TAKE_PICTURE_POSITIVE) {
                            CameraDualCalibrationTest.this.mCalibParaInput.mMainPicPositive20 = ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mMainPicWidth, CameraDualCalibrationTest.this.mMainPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, str3, CameraDualCalibrationTest.this.errMsg);
                        }
                    } else {
                        // The older algorithm always writes both the raw frame and the converted
                        // BMP to sdcard.
                        CameraUtil.dumpPreview(bArr, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + str);
                        ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mMainPicWidth, CameraDualCalibrationTest.this.mMainPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + str2, CameraDualCalibrationTest.this.errMsg);
                    }
                    Logger.debug("CameraDualCalibrationTest", "initImageReader, cameraId: " + mainCameraId + ", RGB bayerPattern: " + iColorFilterArrangement);
                }
                imageAcquireNextImage.close();
                // Resetting the manager state lets checkCameraDeviceState pass for the next click.
                // onCaptureDone then decrements the shared counter.
                CameraDualCalibrationTest.this.mCameraManager.setState(1);
                CameraDualCalibrationTest.this.onCaptureDone();
                // Only the main listener sets sCaptureDone; the sub listener leaves it alone.
                CameraDualCalibrationTest.sCaptureDone = 1;
                Logger.info("CameraDualCalibrationTest", "onImageAvailable, rgb errMsg: " + CameraDualCalibrationTest.this.errMsg);
            }
        }, this.mRgbBackgroundHandler);
        // The sub reader mirrors the main one but uses the sub size, IR_ file names, the sub
        // physical id and the mAux fields of mCalibParaInput.
        ImageReader imageReaderNewInstance2 = ImageReader.newInstance(this.mSubPicWidth, this.mSubPicHeight, ImageFormat.RAW_SENSOR, 3);
        imageReaderNewInstance2.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Logger.debug("CameraDualCalibrationTest", "onImageAvailable, tele image avaible listener");
                Image imageAcquireNextImage = imageReader.acquireNextImage();
                if (imageAcquireNextImage == null) {
                    Logger.info("CameraDualCalibrationTest", "onImageAvailable, tele image is null, so return");
                    return;
                }
                ByteBuffer buffer = imageAcquireNextImage.getPlanes()[0].getBuffer();
                byte[] bArr = new byte[buffer.remaining()];
                buffer.get(bArr, 0, bArr.length);
                String str = "";
                String str2 = "";
                int i = CameraDualCalibrationTest.this.mCaptureAngle;
                if (i == TAKE_PICTURE_NEGATIVE) {
                    str = "IR_-20.raw";
                    str2 = "IR_-20.bmp";
                } else if (i == TAKE_PICTURE_ZERO) {
                    str = "IR_0.raw";
                    str2 = "IR_0.bmp";
                } else if (i == TAKE_PICTURE_POSITIVE) {
                    str = "IR_20.raw";
                    str2 = "IR_20.bmp";
                }
                if (EngineerCameraTest.androidTest) {
                    EngineerCameraTest.notifyEvent(CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH, str, CameraDualCalibrationTest.this.mSubPicWidth, CameraDualCalibrationTest.this.mSubPicHeight, str2);
                    CameraUtil.dumpPreview(bArr, "/sdcard/dual_calibration/test_" + str);
                } else {
                    int subCameraId;
                    try {
                        subCameraId = Integer.parseInt(CameraDualCalibrationTest.this.mSubId);
                    } catch (NumberFormatException e) {
                        Logger.error("CameraDualCalibrationTest", "initImageReader, Exception：" + e.getMessage());
                        subCameraId = 0;
                    }
                    int iColorFilterArrangement = Camera2Characteristics.getColorFilterArrangement(subCameraId, 0);
                    if (CameraDualCalibrationTest.this.mbNewCalibAlgo) {
                        String str3 = CameraDualCalibrationTest.this.mbSaveRawSupport ? CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + str2 : null;
                        int i2 = CameraDualCalibrationTest.this.mCaptureAngle;
                        if (i2 == TAKE_PICTURE_NEGATIVE) {
                            CameraDualCalibrationTest.this.mCalibParaInput.mAuxPicNegative20 = ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mSubPicWidth, CameraDualCalibrationTest.this.mSubPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, str3, CameraDualCalibrationTest.this.errMsg);
                        } else if (i2 == TAKE_PICTURE_ZERO) {
                            CameraDualCalibrationTest.this.mCalibParaInput.mAuxPic0 = ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mSubPicWidth, CameraDualCalibrationTest.this.mSubPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, str3, CameraDualCalibrationTest.this.errMsg);
                        } else if (i2 == TAKE_PICTURE_POSITIVE) {
                            CameraDualCalibrationTest.this.mCalibParaInput.mAuxPicPositive20 = ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mSubPicWidth, CameraDualCalibrationTest.this.mSubPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, str3, CameraDualCalibrationTest.this.errMsg);
                        }
                    } else {
                        CameraUtil.dumpPreview(bArr, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + str);
                        ImageProcessingUtilJNI.raw2bmp(bArr, CameraDualCalibrationTest.this.mSubPicWidth, CameraDualCalibrationTest.this.mSubPicHeight, iColorFilterArrangement, CameraDualCalibrationTest.this.mImageProcessingOutFormat, CameraDualCalibrationTest.SDCARD_DUAL_CALIBRATION_PATH + str2, CameraDualCalibrationTest.this.errMsg);
                    }
                    Logger.debug("CameraDualCalibrationTest", "initImageReader, cameraId: " + subCameraId + ", IR bayerPattern: " + iColorFilterArrangement);
                }
                imageAcquireNextImage.close();
                CameraDualCalibrationTest.this.mCameraManager.setState(1);
                CameraDualCalibrationTest.this.onCaptureDone();
                Logger.info("CameraDualCalibrationTest", "onImageAvailable, tele errMsg: " + CameraDualCalibrationTest.this.errMsg);
            }
        }, this.mTeleBackgroundHandler);
        // The two readers are bound to the main and sub physical ids, and the third slot is left
        // empty.
        this.mCameraManager.setSlotReaders(this.mMainId, imageReaderNewInstance, this.mSubId, imageReaderNewInstance2, null, null);
    }

    /**
     * Reads the feature flags, recreates the calibration input and report, and sets the expected
     * image count. It runs on every resume, so each session starts with fresh inputs and a full
     * count.
     */
    private void initState() {
        this.mbNewCalibAlgo = CameraConfig.getBoolean("com.oplus.engineercamera.configure.improved.dual.calibrate.algo.support");
        this.mbAutoCaptureWhenFocusedSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.calibrate.auto.capture.when.focused.support");
        this.mbTwoAnglesCaptureSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.calibrate.two.angles.capture.support");
        this.mbSaveRawSupport = CameraConfig.getBoolean("com.oplus.engineercamera.configure.calibrate.save.raw.support");
        Logger.debug("CameraDualCalibrationTest", "initState, mbNewCalibAlgo: " + this.mbNewCalibAlgo + ", mbAutoCaptureWhenFocusedSupport: " + this.mbAutoCaptureWhenFocusedSupport + ", mbTwoAnglesCaptureSupport: " + this.mbTwoAnglesCaptureSupport + ", mbSaveRawSupport: " + this.mbSaveRawSupport);
        this.mCalibParaInput = new CalibParaInput();
        this.mCalibReport = new CalibReport();
        // Each angle yields one image from each of the two cameras
        if (this.mbNewCalibAlgo) {
            if (this.mbTwoAnglesCaptureSupport) {
                // Example: two angles times two cameras gives 4 and hides the middle button; three
                // angles gives 6.
                this.mCaptureCount.set(4);
                this.mCaptureM.setVisibility(View.GONE);
            } else {
                this.mCaptureCount.set(6);
                this.mCaptureM.setVisibility(View.VISIBLE);
            }
            // The save checkbox is shown and preset only for the new algorithm; the old path
            // always saves its files.
            this.mPictureSaveCheckBox.setVisibility(View.VISIBLE);
            this.mPictureSaveCheckBox.setChecked(this.mbSaveRawSupport);
            return;
        }
        // The old algorithm always expects 6 images and leaves button and checkbox visibility as
        // the layout sets them.
        this.mCaptureCount.set(6);
    }

    /**
     * Called from both reader threads, so the decrement and the zero check are synchronized. In
     * new-algorithm auto mode, reaching 0 clicks the calculation button on the UI thread; for
     * example, the fourth image in two-angle mode starts the calculation.
     */
    final synchronized void onCaptureDone() {
        Logger.debug("CameraDualCalibrationTest", "onCaptureDone, mCaptureCount: " + this.mCaptureCount.get());
        this.mCaptureCount.decrementAndGet();
        if (this.mbNewCalibAlgo && this.mbAutoCaptureWhenFocusedSupport && this.mCaptureCount.get() == 0) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CameraDualCalibrationTest.this.mCalculation.performClick();
                }
            });
        }
    }

    /**
     * Registers for the two save toggles, the three capture triggers, calculation and exit.
     * onPause unregisters, so these broadcasts act only while the activity is resumed.
     */
    private void registerMmiReceiver() {
        Logger.info("CameraDualCalibrationTest", "registerMmiReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oplus.engineercamera.action.SAVE_PICTURE_ON");
        intentFilter.addAction("com.oplus.engineercamera.action.SAVE_PICTURE_OFF");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_NEGATIVE_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_ZERO_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_POSITIVE_CAPTURE");
        intentFilter.addAction("com.oplus.engineercamera.action.DUAL_CALIBRATION_CALCULATION");
        intentFilter.addAction("com.oplus.engineercamera.action.EXIT");
        // A new receiver holding this activity is created on every resume.
        this.mMmiReceiver = new MMIReceiver(this);
        registerReceiver(this.mMmiReceiver, intentFilter);
    }

    /**
     * Writes /sdcard/dual_calibration/CameraParams.xml as a Params element holding one Param per
     * camera, named MainCameraDacValue and SubCameraDacValue, with the DAC number as text. The
     * stream is closed on both success and failure, and errors are logged rather than thrown.
     */
    final void saveAfDac() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(SDCARD_DUAL_CALIBRATION_PATH, "CameraParams.xml"));
            try {
                XmlSerializer xmlSerializerNewSerializer = Xml.newSerializer();
                xmlSerializerNewSerializer.setOutput(fileOutputStream, StandardCharsets.UTF_8.toString());
                xmlSerializerNewSerializer.startDocument(StandardCharsets.UTF_8.toString(), Boolean.TRUE);
                xmlSerializerNewSerializer.startTag(null, "Params");
                xmlSerializerNewSerializer.startTag(null, "Param");
                xmlSerializerNewSerializer.attribute(null, "name", "MainCameraDacValue");
                xmlSerializerNewSerializer.text(String.valueOf(this.mMainCameraDacValue));
                xmlSerializerNewSerializer.endTag(null, "Param");
                xmlSerializerNewSerializer.startTag(null, "Param");
                xmlSerializerNewSerializer.attribute(null, "name", "SubCameraDacValue");
                xmlSerializerNewSerializer.text(String.valueOf(this.mSubCameraDacValue));
                xmlSerializerNewSerializer.endTag(null, "Param");
                xmlSerializerNewSerializer.endTag(null, "Params");
                xmlSerializerNewSerializer.endDocument();
                fileOutputStream.close();
            } catch (Throwable th) {
                try {
                    fileOutputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (Exception e) {
            Logger.exception("CameraDualCalibrationTest", "saveAfDac exception", e);
        }
    }

    /**
     * Sets mKey to {1} on the saved preview builder and pushes it with updatePreview, which issues
     * the EEPROM write request that mPreviewCallback then polls. Without a builder or key it only
     * logs, yet the caller still sets mbEepromWriting afterwards.
     */
    final void setTag() {
        try {
            if (this.mCaptureRequestBuilder != null && this.mKey != null) {
                Logger.info("CameraDualCalibrationTest", "setTag");
                this.mCaptureRequestBuilder.set(this.mKey, new int[]{1});
                this.mCameraManager.updatePreview();
            } else {
                Logger.info("CameraDualCalibrationTest", "setTag null");
            }
        } catch (Exception e) {
            Logger.exception("CameraDualCalibrationTest", "setTag exception", e);
        }
    }

    /**
     * Builds the UI and the camera manager, with mPreviewCallback receiving preview results and
     * mOnCameraStateListener receiving lifecycle hooks. The calculation thread and both reader
     * threads are started here, so they exist before onResume.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Logger.debug("CameraDualCalibrationTest", "onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.rear_dual_calibration_test);
        this.mActivity = this;
        EngineerCameraTextureView engineerCameraTextureView = (EngineerCameraTextureView) findViewById(R.id.camera_preview);
        this.mTextureView = engineerCameraTextureView;
        engineerCameraTextureView.setPreviewType(2);
        this.mTextureView.setFoldingType(CameraUtil.getFoldingType());
        this.mCameraManager = new EngineerCameraManager(this, this.mTextureView, null, null, this.mPreviewCallback);
        this.mCameraManager.setCameraEventListener(this.mOnCameraStateListener);
        this.mCameraManager.setOperationMode(36865);
        this.mCaptureL = (Button) findViewById(R.id.tof_calibrate_left_capture);
        this.mCaptureM = (Button) findViewById(R.id.tof_calibrate_middle_capture);
        this.mCaptureR = (Button) findViewById(R.id.tof_calibrate_right_capture);
        this.mCalculation = (Button) findViewById(R.id.tof_calibrate_calculation);
        this.mPictureSaveCheckBox = (CheckBox) findViewById(R.id.picture_save);
        this.mResultView = (TextView) findViewById(R.id.tri_camera_calibration_result);
        // initCaculateHandlerThread attaches a listener to mPictureSaveCheckBox, so it must run
        // after the findViewById calls.
        initCaculateHandlerThread();
        startBackgroundThread();
    }

    /**
     * The threads are stopped before the manager is released. The manager is then set to null, so
     * checkCameraDeviceState returns false from then on.
     */
    @Override
    protected void onDestroy() {
        Logger.debug("CameraDualCalibrationTest", "onDestroy");
        this.mMainHandler.removeCallbacksAndMessages(null);
        stopBackgroundThread();
        EngineerCameraManager engineerCameraManager = this.mCameraManager;
        if (engineerCameraManager != null) {
            engineerCameraManager.release();
            this.mCameraManager = null;
        }
        super.onDestroy();
    }

    /**
     * The receiver is dropped before the camera is paused, so broadcast-driven clicks stop first.
     */
    @Override
    protected void onPause() {
        Logger.debug("CameraDualCalibrationTest", "onPause");
        super.onPause();
        unregisterMmiRegister();
        EngineerCameraManager engineerCameraManager = this.mCameraManager;
        if (engineerCameraManager != null) {
            engineerCameraManager.pause();
        }
    }

    /**
     * initImageReader runs before setCameraId because it computes mCameraId, and it is skipped
     * when the manager is null. initState and the receiver registration always run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("CameraDualCalibrationTest", "onResume");
        if (this.mCameraManager != null) {
            initImageReader();
            this.mCameraManager.setCameraId(Integer.toString(this.mCameraId));
            this.mCameraManager.resume();
        }
        initState();
        registerMmiReceiver();
    }

    /**
     * Each reader gets its own HandlerThread, so main and sub images are processed on separate
     * threads. onCreate calls this once.
     */
    public void startBackgroundThread() {
        Logger.debug("CameraDualCalibrationTest", "startDualBackgroundThread");
        HandlerThread handlerThread = new HandlerThread("CameraRgbBackground");
        this.mRgbBackgroundThread = handlerThread;
        handlerThread.start();
        this.mRgbBackgroundHandler = new Handler(this.mRgbBackgroundThread.getLooper());
        HandlerThread handlerThread2 = new HandlerThread("CameraTeleBackground");
        this.mTeleBackgroundThread = handlerThread2;
        handlerThread2.start();
        this.mTeleBackgroundHandler = new Handler(this.mTeleBackgroundThread.getLooper());
    }

    /**
     * Quits all three threads with quitSafely and sets their handlers to null. A later call to
     * initCaculateHandlerThread would then build a new calculation thread.
     */
    public void stopBackgroundThread() {
        if (this.mRgbBackgroundThread != null) {
            Logger.debug("CameraDualCalibrationTest", "stopRgbBackgroundThread");
            this.mRgbBackgroundThread.quitSafely();
            this.mRgbBackgroundThread = null;
            this.mRgbBackgroundHandler = null;
        }
        if (this.mTeleBackgroundThread != null) {
            Logger.debug("CameraDualCalibrationTest", "stopTeleBackgroundThread");
            this.mTeleBackgroundThread.quitSafely();
            this.mTeleBackgroundThread = null;
            this.mTeleBackgroundHandler = null;
        }
        if (this.mCalculateHandlerThread != null) {
            Logger.debug("CameraDualCalibrationTest", "stopCalculateHandlerThread");
            this.mCalculateHandlerThread.quitSafely();
            this.mCalculateHandlerThread = null;
            this.mCalculateHandler = null;
        }
    }

    /**
     * Does nothing when no receiver is held, and clears the field so that a second call has no
     * effect.
     */
    public void unregisterMmiRegister() {
        Logger.info("CameraDualCalibrationTest", "unregisterMmiRegister");
        MMIReceiver mmiReceiver = this.mMmiReceiver;
        if (mmiReceiver != null) {
            unregisterReceiver(mmiReceiver);
            this.mMmiReceiver = null;
        }
    }

    /**
     * Maps the registered broadcasts onto the controls an operator uses. The save toggles set both
     * the checkbox and mbSaveRawSupport. The capture and calculation actions call performClick, so
     * they pass through the same state and count checks as a tap.
     */
    static class MMIReceiver extends BroadcastReceiver {
        final CameraDualCalibrationTest test;

        MMIReceiver(CameraDualCalibrationTest test) {
            this.test = test;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("CameraDualCalibrationTest", "onReceive, action: " + action);
            if (TextUtils.equals(action, "com.oplus.engineercamera.action.SAVE_PICTURE_ON")) {
                // Changing the checkbox state also fires its change listener, which writes the
                // same value to mbSaveRawSupport.
                test.mPictureSaveCheckBox.setChecked(true);
                test.mbSaveRawSupport = true;
                return;
            }
            if (TextUtils.equals(action, "com.oplus.engineercamera.action.SAVE_PICTURE_OFF")) {
                test.mPictureSaveCheckBox.setChecked(false);
                test.mbSaveRawSupport = false;
                return;
            }
            if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_NEGATIVE_CAPTURE")) {
                test.mCaptureL.performClick();
                return;
            }
            if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_ZERO_CAPTURE")) {
                test.mCaptureM.performClick();
            } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_POSITIVE_CAPTURE")) {
                test.mCaptureR.performClick();
            } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.DUAL_CALIBRATION_CALCULATION")) {
                test.mCalculation.performClick();
            } else {
                // The exit action is registered but needs no handling here
                TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT");
            }
        }
    }
}
