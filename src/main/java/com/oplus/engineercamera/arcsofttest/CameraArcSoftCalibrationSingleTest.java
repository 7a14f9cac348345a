/*
 * Runs camera calibration or verification for two or three rear physical cameras through
 * CameraArcSoftCalibrationJNI, one camera or camera pair at a time. onCreate resolves the camera
 * ids, sizes, views, the EngineerCameraManager, two handler threads and the ImageReaders. Captured
 * frames reach saveImageData, which keeps them in memory and on sdcard. The native calls in
 * runCalibrationAlgo or runVerificationAlgo report back through handleNativeResult. Their results
 * are range-checked and appended to CSV and bin files under sCalibrationFilePath, and mirrored to
 * the vendor persist folder. cameraType, mCameraId and the result arrays are shared state, and
 * DUAL_CAMERA and SLANT_ALGO select the branch taken at almost every step.
 */
package com.oplus.engineercamera.arcsofttest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import com.oplus.engineercamera.R;
import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.ui.RotatableTextView;
import com.oplus.engineercamera.utils.ExternFunction;
import engineer.calibration.CalibrationConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CameraArcSoftCalibrationSingleTest extends ModelTestBaseActivity {

    private static final String TAG = "CameraArcSoftCalibrationSingleTest";

    /**
     * Calibration passes only when the absolute yaw, pitch and roll are each strictly between 0
     * and these limits. Unless SLANT_ALGO is set, setThresholds replaces them from
     * CalibrationConfig each time prepareCalibrationBuffers runs.
     */
    private float calibrationYawThreshold = 2f;
    private float calibrationPitchThreshold = 2f;
    private float calibrationRollThreshold = 2f;
    /**
     * Verification limits for the values at verificationResult indexes 0 to 2. The first window
     * checks only the average and maximum error. If that fails, the "Arc" window also requires the
     * error range. For example, avg 9, max 20, range 5 fails the first window (9 >= 8) but passes
     * the second (9 < 32, 20 < 42, 5 < 12).
     */
    private float verificationAvgErrMin = 0f;
    private float verificationAvgErrMax = 8f;
    private float verificationMaxErrMin = 0f;
    private float verificationMaxErrMax = 11f;
    private float verificationErrRangeMin = 0f;
    private float verificationErrRangeMax = 12f;
    private float verificationAvgErrMinArc = 0f;
    private float verificationAvgErrMaxArc = 32f;
    private float verificationMaxErrMinArc = 0f;
    private float verificationMaxErrMaxArc = 42f;

    /**
     * Limits for the second pair in slant triple verification, applied to verificationResult
     * indexes 3 to 5. Nothing in this class overwrites them, so these defaults are the ones
     * applied.
     */
    private float wtAvgErrMin = 0f;
    private float wtAvgErrMax = 7f;
    private float wtMaxErrMin = 0f;
    private float wtMaxErrMax = 10f;
    private float wtErrRangeMin = 0f;
    private float wtErrRangeMax = 11f;
    private float wtAvgErrMinArc = 0f;
    private float wtAvgErrMaxArc = 30f;
    private float wtMaxErrMinArc = 0f;
    private float wtMaxErrMaxArc = 40f;

    /**
     * True only when both configuration flags are set. It selects the two-camera layout: at most
     * two physical ids, no third ImageReader, no tele radio button, and single-pair CSV rows.
     */
    final static boolean DUAL_CAMERA = CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.arcsoft.dual.single.cal.support")
            && CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.arcsoft.dual.single.ver.support");

    /**
     * parseImageSizes sets these from CalibrationConfig, and onCreate calls it after
     * initCameraIds, so it runs after any intent-supplied main/sub size. The sizes feed the
     * ImageReaders, the native calls and mainImageSize/subImageSize.
     */
    int mainPreviewWidth = 0;
    int mainPreviewHeight = 0;
    int subPreviewWidth = 0;
    int subPreviewHeight = 0;
    int thirdPreviewWidth = 0;
    int thirdPreviewHeight = 0;
    /**
     * afState is compared with CONTROL_AF_STATE_PASSIVE_FOCUSED in checkFocusState. Its -1 start
     * value never matches, so a capture before any focus state is stored is deferred. aecSettled
     * is only logged here.
     */
    int afState = -1;
    private int aecSettled = -1;

    /**
     * mCameraId is the physical camera currently opened. It is compared with the three role ids to
     * pick the ImageReader, the ISO key and the checked radio button. Role ids stay -1 when
     * initCameraIds cannot resolve them.
     */
    int mCameraId = 0;
    int mMainCameraId = -1;
    int mSubCameraId = -1;
    int mThirdCameraId = -1;
    // 8 pairs the main camera with the sub camera, 11 pairs it with the third camera
    private int cameraType = 8;
    /**
     * Two-element {width, height} arrays handed to setArcSoftParams. prepareCalibrationBuffers
     * creates them once and refills them on every run.
     */
    private int[] mainImageSize = null;
    private int[] subImageSize = null;

    /**
     * saveImageData fills these from the file name it is given. The slant native calls read them
     * directly instead of the YUV files.
     */
    private byte[] mainYuv = null;
    private byte[] subYuv = null;
    private byte[] thirdYuv = null;
    /**
     * Only logged in checkFocusState.
     */
    private boolean firstTakePicture = true;
    /**
     * Both flags come from intent extras in initIntent and stay fixed for the life of the
     * activity.
     */
    boolean mbVerificationMode = false;
    boolean mbModelTest = false;
    /**
     * startCalibration clears these flags at the start of each run.
     */
    boolean mbCalibrationDone = false;
    boolean mbCaptureDone = false;
    boolean mbThirdCaptureDone;

    /**
     * Non-slant calibration values, copied by checkCalibrationResult from calibrationResult
     * indexes 1 to 6 and 25 for the checks and the failure dialog.
     */
    private double mYawValue = 0;
    private double mPitchValue = 0;
    private double mRollValue = 0;
    private double mShiftX = 0;
    private double mShiftY = 0;
    private double mShiftZ = 0;
    private double mYaxisError = 0;
    /**
     * Slant calibration values: indexes 0 to 4 for the first pair and 5 to 9 for the second pair
     * (the second pair only outside dual mode).
     */
    private double uwYawValue = 0;
    private double uwPitchValue = 0;
    private double uwRollValue = 0;
    private double uwShiftX = 0;
    private double uwShiftY = 0;
    private double wtYawValue = 0;
    private double wtPitchValue = 0;
    private double wtRollValue = 0;
    private double wtShiftX = 0;
    private double wtShiftY = 0;
    /**
     * avgError, maxError and errRange come from verificationResult indexes 0 to 2. They are shown
     * in the verification success and error dialogs.
     */
    private double avgError = 0;
    private double maxError = 0;
    private double errRange = 0;
    private double wtAvgError = 0;
    private double wtMaxError = 0;
    private double wtErrRange = 0;
    private final static boolean SLANT_ALGO = CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.arcsoft.slant.vertical.algo.support");

    /**
     * calibrationResult (26 doubles) and verificationResult (6 or 3 doubles) are allocated lazily
     * in prepareCalibrationBuffers and filled by native code. The uw/wt copies let the non-slant
     * triple flow keep the first pair's result while the second pair runs.
     */
    private double[] calibrationResult = null;
    private double[] uwCalibrationResult = null;
    private double[] wtCalibrationResult = null;
    private double[] verificationResult = null;
    private double[] uwVerificationResult = null;
    private double[] wtVerificationResult = null;

    /**
     * mVerificationBinTele holds calibrationOutput_uw.bin and mCalibrationBinTele holds
     * calibrationOutput_wt.bin, both loaded by loadCalibrationFile for verification.
     * mCalibrationBinWide is the 2048-byte buffer that native calibration fills and that the save
     * methods write out.
     */
    private byte[] mVerificationBinTele = null;
    private byte[] mCalibrationBinTele = null;
    private byte[] mCalibrationBinWide = null;

    private TextureView textureView = null;
    private RadioGroup typeSelector = null;
    EngineerCameraManager mCameraManager = null;

    /**
     * Frames from the main reader are delivered on the wide thread. Frames from the sub and third
     * readers share the tele thread.
     */
    private HandlerThread wideBackgroundThread = null;
    private Handler wideBackgroundHandler = null;
    private HandlerThread teleBackgroundThread = null;
    private Handler teleBackgroundHandler = null;
    AlertDialog.Builder dialogBuilder = null;

    private RotatableTextView mTipsView = null;
    private ImageReader mMainImageReader = null;
    private ImageReader mSubImageReader = null;
    private ImageReader mThirdImageReader = null;
    Thread mCaptureThread = null;
    /**
     * cameraIdList keeps the chosen physical ids in test order. cameraResultMap maps each id to
     * its pass flag and is read by allCamerasDone.
     */
    private ArrayList cameraIdList = null;
    private HashMap cameraResultMap = null;
    private ImageButton shutterButton = null;
    private RadioButton mainRadioButton = null;
    private RadioButton wideRadioButton = null;
    private RadioButton teleRadioButton = null;
    private CameraArcSoftCalibrationJNI mArcSoftJni = null;

    /**
     * Delayed messages (1001, 1004, 1006, 1007) are scheduled on this handler, and every result
     * dialog is posted through it.
     */
    final Handler mHandler = new SingleTestHandler(this);

    /**
     * When rmwCalibrationFileName or rmtCalibrationFileName is non-null, the matching bin is also
     * saved to persist under that name. Neither is assigned in this class.
     */
    String rmwCalibrationFileName = null;
    String rmtCalibrationFileName = null;
    String mainCalibrationFileName = null;
    String subCalibrationFileName = null;
    String thirdCalibrationFileName = null;
    /**
     * Passed unchanged to both non-slant native processes.
     */
    private boolean declineSupported = CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.arcsoft.decline.support");

    /**
     * Each reader listener and UI callback holds this activity, and is built when the field
     * initializers run, before onCreate.
     */
    private ImageReader.OnImageAvailableListener wideLensListener =
            new WideLensImageListener(this);

    private ImageReader.OnImageAvailableListener uwLensListener =
            new UWideLensImageListener(this);

    private ImageReader.OnImageAvailableListener teleLensListener =
            new TeleLensImageListener(this);

    private View.OnClickListener clickListener = new SingleTestClickListener(this);

    private CompoundButton.OnCheckedChangeListener checkedListener =
            new SingleTestCheckedListener(this);

    private CameraCaptureSession.CaptureCallback captureCallback =
            new SingleTestCaptureCallback(this);

    private CaptureCallback captureCallbacks = new SingleTestCaptureCallbacks(this);

    /**
     * Starts a still capture only when the manager exists, focus is ready and, in verification
     * mode, a calibration bin could be loaded. When focus is not ready, checkFocusState has
     * already scheduled a retry. The JPEG path depends only on the mode.
     */
    final void handleTakePicture() {
        if (mCameraManager == null) {
            return;
        }
        if (!checkFocusState()) {
            return;
        }
        String picturePath;
        if (mbVerificationMode) {
            picturePath = "/sdcard/dual_camera_calibration/VeriPic.jpg";
        } else {
            picturePath = "/sdcard/dual_camera_calibration/CaliPic.jpg";
        }
        // Outside verification mode checkCalibrationData always returns true, so calibration
        // captures are never blocked here.
        boolean calibrationOk = checkCalibrationData();
        if (!calibrationOk) {
            Logger.debug(TAG, "handleTakePicture, Calibration data does not exist");
        } else {
            mCameraManager.takePicture(picturePath);
        }
    }

    /**
     * Both branches write to mTipsView; only the string resource follows the mode.
     */
    final void updateTitleText() {
        TextView textView;
        int id;
        if (mbVerificationMode) {
            textView = mTipsView;
            id = R.string.camera_verification_result;
        } else {
            textView = mTipsView;
            id = R.string.camera_calibration_result;
        }
        textView.setText(getString(id));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The order matters. initManagers creates the lists that initCameraIds fills. initViews
        // needs the camera ids to check the right radio button. createCameraManager needs the
        // textureView from initViews. createImageReaders needs the sizes from initImageSizes and
        // the handlers from startBackgroundThreads.
        super.onCreate(bundle);
        setContentView(R.layout.camera_arcsoft_calibration_single_test);
        initManagers();
        initIntent();
        initCameraIds();
        initViews();
        initTitle();
        createCameraManager();
        initImageSizes();
        applyCalibrationSize();
        startBackgroundThreads();
        createImageReaders();
        prepareOutputFiles();
    }

    /**
     * The JNI wrapper must exist before applyCalibrationSize sends it the chart parameters.
     */
    private void initManagers() {
        Camera2Characteristics.initialize(this);
        dialogBuilder = new AlertDialog.Builder(this, 3);
        mArcSoftJni = new CameraArcSoftCalibrationJNI();
        cameraIdList = new ArrayList();
        cameraResultMap = new HashMap();
    }

    /**
     * Parses CalibrationConfig.arcsoftChartParams as "width x height x block". For example,
     * "12x9x30" gives chartWidth 12, chartHeight 9, blockSize 30. A string with fewer than three
     * numeric parts throws during onCreate. The slant algorithm takes no chart parameters, so it
     * returns early.
     */
    private void applyCalibrationSize() {
        if (SLANT_ALGO) {
            return;
        }
        String arcsoftChartParams = CalibrationConfig.arcsoftChartParams;
        int chartWidth = Integer.parseInt(arcsoftChartParams.split("x")[0]);
        int chartHeight = Integer.parseInt(arcsoftChartParams.split("x")[1]);
        int blockSize = Integer.parseInt(arcsoftChartParams.split("x")[2]);
        CameraArcSoftCalibrationJNI cameraArcSoftCalibrationJNI = mArcSoftJni;
        if (cameraArcSoftCalibrationJNI != null) {
            cameraArcSoftCalibrationJNI.setArcSoftChartParams(chartWidth, chartHeight, blockSize);
        }
    }

    /**
     * The custom TextureView is created in code and added to the layout. createCameraManager later
     * passes it to EngineerCameraManager.
     */
    private void initPreviewView() {
        textureView = new EngineerCameraTextureView(this);
        FrameLayout previewLayout = (FrameLayout) findViewById(R.id.preview_layout_id);
        ((EngineerCameraTextureView) textureView).setPreviewType(2);
        ((EngineerCameraTextureView) textureView).setFoldingType(CameraUtil.getFoldingType());
        previewLayout.addView(textureView);
    }

    /**
     * The checked button follows the camera opened first. When the autotest flag is set, every
     * selector is made unclickable so the user cannot switch cameras by hand.
     */
    private void initRadioButtons() {
        typeSelector = findViewById(R.id.camera_arcsoft_type_selector);
        mainRadioButton = findViewById(R.id.open_camera_arcsoft_main);
        mainRadioButton.setOnCheckedChangeListener(checkedListener);
        wideRadioButton = findViewById(R.id.open_camera_arcsoft_wide);
        wideRadioButton.setOnCheckedChangeListener(checkedListener);
        teleRadioButton = findViewById(R.id.open_camera_arcsoft_tele);
        teleRadioButton.setOnCheckedChangeListener(checkedListener);
        (mCameraId == mSubCameraId ? wideRadioButton :
                (mCameraId == mThirdCameraId ? teleRadioButton : mainRadioButton)).setChecked(true);
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
            typeSelector.setClickable(false);
            mainRadioButton.setClickable(false);
            wideRadioButton.setClickable(false);
            teleRadioButton.setClickable(false);
        } else {
            typeSelector.setClickable(true);
            mainRadioButton.setClickable(true);
            wideRadioButton.setClickable(true);
            teleRadioButton.setClickable(true);
        }
    }

    /**
     * The title is chosen from four strings by dual versus triple setup and by calibration versus
     * verification mode. It relies on initIntent having already set mbVerificationMode.
     */
    private void initTitle() {
        int id;
        boolean isDual = DUAL_CAMERA;
        boolean verificationMode = mbVerificationMode;
        if (isDual) {
            if (verificationMode) {
                id = R.string.camera_verifacation_takepicture_title;
            } else {
                id = R.string.camera_calibration_takepicture_title;
            }
        } else {
            if (verificationMode) {
                id = R.string.camera_triple_verification_title;
            } else {
                id = R.string.camera_triple_calibration_title;
            }
        }
        setTitle(id);
        Logger.debug(TAG, "initTitle, IS_DUAL: "
                + isDual + " Title: " + getTitle());
    }

    /**
     * Returns whether the open camera is the one the given button stands for. Any view id other
     * than tele or wide is compared with the main camera id.
     */
    final boolean isCameraSelected(int viewId) {
        boolean selected = true;
        switch (viewId) {
            case R.id.open_camera_arcsoft_tele:
                if (mCameraId != mThirdCameraId) {
                    selected = false;
                }
                break;
            case R.id.open_camera_arcsoft_wide:
                if (mCameraId != mSubCameraId) {
                    selected = false;
                }
                break;
            default:
                if (mCameraId != mMainCameraId) {
                    selected = false;
                }
                break;
        }
        return selected;
    }

    /**
     * Runs when a native process returns non-zero. It shows the wrong-scene dialog for the current
     * mode and marks every role id as failed.
     */
    private void showVerificationFailure() {
        if (mbVerificationMode) {
            showWrongVerificationScene();
        } else {
            showWrongSceneFailure();
        }
        updateCameraResultMap(false);
    }

    /**
     * Loads the stored bin that verification needs. In dual mode, or while the first bin is not
     * yet loaded, it reads calibrationOutput_uw.bin into mVerificationBinTele. Otherwise it reads
     * calibrationOutput_wt.bin into mCalibrationBinTele, or returns true at once when that is
     * already loaded. So in triple mode the first call loads the uw bin and a later call loads the
     * wt bin. It returns false when the file is absent or reading throws.
     */
    private boolean loadCalibrationFile() {
        String calibrationOutputBinFile = "calibrationOutput_uw.bin";
        boolean isUwBin;
        if (DUAL_CAMERA || mVerificationBinTele == null) {
            isUwBin = true;
        } else {
            if (mCalibrationBinTele != null) {
                return true;
            }
            calibrationOutputBinFile = "calibrationOutput_wt.bin";
            isUwBin = false;
        }
        File calibrationBinFile = new File(sCalibrationFilePath + calibrationOutputBinFile);
        if (!calibrationBinFile.exists()) {
            return false;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(calibrationBinFile);
            // The buffer is sized from available() before reading. For a zero-length file read
            // returns 0, not -1, so an empty array is stored and true is returned.
            byte[] calibrationBin = new byte[inputStream.available()];
            if (inputStream.read(calibrationBin) == -1) {
                return false;
            }
            if (isUwBin) {
                mVerificationBinTele = calibrationBin;
            } else {
                mCalibrationBinTele = calibrationBin;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only verification mode needs a stored calibration bin. When it cannot be loaded, the
     * file-missing dialog is shown and the capture is refused.
     */
    private boolean checkCalibrationData() {
        if (mbVerificationMode && !loadCalibrationFile()) {
            Logger.debug(TAG, "checkCalibrationData, It is not a verification mode or "
                    + "calibration data does not exist");
            showCalibrationFileMissing();
            return false;
        }
        return true;
    }

    /**
     * Radio buttons are wired before showRadioButtons changes their visibility, and the tips view
     * is looked up last.
     */
    private void initViews() {
        initPreviewView();
        initRadioButtons();
        initShutterButton();
        showRadioButtons();
        initTipsView();
    }

    /**
     * Chooses the native path. The slant path passes the in-memory frames in the order third,
     * main, sub, together with the two bin paths the native side writes. The vertical path points
     * setArcSoftParams at the saved YUV files, then native code fills mCalibrationBinWide and
     * calibrationResult. Both paths end in handleNativeResult; a null JNI wrapper only logs.
     */
    final void runCalibrationAlgo() {
        if (mArcSoftJni != null) {
            int calibReturn;
            if (SLANT_ALGO) {
                Logger.debug(TAG, "runArcSoftCalibrationAlgo, run slant calibration algo");
                calibReturn = mArcSoftJni.nativeCalibProcess(
                        2050,
                        thirdPreviewWidth,
                        thirdPreviewHeight,
                        thirdYuv,
                        2050,
                        mainPreviewWidth,
                        mainPreviewHeight,
                        mainYuv,
                        2050,
                        subPreviewWidth,
                        subPreviewHeight,
                        subYuv,
                        sCalibrationFilePath + "calibrationOutput_uw.bin",  // uw bin
                        sCalibrationFilePath + "calibrationOutput_wt.bin",  // wt bin
                        calibrationResult);
                handleNativeResult(calibReturn);
                return;
            }
            Logger.debug(TAG, "runArcSoftCalibrationAlgo, run "
                    + " vertical calibration algo");
            String mainFileName = getMainYuvName();
            String subFileName = getSubYuvName();
            // For the main plus third pair in triple mode, the third camera's file replaces the
            // sub file. prepareCalibrationBuffers has already put the third camera's size in
            // subImageSize, so file and size agree.
            if (!DUAL_CAMERA && 8 != cameraType) {
                subFileName = getThirdYuvName();
            }
            if (mainFileName == null || subFileName == null) {
                Logger.error(TAG, "runArcSoftCalibrationAlgo, mainFileName or subFileName is null");
                return;
            }
            this.mArcSoftJni.setArcSoftParams(
                    sCalibrationFilePath + mainFileName, this.mainImageSize,
                    sCalibrationFilePath + subFileName, this.subImageSize,
                    getCaptureCount());
            calibReturn = this.mArcSoftJni.arcsoftCalibrationProcess(
                    this.mCalibrationBinWide, this.calibrationResult, this.declineSupported);
            handleNativeResult(calibReturn);
        } else {
            Logger.error(TAG, "runArcSoftCalibrationAlgo, CameraArcSoftJNI is null");
        }
    }

    /**
     * Uses the same two paths as runCalibrationAlgo. The non-slant path also picks the stored bin
     * to check against: the uw bin for the main plus sub pair, the wt bin for the main plus third
     * pair. Either may be null if loadCalibrationFile has not loaded it.
     */
    final void runVerificationAlgo() {
        if (mArcSoftJni != null) {
            int veriReturn;
            if (SLANT_ALGO) {
                veriReturn = mArcSoftJni.nativeVerifProcess(
                        2050,
                        thirdPreviewWidth,
                        thirdPreviewHeight,
                        thirdYuv,
                        2050,
                        mainPreviewWidth,
                        mainPreviewHeight,
                        mainYuv,
                        2050,
                        subPreviewWidth,
                        subPreviewHeight,
                        subYuv,
                        sCalibrationFilePath + "calibrationOutput_uw.bin",  // uw bin
                        sCalibrationFilePath + "calibrationOutput_wt.bin",  // wt bin
                        verificationResult);
                handleNativeResult(veriReturn);
                return;
            }
            String mainFileName = getMainYuvName();
            String subFileName = getSubYuvName();
            byte[] calibrationBin = mVerificationBinTele;
            if (!DUAL_CAMERA && 8 != cameraType) {
                subFileName = getThirdYuvName();
                calibrationBin = mCalibrationBinTele;
            }
            if (mainFileName == null || subFileName == null) {
                Logger.error(TAG, "runArcSoftVerificationAlgo, mainFileName or subFileName is null");
                return;
            }
            this.mArcSoftJni.setArcSoftParams(
                    sCalibrationFilePath + mainFileName, this.mainImageSize,
                    sCalibrationFilePath + subFileName, this.subImageSize,
                    getCaptureCount());
            veriReturn = this.mArcSoftJni.arcsoftVerificationProcess(
                    calibrationBin, this.verificationResult, this.declineSupported);
            handleNativeResult(veriReturn);
        } else {
            Logger.error(TAG, "runArcSoftVerificationAlgo, CameraArcSoftJNI is null");
        }
    }

    /**
     * Despite its name, this saves non-slant calibration output in three stages. It writes
     * mCalibrationBinWide to the sdcard bin and to persist. Then it appends rows to
     * calibrationResults.csv, and then to calibrationResultsAndOTP.csv, before copying both CSVs
     * to persist. Any exception returns false and leaves earlier stages' files written.
     */
    private boolean saveVerificationData() {

        FileWriter csvWriter;
        String calibrationCsvName = getCalibrationResultFileName();
        String binFileName = getOutputBinFileName();
        if (calibrationCsvName == null || binFileName == null) {
            Logger.error(TAG, "saveCalData, calibrateResultFileName or stereoParamsFileName is null");
            return false;
        }
        File csvFile = new File(sCalibrationFilePath + calibrationCsvName);
        File otpCsvFile = new File(sCalibrationFilePath + "calibrationResultsAndOTP.csv");
        File binFile = new File(sCalibrationFilePath + binFileName);

        FileWriter otpCsvWriter = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Deleting and recreating makes the bin hold only this run's 2048 bytes rather than a
            // mix with older content.
            if (binFile.exists()) {
                binFile.delete();
            }
            binFile.createNewFile();
            fileOutputStream = new FileOutputStream(binFile);
            fileOutputStream.write(mCalibrationBinWide);
            fileOutputStream.flush();
            EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/" + binFileName, mCalibrationBinWide);
            // getPersistFileName picks the rmw name for the main plus sub pair and the rmt name
            // for main plus third. When it is null, the extra persist copy is skipped.
            if (getPersistFileName() != null) {
                EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/" + getPersistFileName(), mCalibrationBinWide);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (!csvFile.exists()) {
                csvFile.createNewFile();
            }
            // Opened in append mode, so rows from every run pile up in the CSV.
            csvWriter = new FileWriter(csvFile, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // Dual rows take rotation from indexes 1 to 3 and shift from indexes 4 and 5 of the
            // native result.
            if (DUAL_CAMERA) {
                csvWriter.append("UW_ROTATION, ");
                for (int i = 1; i < 4; i++) {
                    csvWriter.append(calibrationResult[i] + ", ");
                }
                csvWriter.append("UW_SHIFT, ");
                for (int i = 4; i < 6; i++) {
                    csvWriter.append(calibrationResult[i] + ", ");
                }
                csvWriter.append("\n");
            } else {
                // The order of these two checks decides the triple flow. On the first pass
                // uwCalibrationResult is null, so only the UW copy is made and no row is written.
                // On the second pass the WT copy is made and both rows are written. Later passes
                // reuse the stored copies. Swapping the checks would fill both copies on the first
                // pass.
                if (calibrationResult != null && uwCalibrationResult != null && wtCalibrationResult == null) {
                    wtCalibrationResult = calibrationResult.clone();
                }
                if (calibrationResult != null && uwCalibrationResult == null) {
                    uwCalibrationResult = calibrationResult.clone();
                }
                if (wtCalibrationResult != null && uwCalibrationResult != null) {
                    csvWriter.append("WT_ROTATION, ");
                    for (int i = 1; i < 4; i++) {
                        csvWriter.append(wtCalibrationResult[i] + ", ");
                    }
                    csvWriter.append("WT_SHIFT, ");
                    csvWriter.append(wtCalibrationResult[4] + ", ");
                    csvWriter.append(wtCalibrationResult[5] + "\n");

                    csvWriter.append("UW_ROTATION, ");
                    for (int i = 1; i < 4; i++) {
                        csvWriter.append(uwCalibrationResult[i] + ", ");
                    }
                    csvWriter.append("UW_SHIFT, ");
                    csvWriter.append(uwCalibrationResult[4] + ", ");
                    csvWriter.append(uwCalibrationResult[5] + "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (csvWriter != null) {
                try {
                    csvWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (!otpCsvFile.exists()) {
                otpCsvFile.createNewFile();
            }
            otpCsvWriter = new FileWriter(otpCsvFile, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // Each OTP row starts with the device serial number from ExternFunction, followed by
            // the rotation values only.
            if (DUAL_CAMERA) {
                otpCsvWriter.append(ExternFunction.getSerialNo() + ", ");
                otpCsvWriter.append("UW_PHONE,");
                otpCsvWriter.append(calibrationResult[1] + ", ");
                otpCsvWriter.append(calibrationResult[2] + ", ");
                otpCsvWriter.append(calibrationResult[3] + "\n");
            } else {
                if (wtCalibrationResult != null && uwCalibrationResult != null) {
                    otpCsvWriter.append(ExternFunction.getSerialNo() + ", ");
                    otpCsvWriter.append("WT_PHONE,");
                    otpCsvWriter.append(wtCalibrationResult[1] + ", ");
                    otpCsvWriter.append(wtCalibrationResult[2] + ", ");
                    otpCsvWriter.append(wtCalibrationResult[3] + ", ");

                    otpCsvWriter.append("UW_PHONE,");
                    otpCsvWriter.append(uwCalibrationResult[1] + ", ");
                    otpCsvWriter.append(uwCalibrationResult[2] + ", ");
                    otpCsvWriter.append(uwCalibrationResult[3] + "\n");
                }
            }
            otpCsvWriter.flush();
            // The whole sdcard files are read back and pushed to persist, so the persist copies
            // include every row appended so far.
            byte[] fileData = CameraUtil.readFileToBytes(csvFile.getPath());
            byte[] persistData = CameraUtil.readFileToBytes(otpCsvFile.getPath());
            EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/" + calibrationCsvName, fileData);
            EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/calibrationResultsAndOTP.csv", persistData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (otpCsvWriter != null) {
                try {
                    otpCsvWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Takes the next frame from the reader and closes the Image before any early return, which
     * frees the reader's slot. The converted bytes are kept in memory by file name and written to
     * yuvPath. Name matching is by substring, so "VeriMain.yuv" also lands in mainYuv and
     * "VeriSub.yuv" in subYuv. A path matching none of the three names is still written to disk.
     */
    final void saveImageData(ImageReader imageReader, String yuvPath, int toWidth, int toHeight) {
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            Logger.error(TAG, "saveImageData, image is null, " + "so return");
            return;
        }
        byte[] yuvData = CameraUtil.getYuvDataFromImage(image, 35);
        image.close();
        if (TextUtils.isEmpty(yuvPath)) {
            Logger.error(TAG, "saveImageData， path is empty, so return");
            return;
        }
        if (yuvData == null || yuvData.length == 0) {
            Logger.error(TAG, "saveImageData, YUV is null or length is 0, so return");
        } else {
            byte[] convertedYuv = CameraUtil.convertYuvLayout(yuvData, toWidth, toHeight);
            if (yuvPath.contains("Main.yuv")) {
                mainYuv = convertedYuv;
            } else if (yuvPath.contains("Sub.yuv")) {
                subYuv = convertedYuv;
            } else if (yuvPath.contains("Third.yuv")) {
                thirdYuv = convertedYuv;
            }
            CameraUtil.writeBytesToFile(yuvPath, convertedYuv);
        }
    }

    /**
     * The slant algorithm keeps the field defaults. The dual setup and the main plus sub pair use
     * rearMainSecondThresholds; the main plus third pair uses rearMainThirdThresholds.
     */
    private void updateThresholds() {
        if (SLANT_ALGO) {
            return;
        }
        if (DUAL_CAMERA) {
            setThresholds(CalibrationConfig.rearMainSecondThresholds);
        } else if (8 == cameraType) {
            setThresholds(CalibrationConfig.rearMainSecondThresholds);
        } else {
            setThresholds(CalibrationConfig.rearMainThirdThresholds);
        }
    }

    /**
     * resultCode comes from checkCalibrationResult, where 0 means every angle was in range. After
     * a successful save, a finished calibration shows the success dialog; otherwise the next
     * camera pair is scheduled. Both cases mark all role ids as passed.
     */
    private void handleCalibrationResult(int resultCode) {
        if (resultCode == 0) {
            // The non-slant path always saves through saveVerificationData. A failed slant save
            // shows the failure dialog directly.
            if (!SLANT_ALGO || !saveSlantCalibrationData()) {
                if (SLANT_ALGO || !saveVerificationData()) {
                    showSaveFailure();
                    updateCameraResultMap(false);
                    return;
                }
            }
            if (isCalibrationComplete()) {
                showCalibrationSuccess();
            } else {
                switchToNextCamera();
            }
            updateCameraResultMap(true);
            return;
        }
        showCalibrationFailure();
        updateCameraResultMap(false);
    }

    /**
     * A range check that passes must also be written to the verification CSV before it counts. In
     * model-test mode, the final success reports onTestPassed instead of showing a dialog.
     */
    private void handleVerificationResult(int resultCode) {
        if (resultCode == 0) {
            if (!saveVerificationResult()) {
                showVerificationSaveFailure();
                updateCameraResultMap(false);
                return;
            }
            if (isCalibrationComplete()) {
                if (mbModelTest) {
                    onTestPassed();
                } else {
                    showVerificationSuccess();
                }
            } else {
                switchToNextCamera();
            }
            updateCameraResultMap(true);
            return;
        }
        showVerificationError();
        updateCameraResultMap(false);
    }

    /**
     * Non-slant triple setups need two passes. The main plus sub pair (8) leads to
     * switchToNextCamera, and the main plus third pair (11) completes. Dual and slant setups
     * finish after one pass.
     */
    private boolean isCalibrationComplete() {
        return DUAL_CAMERA || SLANT_ALGO || 8 != cameraType;
    }

    private void switchToNextCamera() {
        Logger.debug(TAG,
                "sendMessage2SwitchCamera, mCameraId: " + mCameraId + ", cali success");
        ArrayList list = cameraIdList;
        // The pair switch happens once the current camera is the last entry of cameraIdList, or
        // when the list is empty. Earlier cameras either auto-advance after 1 s in autotest mode
        // or show the result dialog.
        if (list.isEmpty() || ((Integer) list.get(list.size() - 1)).intValue() == mCameraId) {
            Logger.debug(TAG, "sendMessage2SwitchCamera,"
                    + " single capture completed, do next cali, current camera type: "
                    + cameraType);
            // The pair toggles 8 to 11 or 11 to 8. After 100 ms message 1004 is sent;
            // startCalibration removes any pending 1004 before a new run.
            cameraType = cameraType == 11 ? 8 : 11;
            mHandler.sendEmptyMessageDelayed(1004, 100);
        } else {
            if (mHandler != null
                    && CameraConfig.getBoolean(
                            "com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
                mHandler.sendEmptyMessageDelayed(1007, 1000);
            } else if (mbVerificationMode) {
                showVerificationSuccess();
            } else {
                showCalibrationSuccess();
            }
        }
    }

    /**
     * Exposure time is read as a string and parsed as a long, so the configuration value must be
     * numeric. ISO starts from the main camera key and is replaced by the second or third key when
     * that camera is open.
     */
    private void setCameraParams() {
        if (mCameraManager == null) {
            Logger.error(TAG,
                    "setCameraParamsToManager, camera manager is empty");
        } else {
            String exposureTimeKey = "com.oplus.engineercamera.configure.calibration.rear.exposure.time";
            long exposureTime = Long.parseLong(CameraConfig.getString(exposureTimeKey));
            mCameraManager.setExposureTime(exposureTime);

            String isoKey = "com.oplus.engineercamera.configure.calibration.rear.iso";
            int iso = CameraConfig.getInt(isoKey);
            if (mCameraId == mSubCameraId) {
                isoKey = "com.oplus.engineercamera.configure.calibration.second.rear.iso";
                iso = CameraConfig.getInt(isoKey);
            } else if (mCameraId == mThirdCameraId) {
                isoKey = "com.oplus.engineercamera.configure.calibration.third.rear.iso";
                iso = CameraConfig.getInt(isoKey);
            }
            mCameraManager.setIso(iso);
        }
    }

    /**
     * Rebinds the reader and capture settings for the new mCameraId between closing and resuming
     * the camera. This is the same sequence onResume uses.
     */
    final void switchCamera() {
        if (mCameraManager != null) {
            mCameraManager.closeCamera();
            setImageReaderToManager();
            setCameraParams();
            mCameraManager.setCameraId(String.valueOf(mCameraId));
            mCameraManager.setOperationMode(36871);
            mCameraManager.resume();
            Logger.debug(TAG, "switchCamera, mCameraId : " + mCameraId);
        }
    }


    /**
     * Picks the reader whose size matches the open camera: sub reader for the sub id, third reader
     * for the third id, main reader otherwise.
     */
    private void setImageReaderToManager() {
        if (mCameraManager == null) {
            Logger.error(TAG, "setImageReaderToManager,"
                    + " camera manager is empty");
        } else {
            ImageReader imageReader = mMainImageReader;
            if (mCameraId == mSubCameraId) {
                imageReader = mSubImageReader;
            } else if (mCameraId == mThirdCameraId) {
                imageReader = mThirdImageReader;
            }
            mCameraManager.setImageReader(imageReader);
        }
    }

    /**
     * Needs at least eight values. Indexes 0 to 2 are the calibration angle limits and 3 to 7 the
     * upper verification limits. A null or shorter array keeps the current values, and the log
     * still prints them. Minimum limits and the wt limits are never changed here.
     */
    private void setThresholds(
            float[] thresholds) {
        if (thresholds == null || thresholds.length < 8) {
            Logger.error(TAG, "setThresholds, thresholds is null");
        } else {
            calibrationYawThreshold = thresholds[0];
            calibrationPitchThreshold = thresholds[1];
            calibrationRollThreshold = thresholds[2];
            verificationAvgErrMax = thresholds[3];
            verificationMaxErrMax = thresholds[4];
            verificationErrRangeMax = thresholds[5];
            verificationAvgErrMaxArc = thresholds[6];
            verificationMaxErrMaxArc = thresholds[7];
        }
        Logger.debug(TAG, "setThresholds, CALIBRATION_YAW_THRESHOLD: "
                + calibrationYawThreshold + ", CALIBRATION_PITCH_THRESHOLD: "
                + calibrationPitchThreshold +
                ", CALIBRATION_ROLL_THRESHOLD: " + calibrationRollThreshold + ", "
                + "VERIFICATION_AVG_ERR_THRESHOLD_MAX: " + verificationAvgErrMax
                + ", VERIFICATION_MAX_ERR_THRESHOLD_MAX: " + verificationMaxErrMax +
                ", VERIFICATION_ERR_RGE_THRESHOLD_MAX: " + verificationErrRangeMax
                + ", VERIFICATION_AVG_ERR_THRESHOLD_MAX_ARC: "
                + verificationAvgErrMaxArc + ", VERIFICATION_MAX_ERR_THRESHOLD_MAX_ARC: "
                + verificationMaxErrMaxArc);
    }

    /**
     * Unlike showDialog, this dialog uses SingleTestDialogClickListener instead of the result
     * listener.
     */
    private void showCalibrationFileMissing() {
        postDialog(getString(R.string.camera_calibration_file_not_exist),
                getString(R.string.camera_calibration_first_tip),
                new SingleTestDialogClickListener(this));
    }

    /**
     * Each size is "WIDTHxHEIGHT". For example, "4000x3000" gives width 4000 and height 3000. A
     * null third size, as passed in dual mode, leaves the third dimensions at 0. A null main or
     * sub size throws.
     */
    private void parseImageSizes(String mainSize,
            String subSize, String thirdSize) {
        mainPreviewWidth = Integer.parseInt(mainSize.split("x")[0]);
        mainPreviewHeight = Integer.parseInt(mainSize.split("x")[1]);
        subPreviewWidth = Integer.parseInt(subSize.split("x")[0]);
        subPreviewHeight = Integer.parseInt(subSize.split("x")[1]);
        if (thirdSize != null) {
            thirdPreviewWidth = Integer.parseInt(thirdSize.split("x")[0]);
            thirdPreviewHeight = Integer.parseInt(thirdSize.split("x")[1]);
        }
    }

    /**
     * Dual mode passes null so no third size is parsed.
     */
    final void initImageSizes() {
        parseImageSizes(
                CalibrationConfig.rearCalibrationSize,
                CalibrationConfig.secondRearCalibrationSize,
                DUAL_CAMERA ? null : CalibrationConfig.thirdRearCalibrationSize);
    }

    /**
     * Returns 0 when calibration angles are in range and 1 otherwise, including when
     * calibrationResult is null. Each absolute angle must be strictly above 0 and strictly below
     * its limit. For example, yaw 0.5, pitch -1.2, roll 0.0 fails on roll with the default limits
     * of 2. Shift values are stored for the dialog but not checked.
     */
    private int checkCalibrationResult() {
        String errorMessage;
        if (calibrationResult != null) {
            if (SLANT_ALGO) {
                uwYawValue = calibrationResult[0];
                uwPitchValue = calibrationResult[1];
                uwRollValue = calibrationResult[2];
                uwShiftX = calibrationResult[3];
                uwShiftY = calibrationResult[4];
                Logger.debug(TAG,
                        "checkCalResultValue, mYawValue: "
                                + uwYawValue + ", mPitchValue: " + uwPitchValue + ", mRollValue: "
                                + uwRollValue + ", mShiftX: " + uwShiftX +
                                ", mShiftY: " + uwShiftY);
                // Only the triple slant layout carries the second pair at indexes 5 to 9, so it
                // needs at least 10 values.
                if (!DUAL_CAMERA) {
                    int length = calibrationResult.length;
                    if (length < 10) {
                        errorMessage = "checkCalResultValue, "
                                + "Calibration result length[" + calibrationResult.length
                                + "] less than 10";
                        Logger.error(TAG, errorMessage);
                        return 1;
                    }
                    wtYawValue = calibrationResult[5];
                    wtPitchValue = calibrationResult[6];
                    wtRollValue = calibrationResult[7];
                    wtShiftX = calibrationResult[8];
                    wtShiftY = calibrationResult[9];
                    Logger.debug(TAG, "checkCalResultValue, mWTYawValue: "
                            + wtYawValue + ", mWTPitchValue: " + wtPitchValue
                            + ", mWTRollValue: " + wtRollValue + ", mWTShiftX: "
                            + wtShiftX + ", mWTShiftY: " + wtShiftY);
                }
                if (Math.abs(uwYawValue) > 0.0d
                        && Math.abs(uwYawValue) < (double) calibrationYawThreshold
                        && Math.abs(uwPitchValue) > 0.0d
                        && Math.abs(uwPitchValue) < (double) calibrationPitchThreshold
                        && Math.abs(uwRollValue) > 0.0d
                        && Math.abs(uwRollValue) < (double) calibrationRollThreshold) {
                    // Dual mode has no second pair, so a first pair in range is enough.
                    if (DUAL_CAMERA) {
                        return 0;
                    }
                    if (Math.abs(wtYawValue) > 0.0d
                            && Math.abs(wtYawValue) < (double) calibrationYawThreshold
                            && Math.abs(wtPitchValue) > 0.0d
                            && Math.abs(wtPitchValue) < (double) calibrationPitchThreshold
                            && Math.abs(wtRollValue) > 0.0d
                            && Math.abs(wtRollValue) < (double) calibrationRollThreshold) {
                        return 0;
                    }
                    return 1;
                }
                return 1;
            }
            mYawValue = calibrationResult[1];
            mPitchValue = calibrationResult[2];
            mRollValue = calibrationResult[3];
            mShiftX = calibrationResult[4];
            mShiftY = calibrationResult[5];
            mShiftZ = calibrationResult[6];
            // Index 25 is the last slot of the 26-element array that prepareCalibrationBuffers
            // allocates.
            mYaxisError = calibrationResult[25];

            Logger.debug(TAG, "checkCalResultValue, mYawValue: "
                    + mYawValue + ", mPitchValue: " + mPitchValue + ", mRollValue: "
                    + mRollValue + ", mShiftX: " + mShiftX
                    + ", mShiftY: " + mShiftY + ", mShiftZ: " + mShiftZ +
                    ", mYaxis_error: " + mYaxisError);

            if (Math.abs(mYawValue) > 0.0d
                    && Math.abs(mYawValue) < (double) calibrationYawThreshold
                    && Math.abs(mPitchValue) > 0.0d
                    && Math.abs(mPitchValue) < (double) calibrationPitchThreshold
                    && Math.abs(mRollValue) > 0.0d
                    && Math.abs(mRollValue) < (double) calibrationRollThreshold) {
                return 0;
            }
            return 1;
        }
        errorMessage = "checkCalResultValue, Calibration result is empty";
        Logger.error(TAG, errorMessage);
        return 1;
    }

    /**
     * Builds the failure dialog with each checked angle beside its limit and the unchecked shifts.
     * Values come from the fields checkCalibrationResult last filled, so it must run after that
     * check.
     */
    private void showCalibrationFailure() {
        String title = getString(R.string.camera_calibrate_failed);
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.camera_reason_of_failed)
                + getString(R.string.camera_out_of_installation) + "\n");
        if (SLANT_ALGO) {
            builder.append("UWYawValue (|x| < ").append(calibrationYawThreshold).append(") : ")
                    .append(uwYawValue).append("\n");
            builder.append("UWPitchValue (|x| < ").append(calibrationPitchThreshold).append(") : ")
                    .append(uwPitchValue).append("\n");
            builder.append("UWRollValue (|x| < ").append(calibrationRollThreshold).append(") : ")
                    .append(uwRollValue).append("\n");
            builder.append("UWShiftX: ").append(uwShiftX).append("\n");
            builder.append("UWShiftY: ").append(uwShiftY).append("\n");
            if (!DUAL_CAMERA) {
                builder.append("\n");
                builder.append("WTYawValue (|x| < ").append(calibrationYawThreshold).append(") : ")
                        .append(wtYawValue).append("\n");
                builder.append("WTPitchValue (|x| < ").append(calibrationPitchThreshold).append(") : ")
                        .append(wtPitchValue).append("\n");
                builder.append("WTRollValue (|x| < ").append(calibrationRollThreshold).append(") : ")
                        .append(wtRollValue).append("\n");
                builder.append("WTShiftX: ").append(wtShiftX).append("\n");
                builder.append("WTShiftY: ").append(wtShiftY).append("\n");
            }
        } else {
            builder.append("mYawValue (|x| < ").append(calibrationYawThreshold).append(") : ")
                    .append(mYawValue).append("\n");
            builder.append("mPitchValue (|x| < ").append(calibrationPitchThreshold).append(") : ")
                    .append(mPitchValue).append("\n");
            builder.append("mRollValue (|x| < ").append(calibrationRollThreshold).append(") : ")
                    .append(mRollValue).append("\n");
            builder.append("mShiftX: ").append(mShiftX).append("\n");
            builder.append("mShiftY: ").append(mShiftY).append("\n");
        }
        showDialog(title, builder.toString());
    }

    /**
     * After a slant native calibration, reads the bin files that native code wrote to sdcard and
     * copies each to persist. It then appends rotation and shift rows to calibrationResults.csv
     * and rotation rows to the OTP CSV, and copies both CSVs to persist. It returns false on the
     * first missing file, failed read, short result or exception.
     */
    private boolean saveSlantCalibrationData() {
        String calibrationCsvName = getCalibrationResultFileName();
        if (calibrationCsvName == null) {
            Logger.error(TAG, "saveSlantCalData, calibrateResultFileName or stereoParamsFileName "
                    + "is null");
            return false;
        }
        int minTripleResultLength = 10;
        if (calibrationResult == null) {
            Logger.error(TAG, "saveSlantCalData, Calibration results is empty");
            return false;
        }
        File csvFile = new File(sCalibrationFilePath + calibrationCsvName);
        File otpCsvFile = new File(sCalibrationFilePath + "calibrationResultsAndOTP.csv");
        File uwBinFile = new File(sCalibrationFilePath + "calibrationOutput_uw.bin");
        File wtBinFile = new File(sCalibrationFilePath + "calibrationOutput_wt.bin");
        FileInputStream uwBinStream = null;
        try {
            if (!uwBinFile.exists()) {
                Logger.error(TAG, "saveSlantCalData, UW stereo bin not exist in sdcard");
                return false;
            }
            // Each read fills a fresh 2048-byte buffer. The whole array is persisted, so bytes
            // past what read returned stay zero. After the triple branch, mCalibrationBinWide
            // holds the wt bin, not the uw bin.
            mCalibrationBinWide = new byte[2048];
            uwBinStream = new FileInputStream(uwBinFile);
            if (-1 == uwBinStream.read(mCalibrationBinWide)) {
                Logger.error(TAG, "saveSlantCalData, Read UW stereo bin failed");
                return false;
            }
            EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_uw.bin", this.mCalibrationBinWide);
            if (rmwCalibrationFileName != null) {
                EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/"
                        + rmwCalibrationFileName, this.mCalibrationBinWide);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (uwBinStream != null) {
                try {
                    uwBinStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FileInputStream wtBinStream = null;
        try {
            if (!DUAL_CAMERA) {
                if (!wtBinFile.exists()) {
                    Logger.error(TAG, "saveSlantCalData, WT stereo bin not exist in sdcard");
                    return false;
                }
                mCalibrationBinWide = new byte[2048];
                wtBinStream = new FileInputStream(wtBinFile);
                if (-1 == wtBinStream.read(mCalibrationBinWide)) {
                    Logger.error(TAG, "saveSlantCalData, Read WT stereo bin failed");
                    return false;
                }
                EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/calibrationOutput_wt.bin", this.mCalibrationBinWide);
                if (rmtCalibrationFileName != null) {
                    EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/"
                            + rmtCalibrationFileName, this.mCalibrationBinWide);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (wtBinStream != null) {
                try {
                    wtBinStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FileWriter csvWriter = null;
        try {
            if (!csvFile.exists()) {
                csvFile.createNewFile();
            }
            csvWriter = new FileWriter(csvFile, true);
            if (DUAL_CAMERA) {
                csvWriter.append("UW_ROTATION");
                for (int i = 0; i < 3; i++) {
                    csvWriter.append(", " + calibrationResult[i]);
                }
                csvWriter.append(", UW_SHIFT");
                for (int i = 3; i < 5; i++) {
                    csvWriter.append(", " + calibrationResult[i]);
                }
                csvWriter.append("\n");
            } else if (calibrationResult.length < minTripleResultLength) {
                Logger.error(TAG, "saveCalData, Calibration result length is "
                        + calibrationResult.length + " less than 10");
                return false;
            } else {
                csvWriter.append("WT_ROTATION");
                // In the slant layout, rotation is at indexes 0 to 2 (first pair) and 5 to 7
                // (second pair), and shift at 3 and 4 or 8 and 9. The second pair's row is written
                // first.
                for (int i = 5; i < 8; i++) {

                    csvWriter.append(", " + calibrationResult[i]);
                }
                csvWriter.append(", WT_SHIFT");
                csvWriter.append(", " + calibrationResult[8]);
                csvWriter.append(", " + calibrationResult[9] + "\n");

                csvWriter.append("UW_ROTATION");

                for (int i = 0; i < 3; i++) {
                    csvWriter.append(", " + calibrationResult[i]);
                }
                csvWriter.append(", UW_SHIFT");
                csvWriter.append(", " + calibrationResult[3]);
                csvWriter.append(", " + calibrationResult[4] + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (csvWriter != null) {
                try {
                    csvWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FileWriter otpCsvWriter = null;
        try {
            if (!otpCsvFile.exists()) {
                otpCsvFile.createNewFile();
            }
            otpCsvWriter = new FileWriter(otpCsvFile, true);
            if (DUAL_CAMERA) {
                otpCsvWriter.append(ExternFunction.getSerialNo() + ", ");
                otpCsvWriter.append("UW_PHONE");
                for (int i = 0; i < 3; i++) {
                    otpCsvWriter.append(", " + calibrationResult[i]);
                }
            } else {
                otpCsvWriter.append(ExternFunction.getSerialNo() + ", ");
                otpCsvWriter.append("WT_PHONE");
                for (int i = 5; i < 8; i++) {
                    otpCsvWriter.append(", " + calibrationResult[i]);
                }
                otpCsvWriter.append(", UW_PHONE");
                for (int i = 0; i < 3; i++) {
                    otpCsvWriter.append(", " + calibrationResult[i]);
                }

            }
            otpCsvWriter.append("\n");
            otpCsvWriter.flush();
            byte[] csvData = CameraUtil.readFileToBytes(csvFile.getPath());
            byte[] otpCsvData = CameraUtil.readFileToBytes(otpCsvFile.getPath());

            EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/"
                    + calibrationCsvName, csvData);
            EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/"
                    + "calibrationResultsAndOTP.csv", otpCsvData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (otpCsvWriter != null) {
                try {
                    otpCsvWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Appends verification values to verificationResults.csv and copies the whole file to persist.
     * The slant layout splits verificationResult in half: with 6 values, the dual row holds
     * indexes 0 to 2, and the triple row holds 3 to 5 as WT followed by 0 to 2 as UW. A null
     * verificationResult throws inside the try block, so it returns false.
     */
    private boolean saveVerificationResult() {
        String verificationCsvName = getVerificationCsvName();
        if (verificationCsvName == null) {
            Logger.error(TAG, "saveVerData, verificationResultFileName is null");
            return false;
        }

        File file = new File(sCalibrationFilePath + verificationCsvName);
        FileWriter fileWriter = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileWriter = new FileWriter(file, true);
            if (SLANT_ALGO) {
                if (DUAL_CAMERA) {
                    fileWriter.append("UW");
                    for (int i = 0; i < verificationResult.length / 2; i++) {
                        fileWriter.append(", " + verificationResult[i]);
                    }
                } else {
                    fileWriter.append("WT");
                    for (int i2 = verificationResult.length / 2;
                         i2 < verificationResult.length; i2++) {
                        fileWriter.append("," + verificationResult[i2]);
                    }

                    fileWriter.append(", UW");
                    for (int i2 = 0; i2 < verificationResult.length / 2; i2++) {
                        fileWriter.append(", " + verificationResult[i2]);
                    }
                }

                fileWriter.append("\n");
            } else if (DUAL_CAMERA) {
                fileWriter.append("UW,");
                for (int i = 0; i < verificationResult.length; i++) {
                    fileWriter.append(verificationResult[i] + ",");
                }
                fileWriter.append("\n");
            } else {
                // Works like the calibration CSV path. The first triple pass only stores the UW
                // copy and writes nothing, and the second pass stores the WT copy and writes both.
                // An empty pass still flushes and copies the file to persist and returns true.
                if (verificationResult != null && uwVerificationResult != null
                        && wtVerificationResult == null) {
                    wtVerificationResult = verificationResult.clone();
                }
                if (verificationResult != null && uwVerificationResult == null) {
                    uwVerificationResult = verificationResult.clone();
                }
                if (uwVerificationResult != null && wtVerificationResult != null) {
                    fileWriter.append("WT,");
                    for (int i2 = 0; i2 < wtVerificationResult.length; i2++) {
                        fileWriter.append(wtVerificationResult[i2] + ",");
                    }

                    fileWriter.append("UW,");
                    for (int i2 = 0; i2 < uwVerificationResult.length; i2++) {
                        fileWriter.append(uwVerificationResult[i2] + ",");
                    }

                    fileWriter.append("\n");
                }
            }
            fileWriter.flush();
            byte[] bytes = CameraUtil.readFileToBytes(file.getPath());
            EngineerHalHelper.saveVendorFile("/mnt/vendor/persist/dual_camera_calibration/"
                    + verificationCsvName, bytes);
            Logger.verbose(TAG, "saveVerData, success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes message 1006, which startCalibration posted 20 s ahead, so it does not fire after a
     * result has arrived. A zero return goes on to the range checks; any other value is reported
     * as a wrong scene.
     */
    private void handleNativeResult(int ret) {
        mHandler.removeMessages(1006);
        if (ret == 0) {
            showResult();
        } else {
            showVerificationFailure();
        }
        Logger.debug(TAG, "checkResult, ret: " + ret);
    }

    /**
     * The mode fixed in initIntent decides which check and result handler run.
     */
    private void showResult() {
        if (mbVerificationMode) {
            handleVerificationResult(checkVerificationResult());
        } else {
            handleCalibrationResult(checkCalibrationResult());
        }
    }

    private void showWrongSceneFailure() {
        showDialog(getString(R.string.camera_calibrate_failed),
                getString(R.string.camera_wrong_calibration_scene_tip));
    }

    /**
     * Returns true when capture may go ahead. A false return means a retry message is already
     * pending.
     */
    private boolean checkFocusState() {
        Logger.debug(TAG,
                "checkFocus, mAfState: " + afState + ", mAECSettle: "
                        + aecSettled + ", mbFristTakepic: "
                        + firstTakePicture);
        int[] supportedFocusModes = Camera2Characteristics.getSupportedFocusModes(mCameraId);
        // A single supported focus mode OFF counts as fixed focus and skips the AF wait.
        // Otherwise afState must be PASSIVE_FOCUSED, or the capture retries 3 s later, and the previous retry is
        // removed first so only one stays pending.
        if (supportedFocusModes != null && 1 == supportedFocusModes.length
                && supportedFocusModes[0] == CaptureRequest.CONTROL_AF_MODE_OFF) {
            Logger.debug(TAG, "checkFocus, Focus is fixed mode.");
        } else if (CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED != afState) {
            mHandler.removeMessages(1001);
            mHandler.sendEmptyMessageDelayed(1001, 3000);
            return false;
        } else {
            Logger.debug(TAG, "checkFocus, AF is in focus.");
        }
        return true;
    }

    private void showSaveFailure() {
        showDialog(getString(R.string.camera_calibrate_failed),
                getString(R.string.camera_result_saved_failed));
    }

    private void showCalibrationSuccess() {
        showDialog(getString(R.string.camera_calibrate_success),
                getString(R.string.camera_result_saved_in) + sCalibrationFilePath);
    }

    private void showVerificationSaveFailure() {
        showDialog(getString(R.string.camera_verificate_failed),
                getString(R.string.camera_result_saved_failed));
    }

    /**
     * Only the first pair's errors are shown. The second pair's slant values stay in the wt
     * fields.
     */
    private void showVerificationSuccess() {
        showDialog(getString(R.string.camera_verificate_success),
                getString(R.string.camera_result_saved_in) + sCalibrationFilePath
                        + "\nmAvgError: " + avgError + "\nmMaxError: " + maxError
                        + "\nmErrRange: " + errRange);
    }

    /**
     * Returns 0 when verification errors are in range and 1 otherwise. In slant triple mode, the
     * second pair at indexes 3 to 5 is checked first against the wt limits, and a failure there
     * returns before the first pair is checked. The first pair then passes by either window. For
     * example, avg 5, max 10 passes the first window; an avg of exactly 0 fails both, since each
     * bound is strict.
     */
    private int checkVerificationResult() {
        if (SLANT_ALGO && !DUAL_CAMERA) {
            // The six-slot array comes from prepareCalibrationBuffers, so this guard holds only if
            // native code returns a shorter array.
            if (verificationResult.length < 6) {
                Logger.error(TAG, "checkVelResultValue, "
                        + "verification results error length is"
                        + verificationResult.length);
                return 1;
            }
            wtAvgError = verificationResult[3];
            wtMaxError = verificationResult[4];
            wtErrRange = verificationResult[5];
            Logger.debug(TAG, "checkVelResultValue, mWTAvgError: "
                    + wtAvgError + ", mWTMaxError: " + wtMaxError + ", mWTErrRange: " + wtErrRange);
            int calibrationWtRet;
            if (wtAvgError > wtAvgErrMin && wtAvgError < wtAvgErrMax
                    && wtMaxError > wtMaxErrMin && wtMaxError < wtMaxErrMax) {
                calibrationWtRet = 0;
            } else if (wtAvgError > wtAvgErrMinArc && wtAvgError < wtAvgErrMaxArc
                    && wtMaxError > wtMaxErrMinArc && wtMaxError < wtMaxErrMaxArc
                    && wtErrRange > wtErrRangeMin && wtErrRange < wtErrRangeMax) {
                calibrationWtRet = 0;
            } else {
                calibrationWtRet = 1;
            }
            if (1 == calibrationWtRet) {
                Logger.error(TAG, "checkVelResultValue, WT verifi result error.");
                return calibrationWtRet;
            }
        }
        avgError = verificationResult[0];
        maxError = verificationResult[1];
        errRange = verificationResult[2];
        Logger.debug(TAG, "checkVelResultValue, mAvgError: "
                + avgError + ", mMaxError: " + maxError + ", mErrRange: " + errRange);
        if (avgError > verificationAvgErrMin && avgError < verificationAvgErrMax
                && maxError > verificationMaxErrMin && maxError < verificationMaxErrMax) {
            return 0;
        }
        if (avgError > verificationAvgErrMinArc && avgError < verificationAvgErrMaxArc
                && maxError > verificationMaxErrMinArc && maxError < verificationMaxErrMaxArc
                && errRange > verificationErrRangeMin && errRange < verificationErrRangeMax) {
            return 0;
        }
        return 1;
    }

    /**
     * Every result dialog closes through SingleTestResultListener.
     */
    private void showDialog(String title, String message) {
        postDialog(title, message, new SingleTestResultListener(this));
    }

    /**
     * Posting through mHandler runs the dialog task on that handler's thread, not the caller's.
     * This lets result handling that started on a worker or reader thread still show a dialog.
     */
    private void postDialog(String title, String message,
            DialogInterface.OnClickListener listener) {
        mHandler.post(new SingleTestDialogTask(this, title, message, listener));
    }

    private void initShutterButton() {
        shutterButton = findViewById(R.id.oplus_camera_cal_shutter_btn);
        shutterButton.setOnClickListener(clickListener);
    }

    private void initTipsView() {
        mTipsView = findViewById(R.id.tips_view_id);
        mTipsView.setTextColor(Color.YELLOW);
    }

    /**
     * A fresh thread is created for each run. Its reference is kept so onCaptureTimeout and
     * onBackPressed can interrupt it.
     */
    private void startCaptureThread() {
        mCaptureThread = new Thread(new SingleTestVerificationTask(this));
        mCaptureThread.start();
    }

    private void showVerificationError() {
        showDialog(getString(R.string.camera_verificate_failed),
                getString(R.string.camera_reason_of_failed)
                        + ": " + getString(R.string.camera_verificate_out_of_limit)
                        + "\n" + "mAvgError: " + avgError + ", "
                        + "mMaxError: " + maxError + ", " + "mErrRange: " + errRange);
    }

    private void showWrongVerificationScene() {
        showDialog(getString(R.string.camera_verificate_failed),
                getString(R.string.camera_wrong_verification_scene_tip));
    }

    /**
     * Must run before createImageReaders, which passes these handlers to the listeners. A null
     * handler would make ImageReader use the calling thread's looper.
     */
    private void startBackgroundThreads() {
        Logger.debug(TAG, "startDualBackgroundThread");
        wideBackgroundThread = new HandlerThread("CameraWideBackground");
        wideBackgroundThread.start();
        wideBackgroundHandler = new Handler(wideBackgroundThread.getLooper());

        teleBackgroundThread = new HandlerThread("CameraTeleBackground");
        teleBackgroundThread.start();
        teleBackgroundHandler = new Handler(teleBackgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already due on each looper run before the thread ends. The null
     * checks make repeated calls harmless.
     */
    public void stopBackgroundThreads() {
        if (wideBackgroundThread != null) {
            Logger.debug(TAG, "stopWideBackgroundThread");
            wideBackgroundThread.quitSafely();
            wideBackgroundThread = null;
            wideBackgroundHandler = null;
        }
        if (teleBackgroundThread != null) {
            Logger.debug(TAG, "stopTeleBackgroundThread");
            teleBackgroundThread.quitSafely();
            teleBackgroundThread = null;
            teleBackgroundHandler = null;
        }
    }

    /**
     * Uses the camera id from the intent, or resolves one when the extra is 0 or absent.
     * Resolution takes the first two (dual) or three physical ids of a logical camera and fills
     * cameraIdList and cameraResultMap. With one physical id or none, it returns early, leaving
     * the role ids at -1 and the list empty. A caller-supplied non-zero id also leaves the list
     * and map empty. An empty list makes switchToNextCamera go straight to the pair switch and
     * makes allCamerasDone return true.
     */
    private void initCameraIds() {
        Intent intent = getIntent();
        mCameraId = intent.getIntExtra("dual_camera_extra_id", -1);
        if (mCameraId == 0 || -1 == mCameraId) {
            String logicalCameraId = String.
                    valueOf(Camera2Characteristics.findCameraIdByType(12));
            String[] physicalCameraIds = Camera2Characteristics.getPhysicalCameraIds(logicalCameraId);
            if (physicalCameraIds.length <= 1) {
                Logger.error(TAG, "initCameraId, physical ids is empty");
                return;
            }
            int cameraCount = Math.min(DUAL_CAMERA ? 2 : 3, physicalCameraIds.length);
            for (int i = 0; i < cameraCount; i++) {
                cameraIdList.add(Integer.valueOf(Integer.parseInt(physicalCameraIds[i])));
                cameraResultMap.put(Integer.parseInt(physicalCameraIds[i]), false);
            }
            // The chosen ids are written back as normalized strings into the first slots. Slots
            // past the count keep their original values, and the whole array is still passed to
            // the role lookups.
            for (int i = 0; i < cameraIdList.size(); i++) {
                physicalCameraIds[i] = ((Integer) cameraIdList.get(i)).toString();
            }
            mMainCameraId = Integer.parseInt(Camera2Characteristics.getMainPhysicalId(physicalCameraIds));
            mSubCameraId = Integer.parseInt(Camera2Characteristics.getSubPhysicalId(physicalCameraIds));
            // Only a third chosen id can give a third role, so in dual mode mThirdCameraId stays
            // -1.
            if (cameraIdList.size() > 2) {
                String thirdPhysicalId =
                        Camera2Characteristics.getThirdPhysicalId(physicalCameraIds);
                if (thirdPhysicalId != null) {
                    mThirdCameraId = Integer.parseInt(thirdPhysicalId);
                }
            }
            if (cameraIdList.size() != 0) {
                // The first chosen physical id is the one opened first.
                mCameraId = (Integer) cameraIdList.get(0);
            }
            Logger.debug(TAG, "initCameraId, test cameraID size:" + cameraIdList.size());
        }
        // The optional size extra is "WxH,WxH", main then sub. For example, "4000x3000,3264x2448"
        // gives main 4000x3000 and sub 3264x2448.
        String stringExtra = intent.getStringExtra("dual_camera_extra_size");
        if (stringExtra != null) {
            Logger.info(TAG, "initCameraId, dualCameraSize: " + stringExtra);
            mainPreviewWidth = Integer.parseInt(stringExtra.split(",")[0].split("x")[0]);
            mainPreviewHeight = Integer.parseInt(stringExtra.split(",")[0].split("x")[1]);
            subPreviewWidth = Integer.parseInt(stringExtra.split(",")[1].split("x")[0]);
            subPreviewHeight = Integer.parseInt(stringExtra.split(",")[1].split("x")[1]);
        }
        Logger.info(TAG, "initCameraId, CameraIds: " + cameraIdList);
    }

    /**
     * Missing extras read as false. In dual mode the dual verification key replaces the triple
     * one, so only the extra that matches the setup counts.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mbVerificationMode = intent.getBooleanExtra("triple_camera_verification", false);
            mbModelTest = intent.getBooleanExtra("model_test", false);
            if (DUAL_CAMERA) {
                mbVerificationMode = intent.getBooleanExtra("dual_camera_verification", false);
            }
            Logger.info(TAG, "initIntent, mbInVerificationMode: "
                    + mbVerificationMode + ", mbInModelTest: " + mbModelTest +
                    ", is slant calibration: " + SLANT_ALGO);
        }
    }

    /**
     * Must run before each capture thread starts, because the native calls write into these
     * arrays. The sub size follows the current pair. Result buffers are created once and reused,
     * so values from a previous run stay until native code overwrites them. Thresholds are re-read
     * every time because cameraType may have toggled.
     */
    private void prepareCalibrationBuffers() {
        if (mainImageSize == null) {
            mainImageSize = new int[2];
        }
        if (subImageSize == null) {
            subImageSize = new int[2];
        }
        mainImageSize[0] = mainPreviewWidth;
        mainImageSize[1] = mainPreviewHeight;
        if (!DUAL_CAMERA && 11 == cameraType) {
            subImageSize[0] = thirdPreviewWidth;
            subImageSize[1] = thirdPreviewHeight;
        } else {
            subImageSize[0] = subPreviewWidth;
            subImageSize[1] = subPreviewHeight;
        }
        if (mbVerificationMode) {
            if (verificationResult == null) {
                // The slant result holds two pairs of three errors; the non-slant result holds one
                // set of three.
                verificationResult = new double[SLANT_ALGO ? 6 : 3];
            }
        } else if (mCalibrationBinWide == null
                && calibrationResult == null) {
            mCalibrationBinWide = new byte[2048];
            calibrationResult = new double[26];
        }
        updateThresholds();
    }

    /**
     * Requires textureView from initViews. The manager reports capture results through
     * captureCallback and camera events through captureCallbacks.
     */
    private void createCameraManager() {
        mCameraManager = new EngineerCameraManager(
                this, textureView, null, null,
                captureCallback
        );
        mCameraManager.setCameraEventListener(captureCallbacks);
    }

    /**
     * Each reader holds up to three YUV_420_888 frames at its camera's calibration size, so sizes
     * must be parsed first. In dual mode the third reader stays null.
     */
    final void createImageReaders() {
        mMainImageReader = ImageReader.newInstance(
                mainPreviewWidth, mainPreviewHeight, ImageFormat.YUV_420_888, 3);
        mMainImageReader.setOnImageAvailableListener(wideLensListener, wideBackgroundHandler);

        mSubImageReader = ImageReader.newInstance(
                subPreviewWidth, subPreviewHeight, ImageFormat.YUV_420_888, 3);
        mSubImageReader.setOnImageAvailableListener(uwLensListener, teleBackgroundHandler);

        if (!DUAL_CAMERA) {
            mThirdImageReader = ImageReader.newInstance(
                    thirdPreviewWidth, thirdPreviewHeight, ImageFormat.YUV_420_888, 3);
            mThirdImageReader.setOnImageAvailableListener(teleLensListener, teleBackgroundHandler);
        }
    }

    /**
     * Creates the output folder and removes stale raw YUV files for the current pair. cameraType
     * is 8 when onCreate runs, so the Rmw paths are the ones removed then. The raw files sit in
     * other folders that are not created here.
     */
    private void prepareOutputFiles() {
        File outputDir = new File(sCalibrationFilePath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        File calibrationFile = new File(sCalibrationFilePath);
        if (!calibrationFile.exists()) {
            calibrationFile.mkdirs();
        }
        File calibrationRawFile = new File(getCalibrationYuvPath());
        if (calibrationRawFile.exists()) {
            calibrationRawFile.delete();
        }
        File verificationRawFile = new File(getVerificationYuvPath());
        if (verificationRawFile.exists()) {
            verificationRawFile.delete();
        }
    }

    /**
     * Advances mCameraId to the next listed id and checks its radio button. On the last id nothing
     * changes. An id not in the list gives indexOf -1, so the first listed id is chosen.
     */
    private void selectNextCamera() {
        int indexOf = cameraIdList.indexOf(mCameraId) + 1;
        if (indexOf < cameraIdList.size()) {
            mCameraId = (Integer) cameraIdList.get(indexOf);
            Logger.debug(TAG, "updateRadioView, mCameraId: "
                    + mCameraId + ", index:" + indexOf + ", size:" + cameraIdList.size());
            (mCameraId == mSubCameraId ? wideRadioButton :
                    (mCameraId == mThirdCameraId ? teleRadioButton : mainRadioButton))
                    .setChecked(true);
        }
    }

    /**
     * The tele button becomes visible only when a third camera is in use.
     */
    private void showRadioButtons() {
        mainRadioButton.setVisibility(View.VISIBLE);
        wideRadioButton.setVisibility(View.VISIBLE);
        if (!DUAL_CAMERA) {
            teleRadioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These names decide both the file read by the vertical native path and, through substring
     * matching in saveImageData, which in-memory buffer a frame fills.
     */
    final String getMainYuvName() {
        if (mbVerificationMode) {
            return "VeriMain.yuv";
        }
        return "Main.yuv";
    }

    final String getSubYuvName() {
        if (mbVerificationMode) {
            return "VeriSub.yuv";
        }
        return "Sub.yuv";
    }

    final String getThirdYuvName() {
        if (mbVerificationMode) {
            return "VeriThird.yuv";
        }
        return "Third.yuv";
    }

    /**
     * The order is needed: cancel a pending pair switch, reset flags, size the buffers, arm
     * message 1006 for 20 s, and only then start the capture thread that uses those buffers.
     */
    final void startCalibration() {
        mHandler.removeMessages(1004);
        mbCaptureDone = false;
        mbCalibrationDone = false;
        prepareCalibrationBuffers();
        mHandler.removeMessages(1006);
        mHandler.sendEmptyMessageDelayed(1006, 20 * 1000);
        startCaptureThread();
    }

    /**
     * The main plus sub pair (or dual mode) uses the rmw name, and the main plus third pair uses
     * the rmt name.
     */
    private String getPersistFileName() {
        return DUAL_CAMERA || 8 == cameraType ?
                rmwCalibrationFileName : rmtCalibrationFileName;
    }

    private String getVerificationCsvName() {
        return "verificationResults.csv";
    }

    /**
     * Follows the same pair rule as getPersistFileName and must match the bin names that
     * loadCalibrationFile reads.
     */
    private String getOutputBinFileName() {
        return DUAL_CAMERA || 8 == cameraType ?
                "calibrationOutput_uw.bin" : "calibrationOutput_wt.bin";
    }

    private String getCalibrationResultFileName() {
        return "calibrationResults.csv";
    }

    /**
     * Both raw-path getters pick Rmw paths for the main plus sub pair and Rmt paths otherwise.
     * Only prepareOutputFiles uses them.
     */
    private String getCalibrationYuvPath() {
        return 8 == cameraType ?
                sCalibrationRawPathRmwWide : sCalibrationRawPathRmtWide;
    }

    private String getVerificationYuvPath() {
        return 8 == cameraType ?
                sVerificationRawPathRmwTele : sVerificationRawPathRmtTele;
    }

    private static final String sCalibrationFilePath = "/sdcard/dual_camera_calibration/";
    private static final String sCalibrationRawPathRmwWide =
            "/sdcard/dual_calibration/RmwWide.yuv";
    private static final String sCalibrationRawPathRmtWide =
            "/sdcard/dual_calibration/RmtWide.yuv";
    private static final String sVerificationRawPathRmwTele =
            "/sdcard/dual_verification/RmwTele.yuv";
    private static final String sVerificationRawPathRmtTele =
            "/sdcard/dual_verification/RmtTele.yuv";

    /**
     * Any view id other than tele or wide selects the main camera. An unresolved role id sets
     * mCameraId to -1.
     */
    final void setCameraIdFromView(int viewId) {
        int cameraId;
        switch (viewId) {
            case R.id.open_camera_arcsoft_tele:
                cameraId = mThirdCameraId;
                break;
            case R.id.open_camera_arcsoft_wide:
                cameraId = mSubCameraId;
                break;
            default:
                cameraId = mMainCameraId;
                break;
        }
        mCameraId = cameraId;
    }

    /**
     * Writes the same flag for all role ids, not just the open camera. A role id still at -1 is
     * added as its own key, which allCamerasDone then also checks.
     */
    private void updateCameraResultMap(boolean passed) {
        HashMap resultMap = cameraResultMap;
        if (resultMap != null) {
            resultMap.put(mMainCameraId, passed);
            cameraResultMap.put(mSubCameraId, passed);
            if (!DUAL_CAMERA) {
                cameraResultMap.put(mThirdCameraId, passed);
            }
        }
    }

    /**
     * Returns true only when every entry in cameraResultMap is true, and also when the map is
     * empty.
     */
    final boolean allCamerasDone() {
        Iterator it = cameraResultMap.keySet().iterator();
        while (it.hasNext()) {
            if (!((Boolean) cameraResultMap.get((Integer) it.next()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * interrupt only sets the thread's interrupt status. The capture task stops only if it checks
     * that status or is blocked in an interruptible call.
     */
    final void onCaptureTimeout() {
        if (mCaptureThread != null) {
            mCaptureThread.interrupt();
            mCaptureThread = null;
        }
        Toast.makeText(this, "TimeOut", Toast.LENGTH_SHORT).show();
    }

    /**
     * The count passed to setArcSoftParams: 1 for dual mode or the main plus sub pair, 2 for the
     * main plus third pair.
     */
    private int getCaptureCount() {
        if (DUAL_CAMERA) {
            return 1;
        }
        return 8 == cameraType ? 1 : 2;
    }

    /**
     * Moves to the next camera in the list, then replaces any pending message 1001 with a new one
     * due in 3 s.
     */
    final void onCalibrationSuccess() {
        Toast.makeText(this, R.string.test_suc, Toast.LENGTH_SHORT).show();
        selectNextCamera();
        Handler handler = mHandler;
        if (handler != null) {
            handler.removeMessages(1001);
            mHandler.sendEmptyMessageDelayed(1001, 3000);
        }
    }

    /**
     * The capture thread is interrupted first so it cannot report after leaving. In model-test
     * verification, a missing calibration bin reports onTestFailed and skips the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (mCaptureThread != null) {
            mCaptureThread.interrupt();
            mCaptureThread = null;
        }
        if (mbModelTest && mbVerificationMode) {
            if (!loadCalibrationFile()) {
                onTestFailed();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Cancels pending delayed messages 1004, 1003, 1006 and 1001 so they do not fire while the
     * camera is paused.
     */
    @Override
    protected void onPause() {
        if (mCameraManager != null) {
            mCameraManager.pause();
        }
        mHandler.removeMessages(1004);
        mHandler.removeMessages(1003);
        mHandler.removeMessages(1006);
        mHandler.removeMessages(1001);
        super.onPause();
    }

    /**
     * Rebinds the reader and settings for the current mCameraId on every resume, because the
     * selected camera may have changed while paused.
     */
    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume, mbVerificationMode: " + mbVerificationMode);
        if (mCameraManager != null) {
            setImageReaderToManager();
            setCameraParams();
            mCameraManager.setCameraId(String.valueOf(mCameraId));
            mCameraManager.setOperationMode(36871);
            mCameraManager.resume();
        }
        super.onResume();
    }

    /**
     * Releases the camera before closing its readers, and stops the listener threads last so their
     * handlers outlive the readers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        if (mMainImageReader != null) {
            mMainImageReader.close();
            mMainImageReader = null;
        }
        if (mSubImageReader != null) {
            mSubImageReader.close();
            mSubImageReader = null;
        }
        if (mThirdImageReader != null) {
            mThirdImageReader.close();
            mThirdImageReader = null;
        }
        stopBackgroundThreads();
    }
}
