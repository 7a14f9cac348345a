/*
 * Runs the after-sale stereo calibration screen for a main camera paired with either a wide camera
 * (type 8) or a tele camera (type 11). onCreate reads the capture sizes and intent flags and
 * starts a background handler thread. It then calls selectCameraType, which points the working
 * paths at the mw or mt directory and seeds that directory's calibrationCfg.xml and
 * inputparam.xml. onResume builds RAW_SENSOR image readers for the two physical cameras and
 * resumes the camera. The image listeners dump frames and set the captured flags, and the frame
 * that arrives last triggers the calculate button. The shared boolean flags and the two nullable
 * result fields carry state between the listeners, the handler and onBackPressed, which warns
 * before leaving while any result is missing or failed.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.aftersaledualtest.CalibrationRectView;
import com.oplus.engineercamera.aftersaledualtest.CameraAfterSaleDualCalibrationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.config.ConfigDataBase;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerCameraTest;
import app.util2.EngineerHalHelper;
import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class CameraAfterSaleTripleCalibrationTest extends Activity {
    static final String TAG = "CameraAfterSaleTripleCalibrationTest";

    /**
     * Name of the vendor capture request key that readAndUpdateDacFromHidl searches for among the
     * builder's keys; if the device does not expose it, no values are sent.
     */
    static final String DAC_KEY = "com.oplus.af.set.dac.value";

    /**
     * Device-level copies of the config files; prepareCalibrationFiles copies them into the
     * working directory when they exist, and falls back to the bundled asset otherwise.
     */
    static final String mwCalibrationCfgPath = ConfigDataBase.configDir + "mwCalibrationCfg.xml";
    static final String mwInputParamPath = ConfigDataBase.configDir + "mwInputparam.xml";
    static final String mtCalibrationCfgPath = ConfigDataBase.configDir + "mtCalibrationCfg.xml";
    static final String mtInputParamPath = ConfigDataBase.configDir + "mtInputparam.xml";

    /**
     * Capture sizes filled from CameraConfig in onCreate; the second size feeds the wide reader
     * and the third size feeds the tele reader.
     */
    int rearWidth = 0;
    int rearHeight = 0;
    int secondWidth = 0;
    int secondHeight = 0;
    int thirdWidth = 0;
    int thirdHeight = 0;
    private ImageReader mainImageReader = null;
    private ImageReader secondImageReader = null;
    private Size rearSize = null;
    private Size secondRearSize = null;
    private Size thirdRearSize = null;

    boolean pendingCapture = false;
    EngineerCameraManager cameraHelper = null;
    private TextureView previewView = null;
    Button captureButton = null;
    Button calculateButton = null;
    TextView resultText = null;

    /**
     * The tele listener reads this after storing its own frame: if the main frame is already in,
     * it starts the calculation. selectCameraType resets it on every switch.
     */
    boolean mainCaptured = false;
    /**
     * Set only after readAndUpdateDacFromHidl has read a full 8-byte file; selectCameraType clears
     * it.
     */
    boolean dacLoaded = false;

    /**
     * Sent in the vendor key as {main, wide, tele}; the member that is not part of the current
     * pair stays 0.
     */
    int mainDacValue = 0;
    int wideDacValue = 0;
    int teleDacValue = 0;

    /**
     * Created on calculateThread's looper by initCalculateThread; onDestroy sets it to null after
     * quitting the thread.
     */
    Handler calculateHandler = null;
    private HandlerThread calculateThread = null;

    /**
     * Handed to ImageProcessingUtilJNI.raw2bmp by the tele listener and logged after the
     * conversion.
     */
    String errMsg = "";

    CalibrationRectView chartRectView = null;

    boolean calculateAfterCapture = false;
    boolean calculating = false;
    boolean teleCaptured = false;
    boolean wideCaptured = false;
    boolean dacValueUpdated = false;

    CaptureRequest.Builder captureRequestBuilder = null;
    int calibrationStep = 0;
    boolean extraModelTest = false;
    RadioGroup cameraTypeGroup = null;
    RadioButton mwRadioButton;
    RadioButton mtRadioButton;
    /**
     * Logical camera id: onResume passes it to the camera manager, and createImageReaders resolves
     * the pair's physical ids from it.
     */
    int physicalId = 0;
    int cameraType = 0;
    /**
     * Divisor in updateChartRect's fallback ratio formula: 40 for mw, 50 for mt, set in
     * selectCameraType.
     */
    private int chartScale = 0;

    /**
     * Working paths that selectCameraType sets per camera type; the image listeners write their
     * frames under calibrationDir.
     */
    String calibrationDir = null;
    String dacFilePath = null;
    String goldenStereoPath = null;
    String stereoParamsPath = null;
    String stereoParamsName = null;
    String stereoOutputName = null;

    /**
     * Null means not calibrated, TRUE means pass, FALSE means fail; onBackPressed turns each state
     * into dialog text. In mt-only mode mainResult starts as TRUE, so only secondResult decides.
     */
    Boolean mainResult = null;
    Boolean secondResult = null;

    private AlertDialog exitDialog = null;
    private boolean mtOnly = false;

    boolean diagnosticModelTest = false;

    List requestKeys = null;
    CaptureRequest.Key dacKey = null;

    List resultKeys = null;
    CaptureResult.Key afStateKey = null;

    /**
     * Pairs files under the vendor persist directory with copies under /data/engineercamera. The
     * serial-number entries also name an sdcard path, and the stereo-params entries nest a golden
     * counterpart. The DAC entries carry 8, the same byte count that readAndUpdateDacFromHidl
     * requires.
     */
    static final BackupFileInfo[] fileSpecs = new BackupFileInfo[]{
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin", "/data/engineercamera/rear_camera_SN.bin",
                    "/sdcard/rear_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin",
                    "/data/engineercamera/rear_second_camera_SN.bin",
                    "/sdcard/rear_second_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/rear_third_camera_SN.bin",
                    "/data/engineercamera/rear_third_camera_SN.bin",
                    "/sdcard/rear_third_camera_SN.bin", 17),
            new BackupFileInfo("/mnt/vendor/persist/camera/mwDAC_code.bin",
                    "/data/engineercamera/mwDAC_code.bin", 8),
            new BackupFileInfo("/mnt/vendor/persist/camera/mtDAC_code.bin",
                    "/data/engineercamera/mtDAC_code.bin", 8),
            new BackupFileInfo("/mnt/vendor/persist/camera/mwStereoParams_aftersale.bin",
                    "/data/engineercamera/mwStereoParams.bin",
                    CameraUtil.getWideStereoParamsSize(),
                    new BackupFileInfo("/mnt/vendor/persist/camera/mwStereoParams_golden.bin",
                            "/data/engineercamera/mwStereoParams_golden.bin",
                            CameraUtil.getWideStereoParamsSize())),
            new BackupFileInfo("/mnt/vendor/persist/camera/mtStereoParams_aftersale.bin",
                    "/data/engineercamera/mtStereoParams.bin",
                    CameraUtil.getTeleStereoParamsSize(),
                    new BackupFileInfo("/mnt/vendor/persist/camera/mtStereoParams_golden.bin",
                            "/data/engineercamera/mtStereoParams_golden.bin",
                            CameraUtil.getTeleStereoParamsSize())),
    };


    /**
     * Only checks and logs, never creates anything; onCreate uses it before deleting leftover DAC
     * files.
     */
    final boolean isFileExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.error(TAG, "isFileExist, the dac code bin file is not exist. path: " + path);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads the DAC file for the current type and pushes the values into the preview request.
     * captureRequestBuilder must already exist, because the key lookup builds a request from it.
     */
    final void readAndUpdateDacFromHidl(boolean updatePreview) {
        File dacCodeBinFile = new File(dacFilePath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(dacCodeBinFile);
            byte[] val = new byte[8];
            // Only a single read that returns all 8 bytes counts; a shorter file leaves the values
            // and dacLoaded unchanged.
            if (fis.read(val) == 8) {
                // Both branches decode the main value the same way; type 8 fills the wide slot and
                // any other type fills the tele slot, zeroing the other one.
                if (cameraType == 8) {
                    mainDacValue = CameraUtil.bytesToShort(val);
                    wideDacValue = CameraUtil.bytesToInt(val);
                    teleDacValue = 0;
                } else {
                    mainDacValue = CameraUtil.bytesToShort(val);
                    wideDacValue = 0;
                    teleDacValue =CameraUtil.bytesToInt(val);
                }
                Logger.info(TAG, "readAndUpdateDacFromHidl, mMainCameraDacValue: " + mainDacValue
                        + ", mWideCameraDacValue: " + wideDacValue + ", mTeleCameraDacValue: " + teleDacValue);
                dacLoaded = true;
                dacKey = EngineerCameraMetaData.findAnyCaptureRequest(captureRequestBuilder.build().getKeys(), DAC_KEY);
                // Without the vendor key, dacLoaded is still true but the request is left
                // untouched.
                if (dacKey != null) {
                    try{
                        // Autofocus is turned off in the same request that carries the three
                        // values, so AF mode and values reach the camera together.
                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        captureRequestBuilder.set(dacKey, new int[]{mainDacValue, wideDacValue, teleDacValue});
                        // Passing false lets the caller fold these settings into a request it
                        // sends itself.
                        if (updatePreview) {
                            cameraHelper.updatePreview();
                        }
                        Logger.debug(TAG, "readAndUpdateDacFromHidl, update DAC mMainCameraDacValue: " + mainDacValue
                                + ", mWideCameraDacValue: " + wideDacValue + ", mTeleCameraDacValue: " + teleDacValue);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.exception(TAG, "readAndUpdateDacFromHidl, fail ", fileNotFoundException);
        } catch (IOException ioException) {
            Logger.exception(TAG, "readAndUpdateDacFromHidl, fail ", ioException);
        } finally {
            // The stream is closed on every path, including after a short read or an exception.
            if (fis != null){
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file into memory and hands the bytes to the HAL helper under the given
     * sub-directory; an unreadable file is only logged.
     */
    final void saveBinToPersist(String binPath, String subDirStr) {
        byte[] binBuffer = CameraUtil.readFileToBytes(binPath);
        if (binBuffer != null) {
            EngineerHalHelper.saveVendorFile(subDirStr, binBuffer);
        }else{
            Logger.error(TAG, "saveBinToPersist, a certain error happens, the img is null");
        }
    }

    /**
     * camera type 8 is main + wide, 11 is main + tele.
     * Returns true when the radio selection had to be changed.
     */
    final boolean selectCameraType(int selectId) {
        // Drops any queued message with what == 1 so that work queued for the old pair does not
        // run after a switch. calculateHandler must exist, which is why onCreate calls
        // initCalculateThread first.
        calculateHandler.removeMessages(1);
        calibrationStep = 0;
        mainCaptured = false;
        dacLoaded = false;
        boolean isChanged = false;
        // Default for mw; the mt branch overrides it with 50.
        chartScale = 40;
        // Only cameraType picks the branch; selectId is just compared with the radio ids. Any
        // other type leaves the paths unchanged and returns false.
        if (cameraType == 8) {
            calibrationDir = "/data/engineercamera/aftersale_triple_calibration_mw/";
            dacFilePath = "/data/engineercamera/mwDAC_code.bin";
            stereoParamsPath = "/data/engineercamera/mwStereoParams.bin";
            goldenStereoPath = "/data/engineercamera/mwStereoParams_golden.bin";
            stereoParamsName = "mwStereoParams.bin";
            stereoOutputName = "mwStereoParams.bin";
            prepareCalibrationFiles(mwCalibrationCfgPath, mwInputParamPath, "aftersale/camera_triple_calibration/mw");
            // For example, onCreate passes -1, which matches no radio id, so the matching button
            // is checked here and true is returned.
            if (selectId != R.id.open_camera_mw) {
                cameraTypeGroup.check(R.id.open_camera_mw);
                isChanged = true;
            }
        } else if (11 == cameraType) {
            calibrationDir = "/data/engineercamera/aftersale_triple_calibration_mt/";
            dacFilePath = "/data/engineercamera/mtDAC_code.bin";
            stereoParamsPath = "/data/engineercamera/mtStereoParams.bin";
            goldenStereoPath = "/data/engineercamera/mtStereoParams_golden.bin";
            stereoParamsName = "mtStereoParams.bin";
            stereoOutputName = "mtStereoParams.bin";
            prepareCalibrationFiles(mtCalibrationCfgPath, mtInputParamPath, "aftersale/camera_triple_calibration/mt");
            chartScale = 50;
            if (selectId != R.id.open_camera_mt) {
                cameraTypeGroup.check(R.id.open_camera_mt);
                isChanged = true;
            }
        }
        return isChanged;
    }

    private void prepareCalibrationFiles(String cfgPath, String paramPath, String assetPath) {
        // The local name shadows the field; the path comes from this.calibrationDir, which the
        // caller has just set.
        File calibrationDir = new File(this.calibrationDir);
        if (!calibrationDir.exists()) {
            calibrationDir.mkdirs();
        }
        File cfgFile = new File(this.calibrationDir + "calibrationCfg.xml");
        // Existing working copies are never overwritten, so edits made in the working directory
        // survive a type switch or a restart.
        if (!cfgFile.exists()) {
            if(new File(cfgPath).exists()) {
                CameraUtil.copyFile(cfgPath, cfgFile.getAbsolutePath());
            }else {
                Logger.info(TAG, cfgPath + " not found! use default file");
                CameraUtil.copyAssetToFile(CameraAfterSaleTripleCalibrationTest.this,
                        assetPath, "calibrationCfg.xml", this.calibrationDir);
            }
        }

        File paramFile = new File(this.calibrationDir + "inputparam.xml");
        if (!paramFile.exists()) {
            if(new File(paramPath).exists()) {
                CameraUtil.copyFile(paramPath, paramFile.getAbsolutePath());
            }else {
                Logger.info(TAG, paramPath + " not found! use default file");
                CameraUtil.copyAssetToFile(CameraAfterSaleTripleCalibrationTest.this,
                        assetPath, "inputparam.xml", this.calibrationDir);
            }
        }
    }

    /**
     * 初始化计算线程
     */
    private void initCalculateThread() {
        // Both steps are guarded, so calling this again reuses the running thread and its handler.
        if (calculateThread == null) {
            calculateThread = new HandlerThread("aftersale triple calibration calculate thread");
            calculateThread.start();
        }
        if (calculateHandler == null) {
            calculateHandler = new CalibrationHandler(this, calculateThread.getLooper());
        }
    }

    final void updateChartRect() {
        // Draws a centred square overlay showing where the chart is expected in the preview.
        float chartSizeRatioInPictureFromJni = CameraAfterSaleDualCalibrationJNI.getChartRatio(calibrationDir
                + "calibrationCfg.xml");
        float chartSizeRatioInPicture = chartSizeRatioInPictureFromJni;
        // The JNI ratio is used only when it lies in (0, 1]; otherwise the size comes from the
        // configured lens value, chartScale and rearHeight.
        if (chartSizeRatioInPictureFromJni <= 0 || chartSizeRatioInPictureFromJni > 1) {
            float chartSizeRatioInPictureCalulated = CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.triple.calibrate.aftersale.focus.lens")
                    * 19.15F / chartScale / rearHeight;
            chartSizeRatioInPicture = chartSizeRatioInPictureCalulated;
        }
        int previewWidth = previewView.getMeasuredWidth();
        int previewHeight = previewView.getMeasuredHeight();
        // The side is derived from the preview width only. For example, width 1080, height 1920
        // and ratio 0.5 give side 540, left = 270 + x and top = 690 + y.
        float rectSize = previewWidth * chartSizeRatioInPicture;
        float rectLeft = (previewWidth - rectSize) / 2 + previewView.getX();
        float rectRight = rectLeft + rectSize;
        float rectTop = (previewHeight - rectSize) / 2 + previewView.getY();
        float rectBottom = rectTop + rectSize;
        chartRectView.setRect(rectLeft, rectTop, rectRight, rectBottom, true);
        Logger.info(TAG, "updateState, chartSizeRatioInPicture: " + chartSizeRatioInPicture
                + ", charSizeRatioInPictureFromJni: " + chartSizeRatioInPictureFromJni
                + ", rectSize: " + rectSize
                + ", rectLeft: " + rectLeft
                + ", rectRight: " + rectRight
                + ", rectTop: " + rectTop
                + ", rectBottom: " + rectBottom
                + ", previewWidth: " + previewWidth);
    }

    private ImageReader.OnImageAvailableListener mainImageListener = new TripleTestMainImageAvailableListener(this);
    private ImageReader.OnImageAvailableListener wideImageListener = new TripleTestWideImageAvailableListener(this);
    private ImageReader.OnImageAvailableListener teleImageListener = new TeleImageAvailableListener(this);

    final void createImageReaders(){
        // Each reader keeps at most 3 images, so each listener must close its image to free a
        // slot.
        mainImageReader = ImageReader.newInstance(rearWidth, rearHeight, ImageFormat.RAW_SENSOR, 3);
        // A null handler means callbacks arrive on the calling thread's looper; onResume calls
        // this on the main thread.
        mainImageReader.setOnImageAvailableListener(mainImageListener, null);
        if (8 == cameraType) {
            secondImageReader = ImageReader.newInstance(secondWidth, secondHeight, ImageFormat.RAW_SENSOR, 3);
            secondImageReader.setOnImageAvailableListener(wideImageListener, null);
        } else if (11 == cameraType) {
            secondImageReader = ImageReader.newInstance(thirdWidth, thirdHeight, ImageFormat.RAW_SENSOR, 3);
            secondImageReader.setOnImageAvailableListener(teleImageListener, null);
        }

        String[] idGroup = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(physicalId));
        String mainId = Camera2Characteristics.getMainPhysicalId(idGroup);
        String secondId;
        // Type 8 puts the wide reader in the second slot; type 11 puts the tele reader in the
        // third slot. Other types register no readers with the camera manager.
        if (8 == cameraType) {
            secondId = Camera2Characteristics.getSubPhysicalId(idGroup);
            cameraHelper.setSlotReaders(mainId, mainImageReader, secondId, secondImageReader, null, null);
        } else if (11 == cameraType) {
            secondId = Camera2Characteristics.getThirdPhysicalId(idGroup);
            // If the group has no third physical id, the tele pair falls back to the sub id.
            if (secondId == null){
                secondId = Camera2Characteristics.getSubPhysicalId(idGroup);
            }
            cameraHelper.setSlotReaders(mainId, mainImageReader, null, null, secondId, secondImageReader);
        }
    }

    /**
     * 初始化preview
     */
    private void initPreviewView() {
        // Built in code and added to the layout; onCreate runs this before creating cameraHelper,
        // which needs the view.
        previewView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView)previewView).setPreviewType(2);
        ((EngineerCameraTextureView)previewView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(previewView);
    }

    @Override
    public void onBackPressed() {
        String mainCameraResultStr;
        String secondCameraResultStr;
        String warnStr;
        // A warning is shown if either result is still null or false; only two passes leave
        // without asking.
        boolean showWarn = false;
        if (this.mainResult == null) {
            mainCameraResultStr = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_no);
            showWarn = true;
        } else {
            if (this.mainResult) {
                mainCameraResultStr = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_pass);
            } else {
                mainCameraResultStr = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_fail);
                showWarn = true;
            }
        }

        if (this.secondResult == null) {
            secondCameraResultStr = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_no);
            showWarn = true;
        } else {
            if (this.secondResult) {
                secondCameraResultStr = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_pass);
            } else {
                secondCameraResultStr = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_fail);
                showWarn = true;
            }
        }

        if (showWarn) {
            warnStr = String.format(this.getString(R.string.camera_after_sale_exit_dialog_msg),
                    mainCameraResultStr, secondCameraResultStr);
            exitDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.camera_after_sale_exit_dialog_title)
                    .setMessage(warnStr)
                    .setPositiveButton(R.string.camera_action_exit, new TripleTestExitListener(this))
                    .setNegativeButton(R.string.camera_cancel, null).create();
            exitDialog.show();
        } else {
            // Either test-mode flag from the intent makes this screen return result code 80001
            // when it finishes cleanly.
            if (extraModelTest || diagnosticModelTest) {
                setResult(80001);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_aftersale_triple_calibration_test);
        Intent intent = getIntent();
        extraModelTest = intent.getBooleanExtra("EXTRA_MODEL_TEST", false);
        diagnosticModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        // Ensures the persist-side triple calibration directory exists before any calibration
        // runs.
        File spCalibrationDir = new File("/mnt/vendor/persist/camera/triple_calibration/");
        if (!spCalibrationDir.exists()) {
            spCalibrationDir.mkdirs();
        }
        this.rearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        this.secondRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        this.thirdRearSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");
        rearWidth = rearSize.getWidth();
        rearHeight = rearSize.getHeight();
        secondWidth = secondRearSize.getWidth();
        secondHeight = secondRearSize.getHeight();
        thirdWidth = thirdRearSize.getWidth();
        thirdHeight = thirdRearSize.getHeight();

        initPreviewView();
        resultText = (TextView) findViewById(R.id.tri_camera_calibration_result);
        // Takes the preview view created just above and the capture callback field, which field
        // initialisation has already set.
        cameraHelper = new EngineerCameraManager(this, previewView, null, null,
                captureCallback);
        cameraHelper.setCameraEventListener(new TripleTestCaptureListener(this));
        chartRectView = (CalibrationRectView) findViewById(R.id.chart_frame);
        cameraHelper.setOperationMode(32809);

        cameraType = intent.getIntExtra("camera_type", 8);
        // With dual physical-id support, the camera is found by type 12 instead of the pair's own
        // type.
        physicalId = Camera2Characteristics.findCameraIdByType(
                CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support") ? 12 : cameraType);

        captureButton = (Button) findViewById(R.id.tof_calibrate_middle_capture);
        captureButton.setOnClickListener(new StartCalibrationClickListener(this));
        calculateButton = (Button) findViewById(R.id.tof_calibrate_calculation);
        calculateButton.setOnClickListener(new RestartCalibrationClickListener(this));

        // Must run before selectCameraType, which uses calculateHandler.
        initCalculateThread();

        cameraTypeGroup = (RadioGroup) findViewById(R.id.camera_type_selector);
        mwRadioButton = (RadioButton) findViewById(R.id.open_camera_mw);
        mtRadioButton = (RadioButton) findViewById(R.id.open_camera_mt);

        // When the config value is -1, the mw option is hidden and the screen is locked to the mt
        // pair; its physical id is found by type 11 without the support-flag check.
        this.mtOnly = CameraConfig.getInt("com.oplus.engineercamera.configure.triple.calibrate.aftersale.forbid") == -1
                ? true : false;
        if (this.mtOnly) {
            mwRadioButton.setVisibility(View.GONE);
            this.mainResult = true;
            this.cameraType = 11;
            physicalId = Camera2Characteristics.findCameraIdByType(this.cameraType);
        }
        // The change listener is attached only after this call, so the programmatic check done
        // inside selectCameraType fires no callback.
        selectCameraType(-1);

        cameraTypeGroup.setOnCheckedChangeListener(new CameraModeChangeListener(this));

        // Removes DAC files left by an earlier run, so readAndUpdateDacFromHidl cannot pick up old
        // values before new ones are written.
        if (isFileExist("/data/engineercamera/mwDAC_code.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/mwDAC_code.bin"));
        }
        if (isFileExist("/data/engineercamera/mtDAC_code.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/mtDAC_code.bin"));
        }

        EngineerCameraTest.parseTestIntent(getIntent());
    }

    /**
     * Initialised with the other fields before onCreate runs; the callback only stores the
     * activity reference at this point.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new TripleTestCaptureCallback(this);

    @Override
    protected void onDestroy() {
        if (calculateThread != null) {
            // quitSafely lets messages already due finish before the looper stops; the handler is
            // then set to null with the thread.
            calculateThread.quitSafely();
            calculateThread = null;
            calculateHandler = null;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (cameraHelper != null) {
            // The camera is released before the readers it was given are closed, so the session
            // stops using them first.
            cameraHelper.release();
            cameraHelper = null;
        }
        if (this.mainImageReader != null) {
            this.mainImageReader.close();
            this.mainImageReader = null;
        }
        if (this.secondImageReader != null) {
            this.secondImageReader.close();
            this.secondImageReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraHelper != null) {
            cameraHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        if (cameraHelper != null) {
            // Readers are rebuilt and registered on every resume, before the camera id is set and
            // the camera restarted, so the session opens with readers for the current type.
            createImageReaders();
            cameraHelper.setCameraId(String.valueOf(physicalId));
            cameraHelper.resume();
        }
    }
}
