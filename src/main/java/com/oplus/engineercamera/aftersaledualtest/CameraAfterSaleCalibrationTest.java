/*
 * Runs an after-sale dual rear camera calibration screen: it stages calibration config files,
 * opens a dual camera with raw image readers for its main and sub physical cameras, and lets the
 * user or broadcast actions start capture and calculation. onCreate seeds the config and input
 * parameter XML files, deletes any old DAC and AF distance files, builds the camera manager and
 * buttons, and starts a background calculation thread. onResume then picks the logical camera id,
 * attaches the readers and resumes the camera. Helper classes in the package call back into the
 * package-visible fields and methods here, such as handlePreviewDone, loadDacIfExists and
 * updateCaptureButtonEnable. In diagnostic mode the screen finishes with a result code and
 * optional failure text.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.config.ConfigDataBase;
import app.log.Logger;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class CameraAfterSaleCalibrationTest extends Activity {
    private static final String TAG = "CameraAfterSaleCalibrationTest";
    // Define path of read/write operation related with afterSaleCalibration.
    private static final String CALIBRATION_CFG_PATH = "/data/engineercamera/aftersale_calibration/calibrationCfg.xml";
    /**
     * Source copy of the calibration config in the shared config directory; onCreate copies it to
     * CALIBRATION_CFG_PATH only when that target is absent, and falls back to a bundled asset when
     * this source is missing too.
     */
    private static final String sCalibrationCfgPath =
            ConfigDataBase.configDir + "calibrationCfg.xml";
    private static final String INPUT_PARAM_PATH = "/data/engineercamera/aftersale_calibration/inputparam.xml";
    public static int sCurrentCameraIndex = -1;
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Same role as sCalibrationCfgPath, but for the input parameter file copied to
     * INPUT_PARAM_PATH.
     */
    private static final String sInputParamPath =
            ConfigDataBase.configDir + "inputparam.xml";
    EngineerCameraManager mCameraController = null;
    private TextureView mPreviewView = null;
    int mMainWidth = 0;
    int mMainHeight = 0;
    int mSubWidth = 0;
    int mSubHeight = 0;
    private Button mCaptureButton = null;
    Button mCalculateButton = null;
    TextView mResultText = null;
    /**
     * Filled from DAC_code.bin by readAndUpdateDac and sent as a two-element int array {main, sub}
     * through the DAC request key.
     */
    int mMainCameraDacValue = 0;
    int mSubCameraDacValue = 0;
    private MmiReceiver mActionReceiver = null;
    Handler mCalculationHandler = null;
    private HandlerThread mCalculationThread = null;
    String mErrorMsg = "";
    int mCameraId = 0;
    // Add rectangle to get cropping region.
    CalibrationRectView mChartRectView = null;
    boolean mCaptureInProgress = false;
    boolean mCalculateInProgress = false;
    // Builder to request.
    CaptureRequest.Builder mRequestBuilder = null;
    int mCaptureCount = 0;
    boolean mModelTestMode = false;
    boolean mDiagnosticModelTest = false;
    /**
     * Cleared on every resume together with mDacWritten, because the camera is reopened then.
     */
    boolean mDacValueUpdatedInHal = false;
    private CaptureCallback mPreviewStateListener = new CalibrationCameraCallbacks(this);
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CalibrationCaptureCallback(this);
    boolean mDacWritten = false;
    /**
     * The capture button is enabled only while both flags are true; onResume clears this one, so
     * capture starts disabled after each resume.
     */
    boolean mInitCaptureEnabled = true;
    boolean mCalibrateCaptureEnabled = true;
    boolean mUseGoldenBin = false;
    List mCachedList = null;
    CaptureRequest.Key mDacValueKey = null;
    List mResultList = null;
    CaptureResult.Key mResultKey = null;
    /**
     * Each entry pairs a persist partition path with a data-directory copy, some also with an
     * sdcard copy, followed by a size value; the DAC entry uses 8, matching the 8 bytes
     * readAndUpdateDac reads, and the stereo params size comes from CameraUtil.
     */
    static final BackupFileInfo[] sCalibrationFileSpecs = {
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin",
                    "/data/engineercamera/rear_camera_SN.bin", "/sdcard/rear_camera_SN.bin",
                    17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin",
                    "/data/engineercamera/rear_second_camera_SN.bin",
                    "/sdcard/rear_second_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/DAC_code.bin",
                    "/data/engineercamera/DAC_code.bin", 8),
            new BackupFileInfo("/mnt/vendor/persist/camera/stereoParams_aftersale.bin",
                    "/data/engineercamera/stereoParams.bin", CameraUtil.getAfterSaleStereoParamsLength())};

    /**
     * Creates the thread and its handler lazily; the null checks make repeated calls reuse them.
     * onDestroy nulls both after quitSafely, so a later call would build new ones.
     */
    private void startCalculationThread() {
        if (mCalculationThread == null) {
            mCalculationThread = new HandlerThread("aftersale calibration calculate thread");
            mCalculationThread.start();
        }
        if (mCalculationHandler == null) {
            mCalculationHandler = new CalibrationHandler(this, mCalculationThread.getLooper());
        }
    }

    /**
     * Called on the camera thread once the preview runs: the chart frame is placed on the UI
     * thread, where the preview is laid out.
     */
    final void handlePreviewDone() {
        runOnUiThread(this::initChartViewPosition);
    }

    /**
     * Places the chart frame over the preview. When the native config gives a ratio in (0, 1], a
     * square of side previewWidth * ratio is centred in the preview; for example, width 1080 and
     * ratio 0.5 give side 540 and left edge (1080 - 540) / 2 = 270 plus the view's x. Any other
     * ratio, including 0 from a missing value, uses a configured rectangle shifted down by the
     * preview's y.
     */
    final void initChartViewPosition() {
        float chartSizeRatio = CameraAfterSaleDualCalibrationJNI.getChartRatio(
                "/data/engineercamera/aftersale_calibration/calibrationCfg.xml");
        if (chartSizeRatio <= 0 || chartSizeRatio > 1) {
            Rect chartRect = CameraConfig.getRect("com.oplus.engineercamera.configure.aftersale.chart.size.array");
            chartRect.offset(0, (int) mPreviewView.getY());
            mChartRectView.setRect(chartRect.left, chartRect.top, chartRect.right,
                    chartRect.bottom, true);
            Logger.info(TAG, "initChartViewPosition, chartSizeRatioInPicture: " + chartSizeRatio + ", chartRect: " + chartRect.toString());
        } else {
            int previewWidth = mPreviewView.getMeasuredWidth();
            int previewHeight = mPreviewView.getMeasuredHeight();
            float chartSize = previewWidth * chartSizeRatio;
            float rectLeft = (previewWidth - chartSize) / 2.0f + mPreviewView.getX();
            float rectRight = rectLeft + chartSize;
            // The top edge uses the side length taken from the width, so the frame stays square
            // whatever the preview's aspect ratio.
            float rectTop = (previewHeight - chartSize) / 2.0f + mPreviewView.getY();
            float rectBottom = rectTop + chartSize;
            mChartRectView.setRect(rectLeft, rectTop, rectRight, rectBottom, true);

            Logger.info(TAG, "initChartViewPosition, chartSizeRatioInPicture: " + chartSizeRatio + ", rectSize: " + chartSize + ", rectLeft: " + rectLeft + ", rectRight: " + rectRight + ", rectTop: " + rectTop + ", rectBottom: " + rectBottom + ", previewWidth: " + previewWidth);
        }
    }

    /**
     * Builds RAW_SENSOR readers holding up to 3 images each, sized from the values onCreate reads,
     * so this must run after onCreate. A null handler makes the listeners run on the calling
     * thread's looper.
     */
    private void initImageReaders() {
        ImageReader mainImageReader = ImageReader.newInstance(mMainWidth, mMainHeight,
                ImageFormat.RAW_SENSOR, 3);
        ImageReader subImageReader = ImageReader.newInstance(mSubWidth, mSubHeight,
                ImageFormat.RAW_SENSOR, 3);
        mainImageReader.setOnImageAvailableListener(new RgbImageListener(this), null);
        subImageReader.setOnImageAvailableListener(new IrImageListener(this), null);
        // The logical camera id comes from a type lookup or from the dual rear id, depending on
        // config; onResume hands it to the manager right after this returns.
        if (CameraConfig.getBoolean(
                "com.oplus.engineercamera.configure.dual.physicalid.support")) {
            mCameraId = Camera2Characteristics.findCameraIdByType(12);
        } else {
            mCameraId = Camera2Characteristics.getDualRearCameraId();
        }
        String[] multiCameraIds = Camera2Characteristics.getPhysicalCameraIds(
                Integer.toString(mCameraId));
        String mainId = Camera2Characteristics.getMainPhysicalId(multiCameraIds);
        String subId = Camera2Characteristics.getSubPhysicalId(multiCameraIds);
        // The main reader is bound to the main physical id and the sub reader to the sub id; the
        // last two arguments are passed as null.
        mCameraController.setSlotReaders(mainId, mainImageReader, subId, subImageReader,
                null, null);
        Logger.info(TAG, "initImageReader, mainId: " + mainId + ", subId: " + subId);
    }

    private void initPreviewView() {
        mPreviewView = new EngineerCameraTextureView(this);
        final FrameLayout previewLayout = findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) mPreviewView).setPreviewType(2);
        ((EngineerCameraTextureView) mPreviewView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(mPreviewView);
    }

    /**
     * Returns true only when the path exists and logs an error otherwise; it does not check
     * whether the path is a file or a directory.
     */
    private boolean isFileExist(String dacFilePath) {
        boolean isFileExist = false;
        File fileExist = new File(dacFilePath);
        if (!fileExist.exists()) {
            Logger.error(TAG, "isFileExist, the file is not exist. path: " + dacFilePath);
        } else {
            isFileExist = true;
        }
        return isFileExist;
    }

    /**
     * Returns false when DAC_code.bin exists, after reading and applying it, and true when the
     * file is missing.
     */
    final boolean loadDacIfExists(boolean updatePreview) {
        if (isFileExist("/data/engineercamera/DAC_code.bin")) {
            readAndUpdateDac(updatePreview);
            return false;
        }
        return true;
    }

    // The DAC file holds the main and sub camera DAC values in 8 bytes.
    private void readAndUpdateDac(boolean updatePreview) {
        File dacFile = new File("/data/engineercamera/DAC_code.bin");
        FileInputStream bufferedInput = null;
        try {
            bufferedInput = new FileInputStream(dacFile);
            byte[] readContent = new byte[8];
            // Values are applied only when one read fills all 8 bytes; a shorter file leaves the
            // earlier DAC values and mDacWritten unchanged.
            if (bufferedInput.read(readContent) == readContent.length) {
                mMainCameraDacValue = CameraUtil.bytesToShort(readContent);
                mSubCameraDacValue = CameraUtil.bytesToInt(readContent);
                Logger.info(TAG, "readAndUpdateDac, mMainCameraDacValue: " + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
                // The key is looked up among the keys of a request built from the current builder,
                // so mRequestBuilder must already be set when this runs.
                mDacValueKey = EngineerCameraMetaData.findAnyCaptureRequest(mRequestBuilder.build().getKeys(),
                        "com.oplus.af.set.dac.value");
                if (mDacValueKey != null) {
                    try {
                        mRequestBuilder.set(mDacValueKey,
                                new int[]{mMainCameraDacValue, mSubCameraDacValue});
                        // The builder always gets the new values, but the manager's preview is
                        // refreshed only when the caller asks for it.
                        if (updatePreview) {
                            mCameraController.updatePreview();
                        }
                        Logger.info(TAG, "readAndUpdateDac, update DAC mMainCameraDacValue: " + mMainCameraDacValue + ", mSubCameraDacValue: " + mSubCameraDacValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set whenever 8 bytes were read, even if the key was not found or setting it
                // threw.
                mDacWritten = true;
            }
        } catch (FileNotFoundException e) {
            Logger.errorWithException(TAG, "readAndUpdateDac, fail ", e);
        } catch (IOException e) {
            Logger.errorWithException(TAG, "readAndUpdateDac, fail ", e);
        } finally {
            if (bufferedInput != null) {
                try {
                    bufferedInput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listens for three actions; onPause unregisters the receiver again, so broadcasts are handled
     * only while the screen is resumed.
     */
    private void registerMmiReceiver() {
        Logger.debug(TAG, "registerMmiReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_ZERO_CAPTURE");
        filter.addAction("com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_CALCULATION");
        filter.addAction("com.oplus.engineercamera.action.EXIT");
        mActionReceiver = new MmiReceiver(this);
        registerReceiver(mActionReceiver, filter);
    }

    /**
     * Acts only in diagnostic mode: 80001 is passed on bare, 80002 carries failMessage as the
     * PHENOMENON extra, and any other code becomes a bare 80002, after which the activity
     * finishes. Outside diagnostic mode nothing happens.
     */
    private void finishWithResult(int resultCode, String failMessage) {
        if (mDiagnosticModelTest) {
            switch (resultCode) {
                case 80001:
                    setResult(80001);
                    break;
                case 80002:
                    Intent intent = new Intent();
                    intent.putExtra("PHENOMENON", failMessage);
                    setResult(80002, intent);
                    break;
                default:
                    setResult(80002);
                    break;
            }
            finish();
        }
    }

    final void updateCaptureButtonEnable() {
        Logger.info(TAG, "updateCaptureButtonEnable, mbCaptureBtnEnableFlagInit: " + mInitCaptureEnabled + ", mbCaptureBtnEnableFlagCalibrate: " + mCalibrateCaptureEnabled);
        mCaptureButton.setEnabled(mInitCaptureEnabled && mCalibrateCaptureEnabled);
    }

    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "handleBroadcast, action: " + action);
        if (TextUtils.equals(action, "com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_ZERO_CAPTURE")) {
            // The capture action clicks only when the button is enabled, so a broadcast cannot get
            // past the two enable flags; the calculation action clicks with no such check.
            if (mCaptureButton.isEnabled()) {
                mCaptureButton.performClick();
            }
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.AFTERSALE_CAMERA_CALIBRATION_CALCULATION")) {
            mCalculateButton.performClick();
        } else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT")) {
            finish();
        }
    }

    public void unregisterMmiReceiver() {
        Logger.debug(TAG, "unregisterMmiRegister");
        // Nulling the field makes a second call, or a call before registration, do nothing.
        if (mActionReceiver != null) {
            unregisterReceiver(mActionReceiver);
            mActionReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In model test mode the result is set first; in diagnostic mode finishWithResult then
        // sets it again with the back-press text and finishes.
        if (mModelTestMode) {
            setResult(80002);
        }
        finishWithResult(80002,
                getResources().getString(R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_aftersale_calibration_test);
        // The target directories are created before any copy, so copyFile and copyAssetToFile have
        // somewhere to write.
        File calibrationFile = new File("/mnt/vendor/persist/camera/dual_calibration/");
        mUseGoldenBin = CameraConfig.getBoolean(
                "com.oplus.engineercamera.configure.aftersale.rear.dual.calibration.use.goldenbin");
        Intent intent = getIntent();
        mModelTestMode = intent.getBooleanExtra("EXTRA_MODEL_TEST", false);
        mDiagnosticModelTest = intent.getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        if (!calibrationFile.exists()) {
            calibrationFile.mkdirs();
        }
        File aftersaleFile = new File("/data/engineercamera/aftersale_calibration/");
        if (!aftersaleFile.exists()) {
            aftersaleFile.mkdirs();
        }
        File caliCfgFile = new File(CALIBRATION_CFG_PATH);
        // Existing files are kept; only a missing file is seeded, preferring the config directory
        // copy over the bundled asset.
        if (!caliCfgFile.exists()) {
            if (new File(sCalibrationCfgPath).exists()) {
                CameraUtil.copyFile(sCalibrationCfgPath, caliCfgFile.getAbsolutePath());
            } else {
                Logger.info(TAG, sCalibrationCfgPath + " not found! use default file");
                CameraUtil.copyAssetToFile(this, "aftersale_camera_calibration_param",
                        "calibrationCfg.xml", "/data/engineercamera/aftersale_calibration/");
            }
        }
        File inputParamFile = new File(INPUT_PARAM_PATH);
        if (!inputParamFile.exists()) {
            if (new File(sInputParamPath).exists()) {
                CameraUtil.copyFile(sInputParamPath, inputParamFile.getAbsolutePath());
            } else {
                Logger.info(TAG, sInputParamPath + " not found! use default file");
                CameraUtil.copyAssetToFile(this, "aftersale_camera_calibration_param",
                        "inputparam.xml", "/data/engineercamera/aftersale_calibration/");
            }
        }
        // Old DAC and AF distance files are deleted on each creation, so loadDacIfExists finds a
        // DAC file only after one is written during this session.
        if (isFileExist("/data/engineercamera/DAC_code.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/DAC_code.bin"));
        }
        if (isFileExist("/data/engineercamera/afDistance.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/afDistance.bin"));
        }
        initPreviewView();
        mResultText = findViewById(R.id.tri_camera_calibration_result);
        // The manager draws into the preview view and reports captures to mCaptureCallback; camera
        // events go to mPreviewStateListener.
        mCameraController = new EngineerCameraManager(this, mPreviewView, null,
                null, mCaptureCallback);
        mCameraController.setCameraEventListener(mPreviewStateListener);
        // The sizes are only stored here; initImageReaders uses them on each resume.
        Size mainSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mMainWidth = mainSize.getWidth();
        mMainHeight = mainSize.getHeight();
        Size subSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mSubWidth = subSize.getWidth();
        mSubHeight = subSize.getHeight();
        mChartRectView = findViewById(R.id.chart_frame);
        // The operation mode is set before the first resume opens the camera.
        mCameraController.setOperationMode(32805);
        mCaptureButton = findViewById(R.id.tof_calibrate_middle_capture);
        mCaptureButton.setOnClickListener(new StartPreviewClickListener(this));
        mCalculateButton = findViewById(R.id.tof_calibrate_calculation);
        mCalculateButton.setOnClickListener(new StartCalibrationClickListener(this));
        startCalculationThread();
        EngineerCameraTest.parseTestIntent(getIntent());
        // With a golden bin the capture button and chart frame are hidden and the result text is
        // set straight away, leaving only calculation.
        if (mUseGoldenBin) {
            mCaptureButton.setVisibility(View.GONE);
            mChartRectView.setVisibility(View.GONE);
            mResultText.setText(getResources().getString(R.string.camera_calibration_result));
        }
    }

    @Override
    protected void onDestroy() {
        if (mCalculationThread != null) {
            // quitSafely lets messages that are already due finish and drops later ones; the
            // handler is nulled with its thread so it is not reused.
            mCalculationThread.quitSafely();
            mCalculationThread = null;
            mCalculationHandler = null;
        }
        // A null token removes every pending callback and message posted to the main handler.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mCameraController != null) {
            mCameraController.release();
            mCameraController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMmiReceiver();
        if (mCameraController != null) {
            // The camera is paused after the receiver is removed, so no broadcast can trigger a
            // click while the camera is paused.
            mCameraController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        registerMmiReceiver();
        if (mCameraController != null) {
            // The DAC flags are reset and the readers rebuilt on each resume, and the camera id is
            // chosen before the manager resumes.
            mDacValueUpdatedInHal = false;
            mDacWritten = false;
            initImageReaders();
            mCameraController.setCameraId(Integer.toString(mCameraId));
            mCameraController.resume();
        }
        // Capture stays disabled until another part of the flow sets mInitCaptureEnabled again and
        // calls updateCaptureButtonEnable.
        mInitCaptureEnabled = false;
        updateCaptureButtonEnable();
    }
}
