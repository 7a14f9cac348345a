/*
 * Runs a factory test that calibrates or verifies a stereo camera pair behind one logical camera.
 * Its main and sub physical cameras feed two YUV ImageReaders, each served on its own background
 * thread. runCalibrationAlgo or runVerificationAlgo hand the saved YUV files and their sizes to
 * the native arcSoftJni object, and the returned numbers are checked against per-camera
 * thresholds, saved to sdcard and vendor storage, and reported through dialogs or toasts. Intent
 * extras and CameraConfig flags choose calibration or verification and dual or per-camera file
 * naming, while cameraId selects file names, sizes, thresholds and the checked radio button.
 * uiHandler carries every delayed message and UI post, and cameraPassedMap collects each camera's
 * pass or fail for onStop to report.
 */
package com.oplus.engineercamera.arcsofttest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import engineer.calibration.CalibrationConfig;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.type.TestItem;
import app.log.Logger;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.ui.RotatableTextView;
import com.oplus.engineercamera.utils.ExternFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CameraArcSoftCalibrationTest extends ModelTestBaseActivity {
    private static final String TAG = "CameraArcSoftCalibrationTest";
    private static final String DUAL_CALIBRATION_PATH = "/sdcard/dual_calibration/";
    private static final String DUAL_VERIFICATION_PATH = "/sdcard/dual_verification/";
    private static final String MAIN_FILE_NAME = "Main.yuv";
    private static final String WIDE_FILE_NAME = "RmwWide.yuv";
    private static final String TELE_FILE_NAME = "RmwTele.yuv";
    private static final String RMT_WIDE_FILE_NAME = "RmtWide.yuv";
    private static final String RMT_FILE_NAME = "RmtTele.yuv";
    private static final String FMW_WIDE_FILE_NAME = "FmwWide.yuv";
    private static final String FMW_FILE_NAME = "FmwTele.yuv";
    private static final String VERI_PIC_NAME = "VeriPic.jpg";
    private static final String CALI_PIC_NAME = "CaliPic.jpg";
    private static final String SUB_FILE_NAME = "Sub.yuv";
    private static final String STEREO_PARAM_FILE_NAME = "stereoParams.bin";
    private static final String RMW_STEREO_PARAM_FILE_NAME = "rmwStereoParams.bin";
    private static final String RMT_STEREO_PARAM_FILE_NAME = "rmtStereoParams.bin";
    private static final String FMW_STEREO_PARAM_FILE_NAME = "fmwStereoParams.bin";
    private static final int EXIT_TESTING_DELAY = 3000;

    /**
     * Calibration passes only when the absolute yaw, pitch and roll are each above 0 and below
     * these limits. Verification uses the Min/Max pairs below as open intervals. setThresholds can
     * replace the eight upper limits per camera, but the Min values are never changed.
     */
    private float calibYawThreshold = 3.0F;
    private float calibPitchThreshold = 3.0F;
    private float calibRollThreshold = 3.0F;
    private float avgErrMin = 0f;
    private float avgErrMax = 8.0F;
    private float maxErrMin = 0f;
    private float maxErrMax = 11.0F;
    private float errRangeMin = 0f;
    private float errRangeMax = 12.0F;
    private float arcAvgErrMin = 0f;
    private float arcAvgErrMax = 32.0F;
    private float arcMaxErrMin = 0f;
    private float arcMaxErrMax = 42.0F;
    /**
     * Owns the open camera, the preview and the slot readers; it must exist before
     * initImageReaders, which hands it the readers.
     */
    EngineerCameraManager cameraController;
    AlertDialog.Builder dialogBuilder;
    boolean verificationMode = false;
    boolean modelTestMode = false;
    boolean afTriggered = false;
    boolean busy = false;
    boolean waitingResult = false;
    private TextureView previewView;
    private ImageReader wideReader;
    private ImageReader teleReader;
    private boolean dualMode = false;
    /**
     * Ordered list of camera ids to test in sequence, filled by initCameraIds only when the intent
     * did not name a camera; isLastCamera and advanceToNextCamera walk it.
     */
    private ArrayList cameraIds;
    /**
     * Maps each camera id under test to whether its last run passed; every entry starts false, and
     * markCameraResult only updates keys already present.
     */
    private HashMap cameraPassedMap;
    int wideWidth = 0;
    int wideHeight = 0;
    int teleWidth = 0;
    int teleHeight = 0;
    int cameraId = 0;
    /**
     * Compared with 1 in checkCaptureCondition; it starts at -1 and is not set anywhere in this
     * class.
     */
    int aeSettled = -1;
    int afState = -1;
    private RadioGroup typeSelector;
    private RadioButton wideRadio = null;
    private RadioButton teleRadio = null;
    private RadioButton frontRadio = null;
    private ImageButton shutterButton;
    private RotatableTextView tipsView;
    /**
     * Lets the very first capture through checkCaptureCondition regardless of the exposure state;
     * it is cleared on that first call.
     */
    private boolean firstTakePicture = true;
    private CameraArcSoftCalibrationJNI arcSoftJni;
    private int[] wideSize = null;
    private int[] teleSize = null;
    private double yawValue = 0;
    private double pitchValue = 0;
    private double rollValue = 0;
    private double shiftX = 0;
    private double shiftY = 0;
    private double shiftZ = 0;
    private double yAxisError = 0;
    private double avgError = 0;
    private double maxError = 0;
    private double errRange = 0;
    /**
     * Output arrays for the native calls: calibResults is read at indices 1 to 6 and 25, and
     * verificationResults at indices 0 to 2, so prepareBuffers allocates 26 and 3 entries.
     */
    private double[] calibResults = null;
    private double[] verificationResults = null;
    /**
     * calibFileData holds stereo params loaded from disk for verification; calibData is the
     * 2048-byte buffer written to the stereo params file after calibration.
     */
    private byte[] calibFileData = null;
    private byte[] calibData = null;
    private HandlerThread wideThread = null;
    private Handler wideHandler = null;
    private HandlerThread teleThread = null;
    private Handler teleHandler = null;
    Thread algoThread = null;
    /**
     * Every delayed message and every dialog or toast post goes through this handler, so onPause
     * and onCheckResult can cancel pending work by message code.
     */
    final Handler uiHandler = new ArcSoftMessageHandler(this);
    /**
     * Passed unchanged to both native processing calls.
     */
    private boolean declineSupport = CameraConfig.getBoolean(
            "com.oplus.engineercamera.configure.arcsoft.decline.support");
    private ImageReader.OnImageAvailableListener wideImageListener = new MainYuvImageListener(this);
    private View.OnClickListener shutterListener = new StartClickListener(this);
    private RadioGroup.OnCheckedChangeListener typeChangeListener = new ModeCheckedChangeListener(this);
    private CameraCaptureSession.CaptureCallback captureCallback = new AfStateCaptureCallback(this);
    private ImageReader.OnImageAvailableListener teleImageListener = new SubYuvImageListener(this);
    private CaptureCallback cameraStateListener = new CameraCaptureLogger(this);

    /**
     * The setup order matters: initFields creates the lists and sets dualMode before readIntent
     * reads it; initCameraIds sets cameraId before the views, the title and the sizes depend on
     * it; the preview view must exist before the controller is built; and the threads and sizes
     * must be ready before initImageReaders builds the readers and hands them to the controller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_arcsoft_calibration_test);
        initFields();
        readIntent();
        initCameraIds();
        initViews();
        updateTitle();
        initCameraController();
        // Runs after initCameraIds, so for a camera of type 8, 11 or 10 the configured sizes
        // replace any sizes taken from the intent.
        setSizesForCamera();
        initJni();
        startBackgroundThreads();
        initImageReaders();
        createDirectories();
    }

    /**
     * Picks the threshold set by camera type. If cameraId matches none of the three types, the
     * current limits stay in place, either the field defaults or those from an earlier camera.
     */
    private void applyThresholdsForCamera() {
        if (cameraId == Camera2Characteristics.findCameraIdByType(8)) {
            setThresholds(CalibrationConfig.rearMainSecondThresholds);
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(11)) {
            setThresholds(CalibrationConfig.rearMainThirdThresholds);
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(10)) {
            setThresholds(CalibrationConfig.frontMainSecondThresholds);
        }
    }

    /**
     * Titles are chosen on two axes, dual or per-camera and verification or calibration, giving
     * four possible titles.
     */
    private void updateTitle() {
        int titleResId;
        if (dualMode) {
            if (verificationMode) {
                titleResId = R.string.camera_verifacation_takepicture_title;
            } else {
                titleResId = R.string.camera_calibration_takepicture_title;
            }
        } else {
            if (verificationMode) {
                titleResId = R.string.camera_triple_verification_title;
            } else {
                titleResId = R.string.camera_triple_calibration_title;
            }
        }
        setTitle(titleResId);
        Logger.debug(TAG, "initTitle, IS_DUAL: " + dualMode + " Title: " + getTitle());
    }

    private void initViews() {
        initPreview();
        initRadioButtons();
        initShutterButton();
        configureRadioVisibility();
        initTipsView();
    }

    /**
     * Returns true only when focus was triggered and the last reported AF state is one of the two
     * locked states, whether focused or not. Any scanning or inactive state returns false.
     */
    final boolean isAfDone() {
        Logger.debug(TAG, "isAfTriggeredAndFocusDone, mAfTriggered: " + afTriggered + ", mAfState: " + afState);
        if (afTriggered) {
            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                return true;
            }
        }
        return false;
    }

    final boolean isFrontCamera() {
        return cameraId == Camera2Characteristics.getDualFrontCameraId();
    }

    /**
     * Tells whether a radio id belongs to the camera now selected. A cameraId matching none of the
     * three types always yields false.
     */
    final boolean isRadioForCurrentCamera(int checkedId) {
        boolean match = false;
        if (cameraId == Camera2Characteristics.findCameraIdByType(8)) {
            match = (checkedId == R.id.open_camera_arcsoft_rear_mw);
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(11)) {
            match = (checkedId == R.id.open_camera_arcsoft_rear_mt);
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(10)) {
            match = (checkedId == R.id.open_camera_arcsoft_front_mw);
        }
        return match;
    }

    /**
     * Reached when the native call returns nonzero, which is reported as a wrong test scene rather
     * than as an out-of-limit result.
     */
    private void handleCalibrationSceneResult() {
        if (verificationMode) {
            showWrongVerificationScene();
        } else {
            showWrongCalibrationScene();
        }
        markCameraResult(false);
    }

    /**
     * Reached only after the native call returned 0; the numeric checks then decide pass or fail.
     */
    private void dispatchResultCheck() {
        if (verificationMode) {
            handleVerificationResult(checkVerificationValues());
        } else {
            handleCalibrationResult(checkCalibrationValues());
        }
    }

    // Reads the stereo params saved by a previous calibration run into calibFileData.
    private boolean loadCalibrationData() {
        // The whole file is read in one call sized by available(). An empty file still counts as
        // loaded, with a zero-length array, because read on an empty buffer returns 0 rather than
        // -1. Any exception is printed and leaves the result false.
        File stereoFile = new File("/sdcard/dual_calibration/" + getStereoParamsFileName());
        boolean loaded = false;
        if (stereoFile.exists()) {
            FileInputStream stereoIn = null;
            try {
                stereoIn = new FileInputStream(stereoFile);
                byte[] data = new byte[stereoIn.available()];
                if (stereoIn.read(data) != -1) {
                    calibFileData = data;
                    loaded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stereoIn != null) {
                    try {
                        stereoIn.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Expects prepareBuffers to have run: wideSize, teleSize, calibData and calibResults must be
     * allocated, because later steps read calibResults and write calibData. Without a main or sub
     * file name for cameraId, it returns without calling onCheckResult.
     */
    final void runCalibrationAlgo() {
        if (arcSoftJni == null) {
            Logger.error(TAG, "runArcSoftCalibrationAlgo, CameraArcSoftJNI is null");
            return;
        }
        String mainFile = getMainFileName();
        String subFile = getSubFileName();
        if (mainFile == null || subFile == null) {
            Logger.error(TAG, "runArcSoftCalibrationAlgo, mainFileName or subFileName is null");
            return;
        }
        // Main and sub file names come from the current mode and camera. For example, in
        // per-camera mode the second rear camera uses RmtWide.yuv and RmtTele.yuv under the
        // calibration folder.
        arcSoftJni.setArcSoftParams("/sdcard/dual_calibration/" + mainFile, wideSize,
                "/sdcard/dual_calibration/" + subFile, teleSize, getCameraIndex());
        int ret = arcSoftJni.arcsoftCalibrationProcess(calibData, calibResults, declineSupport);
        onCheckResult(ret);
    }

    /**
     * Same flow as runCalibrationAlgo, but it reads from the verification folder and compares
     * against calibFileData, which takePicture loads before any capture in verification mode.
     */
    final void runVerificationAlgo() {
        if (arcSoftJni == null) {
            Logger.error(TAG, "runArcSoftVerificationAlgo, CameraArcSoftJNI is null");
            return;
        }
        String mainFile = getMainFileName();
        String subFile = getSubFileName();
        if (mainFile == null || subFile == null) {
            Logger.error(TAG, "runArcSoftVerificationAlgo, mainFileName or subFileName is null");
            return;
        }
        arcSoftJni.setArcSoftParams("/sdcard/dual_verification/" + mainFile, wideSize,
                "/sdcard/dual_verification/" + subFile, teleSize, getCameraIndex());
        int ret = arcSoftJni.arcsoftVerificationProcess(calibFileData, verificationResults, declineSupport);
        onCheckResult(ret);
    }

    /**
     * Writes two outputs, and a failure in the first skips the second. The stereo params file is
     * deleted and recreated so that it holds exactly calibData, and a copy goes to vendor storage.
     * The CSV file is then opened in append mode.
     */
    private boolean saveCalibrationData() {
        String fileName = getCalibrationResultName();
        String paramName = getStereoParamsFileName();
        if (fileName == null || paramName == null) {
            Logger.error(TAG, "saveCalData, calibrateResultFileName or stereoParamsFileName is null");
            return false;
        }
        File calibDir = new File("/sdcard/dual_calibration/" + fileName);
        File stereoDir = new File("/sdcard/dual_calibration/" + paramName);
        FileOutputStream stereoOut = null;
        try {
            if (stereoDir.exists()) {
                stereoDir.delete();
            }
            stereoDir.createNewFile();
            stereoOut = new FileOutputStream(stereoDir);
            stereoOut.write(calibData);
            stereoOut.flush();
            EngineerHalHelper.saveVendorFile("dual_calibration/" + paramName, calibData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stereoOut != null) {
                try {
                    stereoOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FileWriter csvOut = null;
        try {
            if (!calibDir.exists()) {
                calibDir.createNewFile();
            }
            csvOut = new FileWriter(calibDir, true);
            StringBuffer sb = new StringBuffer();
            String sn = ExternFunction.getSerialNo();
            // The local CSV gets only the serial number and result values as one row per run, with
            // no header. The vendor copy gets a header line plus this run's row.
            csvOut.append(sn + ",");
            sb.append("PCBSN, UNUSED, ROTATION_X, ROTATION_Y, ROTATION_Z, SHIFT_X, SHIFT_Y\n");
            sb.append(sn + ",");
            // One comma-terminated field per result entry, so the 26-entry array from
            // prepareBuffers gives 26 fields after the serial number.
            for (int i = 0; i < calibResults.length; i++) {
                csvOut.append(calibResults[i] + ",");
                sb.append(calibResults[i] + ",");
            }
            csvOut.append("\n");
            sb.append("\n");
            byte[] csvData = sb.toString().getBytes();
            EngineerHalHelper.saveVendorFile("dual_calibration/" + fileName, csvData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (csvOut != null) {
                try {
                    csvOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Copies one frame out of the reader as YUV_420_888 bytes, then rotates or mirrors the layout
     * and writes it to fileName. A missing image or empty data writes nothing.
     */
    final void saveImageData(ImageReader imageReader, String fileName, int rotation, int mirror) {
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            Logger.error(TAG, "saveImageData, image is null, so return");
            return;
        }
        byte[] data = CameraUtil.getYuvDataFromImage(image, ImageFormat.YUV_420_888);
        // The image is closed right after copying, which returns its buffer to the reader (created
        // with three buffers) before the slower conversion and file write.
        image.close();
        if (data == null || data.length == 0) {
            Logger.error(TAG, "saveImageData, YUV is null or length is 0, so return");
            return;
        }
        byte[] converted = CameraUtil.convertYuvLayout(data, rotation, mirror);
        CameraUtil.writeBytesToFile(fileName, converted);
    }

    /**
     * Appends this run's serial number and three error values to the local verification CSV. The
     * vendor copy, stored under the dual_calibration prefix, gets a header line plus the row.
     */
    private boolean saveVerificationData() {
        String fileName = getVerificationResultName();
        if (fileName == null) {
            Logger.error(TAG, "saveVerData, verificationResultFileName is null");
            return false;
        }
        File verDir = new File("/sdcard/dual_verification/" + fileName);
        FileWriter csvOut = null;
        try {
            if (!verDir.exists()) {
                verDir.createNewFile();
            }
            csvOut = new FileWriter(verDir, true);
            StringBuffer sb = new StringBuffer();
            String sn = ExternFunction.getSerialNo();
            csvOut.append(sn + ",");
            sb.append("PCBSN, AvgError, MaxError, ErrorRange\n");
            sb.append(sn + ",");
            for (int i = 0; i < verificationResults.length; i++) {
                csvOut.append(verificationResults[i] + ",");
                sb.append(verificationResults[i] + ",");
            }
            csvOut.append("\n");
            sb.append("\n");
            byte[] csvData = sb.toString().getBytes();
            EngineerHalHelper.saveVendorFile("dual_calibration/" + fileName, csvData);
            Logger.verbose(TAG, "saveVerData, success");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (csvOut != null) {
                try {
                    csvOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * With the autotest flag, message 1007 is posted after 1 s instead of any dialog. Otherwise
     * the success dialog or toast for the current mode is shown.
     */
    private void notifySwitchCamera() {
        Logger.debug(TAG, "sendMessage2SwitchCamear, mCameraId: " + cameraId + ", cali success");
        if (uiHandler != null && CameraConfig.getBoolean(
                "com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
            uiHandler.sendEmptyMessageDelayed(1007, 1000L);
        } else if (verificationMode) {
            showVerificationSuccess();
        } else {
            showCalibrationSuccess();
        }
    }

    /**
     * Index order is yaw, pitch and roll limits, then average, maximum and range error limits,
     * then the two second-tier error limits. A null array or one with fewer than 8 entries leaves
     * all eight values unchanged.
     */
    private void setThresholds(float[] thresholds) {
        if (thresholds != null && thresholds.length >= 8) {
            calibYawThreshold = thresholds[0];
            calibPitchThreshold = thresholds[1];
            calibRollThreshold = thresholds[2];
            avgErrMax = thresholds[3];
            maxErrMax = thresholds[4];
            errRangeMax = thresholds[5];
            arcAvgErrMax = thresholds[6];
            arcMaxErrMax = thresholds[7];
        } else {
            Logger.error(TAG, "setThresholds, thresholds is null");
        }
        Logger.debug(TAG, "setThresholds, CALIBRATION_YAW_THRESHOLD: " + calibYawThreshold
                + ", CALIBRATION_PITCH_THRESHOLD: " + calibPitchThreshold
                + ", CALIBRATION_ROLL_THRESHOLD: " + calibRollThreshold
                + ", VERIFICATION_AVG_ERR_THRESHOLD_MAX: " + avgErrMax
                + ", VERIFICATION_MAX_ERR_THRESHOLD_MAX: " + maxErrMax
                + ", VERIFICATION_ERR_RGE_THRESHOLD_MAX: " + errRangeMax
                + ", VERIFICATION_AVG_ERR_THRESHOLD_MAX_ARC: " + arcAvgErrMax
                + ", VERIFICATION_MAX_ERR_THRESHOLD_MAX_ARC: " + arcMaxErrMax);
    }

    /**
     * Each size string must be "WxH"; for example, "4000x3000" gives 4000 and 3000. A missing part
     * or a non-number throws.
     */
    private void parseSizes(String wideSize, String teleSize) {
        wideWidth = Integer.parseInt(wideSize.split("x")[0]);
        wideHeight = Integer.parseInt(wideSize.split("x")[1]);
        teleWidth = Integer.parseInt(teleSize.split("x")[0]);
        teleHeight = Integer.parseInt(teleSize.split("x")[1]);
    }

    private void showCalibrationFailed() {
        String title = getString(R.string.camera_calibrate_failed);
        String msg = getString(R.string.camera_reason_of_failed)
                + getString(R.string.camera_out_of_installation) + "\n";
        msg += "mYawValue (|x| < " + calibYawThreshold + ") : " + yawValue
                + "\nmPitchValue (|x| < " + calibPitchThreshold + ") : " + pitchValue
                + "\nmRollValue (|x| < " + calibRollThreshold + ") : " + rollValue
                + "\nmShiftX: " + shiftX + "\nmShiftY: " + shiftY + "\n";
        showDialog(title, msg);
    }

    private void showCalibrationFileMissing() {
        postDialog(
                getString(R.string.camera_calibration_file_not_exist),
                getString(R.string.camera_calibration_first_tip),
                new CalibrationTestExitListener(this));
    }

    private void showWrongCalibrationScene() {
        String title = getString(R.string.camera_calibrate_failed);
        String msg = getString(R.string.camera_wrong_calibration_scene_tip);
        showDialog(title, msg);
    }

    /**
     * Passes (returns 0) only when each of yaw, pitch and roll is nonzero and below its limit.
     * With limits of 3, yaw 1.2, pitch -0.5 and roll 0.8 pass. Yaw 0.0 or 3.0 fails. The shifts
     * and the index-25 value are only logged and shown.
     */
    private int checkCalibrationValues() {
        yawValue = calibResults[1];
        pitchValue = calibResults[2];
        rollValue = calibResults[3];
        shiftX = calibResults[4];
        shiftY = calibResults[5];
        shiftZ = calibResults[6];
        yAxisError = calibResults[25];
        Logger.debug(TAG, "checkCalResultValue, mYawValue: " + yawValue
                + ", mPitchValue: " + pitchValue + ", mRollValue: " + rollValue
                + ", mShiftX: " + shiftX + ", mShiftY: " + shiftY
                + ", mShiftZ: " + shiftZ + ", mYaxis_error: " + yAxisError);
        if (Math.abs(yawValue) > 0 && Math.abs(yawValue) < calibYawThreshold
                && Math.abs(pitchValue) > 0 && Math.abs(pitchValue) < calibPitchThreshold
                && Math.abs(rollValue) > 0 && Math.abs(rollValue) < calibRollThreshold) {
            return 0;
        }
        return 1;
    }

    private void showResultSaveFailed() {
        String title = getString(R.string.camera_calibrate_failed);
        String msg = getString(R.string.camera_result_saved_failed);
        showDialog(title, msg);
    }

    /**
     * Outside verification mode there is nothing to load and the result is true. In verification
     * mode, a failed load also shows the missing-file dialog.
     */
    private boolean checkCalibrationData() {
        boolean valid = true;
        if (verificationMode) {
            if (!loadCalibrationData()) {
                Logger.debug(TAG, "checkCalibrationData, It is not a verification mode or calibration data does not exist");
                valid = false;
                showCalibrationFileMissing();
            }
        }
        return valid;
    }

    /**
     * When volume-key capture is configured, the result appears as a toast instead of a dialog
     * that would need a tap.
     */
    private void showCalibrationSuccess() {
        String title = getString(R.string.camera_calibrate_success);
        String msg = getString(R.string.camera_result_saved_in)
                + "/mnt/vendor/persist/camera/dual_calibration/";
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.cal.volume.button.capture.support")) {
            postToast(title + " " + msg);
        } else {
            showDialog(title, msg);
        }
    }

    /**
     * The first call always allows capture. Later calls allow it when autotest is off or aeSettled
     * is 1. Otherwise capture is refused and message 1001 is rescheduled 3 s out; removing it
     * first keeps only one copy pending.
     */
    private boolean checkCaptureCondition() {
        Logger.debug(TAG, "checkCaptureCondition, mAfState: " + afState
                + ", mAECSettle: " + aeSettled + ", mbFristTakepic: " + firstTakePicture);
        boolean canCapture = false;
        if (firstTakePicture) {
            firstTakePicture = false;
            canCapture = true;
        } else if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
            canCapture = true;
        } else if (1 == aeSettled) {
            canCapture = true;
        } else if (uiHandler != null) {
            uiHandler.removeMessages(1001);
            uiHandler.sendEmptyMessageDelayed(1001, EXIT_TESTING_DELAY);
        }
        return canCapture;
    }

    private void showDialog(String title, String msg) {
        postDialog(title, msg, new TestResultListener(this));
    }

    /**
     * Cancels the message armed in startCapture, so a result that arrives prevents that delayed
     * message from firing.
     */
    private void onCheckResult(int ret) {
        uiHandler.removeMessages(1006);
        if (ret == 0) {
            dispatchResultCheck();
        } else {
            handleCalibrationSceneResult();
        }
        Logger.debug(TAG, "checkResult, ret: " + ret);
    }

    /**
     * Dialogs are posted to uiHandler rather than shown directly, so methods running on other
     * threads reach the handler's thread.
     */
    private void postDialog(String title, String msg, DialogInterface.OnClickListener clickedListener) {
        uiHandler.post(new TestDialogTask(this, title, msg, clickedListener));
    }

    /**
     * Passes (returns 0) if either tier holds. Tier one requires the average in (0, 8) and the
     * maximum in (0, 11), ignoring range. Tier two requires the average in (0, 32), the maximum in
     * (0, 42) and the range in (0, 12). For example, average 10, maximum 20 and range 5 fail tier
     * one but pass tier two. With range 12 they fail both.
     */
    private int checkVerificationValues() {
        avgError = verificationResults[0];
        maxError = verificationResults[1];
        errRange = verificationResults[2];
        Logger.debug(TAG, "checkVelResultValue, mAvgError: " + avgError
                + ", mMaxError: " + maxError + ", mErrRange: " + errRange);
        if ((avgError > avgErrMin && avgError < avgErrMax
                && maxError > maxErrMin && maxError < maxErrMax)
                || (avgError > arcAvgErrMin && avgError < arcAvgErrMax
                && maxError > arcMaxErrMin && maxError < arcMaxErrMax
                && errRange > errRangeMin && errRange < errRangeMax)) {
            return 0;
        }
        return 1;
    }

    private void postToast(String msg) {
        uiHandler.post(new TestToastTask(this, msg));
    }

    private void initRadioButtons() {
        typeSelector = (RadioGroup) findViewById(R.id.camera_arcsoft_type_selector);
        wideRadio = (RadioButton) findViewById(R.id.open_camera_arcsoft_rear_mw);
        teleRadio = (RadioButton) findViewById(R.id.open_camera_arcsoft_rear_mt);
        frontRadio = (RadioButton) findViewById(R.id.open_camera_arcsoft_front_mw);
        // The radio is checked before the listener is attached, so this initial selection does not
        // fire typeChangeListener.
        if (cameraId == Camera2Characteristics.findCameraIdByType(8)) {
            typeSelector.check(R.id.open_camera_arcsoft_rear_mw);
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(11)) {
            typeSelector.check(R.id.open_camera_arcsoft_rear_mt);
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(10)) {
            typeSelector.check(R.id.open_camera_arcsoft_front_mw);
        }
        typeSelector.setOnCheckedChangeListener(typeChangeListener);
        // In autotest mode the user cannot change cameras by tapping; cameras change only through
        // advanceToNextCamera.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.autotest.support")) {
            typeSelector.setClickable(false);
            wideRadio.setClickable(false);
            teleRadio.setClickable(false);
            frontRadio.setClickable(false);
        } else {
            typeSelector.setClickable(true);
            wideRadio.setClickable(true);
            teleRadio.setClickable(true);
            frontRadio.setClickable(true);
        }
    }

    private void showVerificationFailed() {
        String title = getString(R.string.camera_verificate_failed);
        String msg = getString(R.string.camera_reason_of_failed) + ": "
                + getString(R.string.camera_verificate_out_of_limit)
                + "\nmAvgError: " + avgError + ", mMaxError: " + maxError
                + ", mErrRange: " + errRange;
        showDialog(title, msg);
    }

    private void initShutterButton() {
        shutterButton = (ImageButton) findViewById(R.id.oplus_camera_cal_shutter_btn);
        shutterButton.setOnClickListener(shutterListener);
    }

    private void showWrongVerificationScene() {
        String title = getString(R.string.camera_verificate_failed);
        String msg = getString(R.string.camera_wrong_verification_scene_tip);
        showDialog(title, msg);
    }

    /**
     * A camera counts as passed only if its values are in range and both saves succeed. On the
     * last camera the success message is shown directly; earlier cameras go through
     * notifySwitchCamera.
     */
    private void handleCalibrationResult(int result) {
        if (result == 0) {
            if (saveCalibrationData()) {
                if (isLastCamera()) {
                    showCalibrationSuccess();
                } else {
                    notifySwitchCamera();
                }
                markCameraResult(true);
            } else {
                showResultSaveFailed();
                markCameraResult(false);
            }
        } else {
            showCalibrationFailed();
            markCameraResult(false);
        }
    }

    private void initPreview() {
        previewView = new EngineerCameraTextureView(this);
        FrameLayout layout = (FrameLayout) findViewById(R.id.preview_layout_id);
        ((EngineerCameraTextureView) previewView).setPreviewType(2);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());
        layout.addView(previewView);
    }

    private void showVerificationSaveFailed() {
        String title = getString(R.string.camera_verificate_failed);
        String msg = getString(R.string.camera_result_saved_failed);
        showDialog(title, msg);
    }

    /**
     * Mirrors handleCalibrationResult. On the last camera under a model test, onTestPassed
     * replaces the success message.
     */
    private void handleVerificationResult(int result) {
        if (result == 0) {
            if (saveVerificationData()) {
                if (isLastCamera()) {
                    if (modelTestMode) {
                        onTestPassed();
                    } else {
                        showVerificationSuccess();
                    }
                } else {
                    notifySwitchCamera();
                }
                markCameraResult(true);
            } else {
                showVerificationSaveFailed();
                markCameraResult(false);
            }
        } else {
            showVerificationFailed();
            markCameraResult(false);
        }
    }

    /**
     * An empty cameraIds, left when the intent named a specific camera, counts as the last camera.
     * The list is only filled when the intent id was 0 or missing.
     */
    private boolean isLastCamera() {
        if (cameraIds.isEmpty()) {
            return true;
        }
        int lastId = (int) cameraIds.get(cameraIds.size() - 1);
        return lastId == cameraId;
    }

    private void showVerificationSuccess() {
        String title = getString(R.string.camera_verificate_success);
        String msg = getString(R.string.camera_result_saved_in)
                + "/mnt/vendor/persist/camera/dual_calibration/\n"
                + "mAvgError: " + avgError + "\n" + "mMaxError: " + maxError + "\n"
                + "mErrRange: " + errRange;
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.cal.volume.button.capture.support")) {
            postToast(title + " " + msg);
        } else {
            showDialog(title, msg);
        }
    }

    /**
     * Builds one 100x100 metering box of weight 1 centred on the sensor's active array. For a
     * 4000x3000 array, cx is 2000 and cy is 1500, so the box starts at (1950, 1450). It returns
     * null without a controller or if the lookup throws.
     */
    final MeteringRectangle[] getAfRegion() {
        if (cameraController != null) {
            try {
                Rect rect = Camera2Characteristics.getSensorActiveArraySize(cameraId);
                int width = rect.width();
                int height = rect.height();
                int cx = width / 2;
                int cy = height / 2;
                int hsize = 100 / 2;
                MeteringRectangle[] regions = {
                        new MeteringRectangle(cx - hsize, cy - hsize, 100, 100, 1)
                };
                return regions;
            } catch (Exception e) {
                Logger.error(TAG, "getAFRegion, error: " + e);
            }
        }
        return null;
    }

    /**
     * A new thread is started for each capture; the reference is kept so onTimeout and
     * onBackPressed can interrupt it.
     */
    private void startAlgoThread() {
        Runnable task = new ModeRunnable(this);
        algoThread = new Thread(task);
        algoThread.start();
    }

    /**
     * Dual mode uses one shared file name; otherwise the name follows the camera. It returns null
     * for any other camera, which makes saveCalibrationData fail.
     */
    private String getCalibrationResultName() {
        if (dualMode) {
            return CalibrationConfig.calibrationResultFileName;
        }
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            return CalibrationConfig.rmwCalibrationResultFileName;
        }
        if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            return CalibrationConfig.rmtCalibrationResultFileName;
        }
        if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            return CalibrationConfig.fmwCalibrationResultFileName;
        }
        return null;
    }

    /**
     * Maps the camera to the index passed to the native library: 1, 2 or 3, and -1 for any other
     * camera. The second rear camera is checked first.
     */
    private int getCameraIndex() {
        if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            return 2;
        }
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            return 1;
        }
        if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            return 3;
        }
        return -1;
    }

    /**
     * The camera is closed before its id changes, so cameraId must already hold the next camera.
     * The close also drops the slot readers, so fresh ones are set for the camera that opens.
     */
    final void switchCamera() {
        if (cameraController != null) {
            cameraController.closeCamera();
            initImageReaders();
            cameraController.setCameraId(String.valueOf(cameraId));
            cameraController.resume();
            Logger.debug(TAG, "switchCamera, mCameraId : " + cameraId);
        }
    }

    /**
     * Returns the sub-camera YUV path of the current camera in the verification folder, or an
     * empty string when none matches. It does not look at dualMode.
     */
    private String getVerificationYuvPath() {
        String path = "";
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            path = DUAL_VERIFICATION_PATH + TELE_FILE_NAME;
        } else if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            path = DUAL_VERIFICATION_PATH + RMT_FILE_NAME;
        } else if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            path = DUAL_VERIFICATION_PATH + FMW_FILE_NAME;
        }
        return path;
    }

    /**
     * A single false entry fails the run. With an empty map the loop never runs and the result is
     * true.
     */
    final boolean allCamerasPassed() {
        boolean allPassed = true;
        Set<Integer> keys = cameraPassedMap.keySet();
        for (int key : keys) {
            if (!(boolean) cameraPassedMap.get(key)) {
                allPassed = false;
                break;
            }
        }
        return allPassed;
    }

    /**
     * Returns the main-camera YUV path of the current camera in the calibration folder, or an
     * empty string when none matches; createDirectories deletes this stale file.
     */
    private String getCalibrationYuvPath() {
        String path = "";
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            path = DUAL_CALIBRATION_PATH + WIDE_FILE_NAME;
        } else if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            path = DUAL_CALIBRATION_PATH + RMT_WIDE_FILE_NAME;
        } else if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            path = DUAL_CALIBRATION_PATH + FMW_WIDE_FILE_NAME;
        }
        return path;
    }

    private void initTipsView() {
        tipsView = (RotatableTextView) findViewById(R.id.tips_view_id);
        tipsView.setTextColor(Color.YELLOW);
    }

    /**
     * Names the YUV file for the main physical camera. getSubFileName follows the same
     * dual-or-per-camera rule, and both return null for an unknown camera, which stops
     * runCalibrationAlgo and runVerificationAlgo.
     */
    final String getMainFileName() {
        if (dualMode) {
            return MAIN_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            return WIDE_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            return RMT_WIDE_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            return FMW_WIDE_FILE_NAME;
        }
        return null;
    }

    /**
     * Only updates cameraId; an unknown radio id leaves it unchanged. It neither reopens the
     * camera nor changes sizes, so setSizesForCamera and switchCamera must run after it for the
     * new camera to be used.
     */
    final void selectCameraByRadio(int checkedId) {
        int cameraType;
        if (checkedId == R.id.open_camera_arcsoft_rear_mw) {
            cameraType = 8;
        } else if (checkedId == R.id.open_camera_arcsoft_rear_mt) {
            cameraType = 11;
        } else if (checkedId == R.id.open_camera_arcsoft_front_mw) {
            cameraType = 10;
        } else {
            return;
        }
        cameraId = Camera2Characteristics.findCameraIdByType(cameraType);
    }

    /**
     * The same per-camera name is used for writing in saveCalibrationData and for reading in
     * loadCalibrationData, so verification finds the file that calibration wrote for the same
     * camera.
     */
    private String getStereoParamsFileName() {
        if (dualMode) {
            return STEREO_PARAM_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            return RMW_STEREO_PARAM_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            return RMT_STEREO_PARAM_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            return FMW_STEREO_PARAM_FILE_NAME;
        }
        return null;
    }

    /**
     * In dual mode only the first radio remains, relabelled for the main/sub pair. Each config
     * flag can also hide its own radio.
     */
    private void configureRadioVisibility() {
        if (dualMode) {
            wideRadio.setText(R.string.camera_dual_calibration_selector_rear_main_sub);
            teleRadio.setVisibility(View.GONE);
            frontRadio.setVisibility(View.GONE);
        }
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.dualcam.calibrate.front.wide.support")) {
            frontRadio.setVisibility(View.GONE);
        }
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.dualcam.calibrate.rear.wide.support")) {
            wideRadio.setVisibility(View.GONE);
        }
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.dualcam.calibrate.rear.tele.support")) {
            teleRadio.setVisibility(View.GONE);
        }
    }

    final String getSubFileName() {
        if (dualMode) {
            return SUB_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            return TELE_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            return RMT_FILE_NAME;
        }
        if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            return FMW_FILE_NAME;
        }
        return null;
    }

    /**
     * Moves to the entry after cameraId. For list [2, 3, 4] and cameraId 3, index becomes 2 and
     * cameraId becomes 4. On the last entry nothing changes. An id not in the list gives indexOf
     * -1, so the first entry is chosen.
     */
    private void advanceToNextCamera() {
        int index = cameraIds.indexOf(cameraId);
        index++;
        if (index < cameraIds.size()) {
            cameraId = (int) cameraIds.get(index);
            Logger.debug(TAG,
                    "updateRadioView, mCameraId: " + cameraId + ", index:" + index + ", szie:" + cameraIds.size());
            // Checking the radio fires typeChangeListener, because it was attached in
            // initRadioButtons.
            RadioGroup group = typeSelector;
            if (cameraId == Camera2Characteristics.findCameraIdByType(8)) {
                group.check(R.id.open_camera_arcsoft_rear_mw);
            } else if (cameraId == Camera2Characteristics.findCameraIdByType(11)) {
                group.check(R.id.open_camera_arcsoft_rear_mt);
            } else if (cameraId == Camera2Characteristics.findCameraIdByType(10)) {
                group.check(R.id.open_camera_arcsoft_front_mw);
            }
        }
    }

    private String getVerificationResultName() {
        if (dualMode) {
            return CalibrationConfig.verificationResultFileName;
        }
        if (cameraId == Camera2Characteristics.getDualRearCameraId()) {
            return CalibrationConfig.rmwVerificationResultFileName;
        }
        if (cameraId == Camera2Characteristics.getSecondDualRearCameraId()) {
            return CalibrationConfig.rmtVerificationResultFileName;
        }
        if (cameraId == Camera2Characteristics.getDualFrontCameraId()) {
            return CalibrationConfig.fmwVerificationResultFileName;
        }
        return null;
    }

    /**
     * Ids not already in the map are ignored, so a run never adds new cameras to the final result.
     */
    private void markCameraResult(boolean passed) {
        if (cameraPassedMap != null && cameraPassedMap.containsKey(cameraId)) {
            cameraPassedMap.put(cameraId, passed);
        }
    }

    /**
     * Resets the flags and allocates the output buffers before the worker starts, so the native
     * calls find their arrays. Message 1006 is re-armed for 20 s and cancelled in onCheckResult.
     */
    final void startCapture() {
        if (uiHandler != null) {
            uiHandler.removeMessages(1004);
        }
        waitingResult = false;
        busy = false;
        prepareBuffers();
        uiHandler.removeMessages(1006);
        uiHandler.sendEmptyMessageDelayed(1006, 20000L);
        startAlgoThread();
    }

    final void onTimeout() {
        if (algoThread != null) {
            algoThread.interrupt();
            algoThread = null;
        }
        Toast.makeText(this, "TimeOut", Toast.LENGTH_SHORT).show();
    }

    /**
     * Advances cameraId to the next listed camera and schedules message 1001 3 s later. The
     * earlier copy is removed so only one is pending.
     */
    final void onCameraPassed() {
        Toast.makeText(this, R.string.test_suc, Toast.LENGTH_SHORT).show();
        advanceToNextCamera();
        if (uiHandler != null) {
            uiHandler.removeMessages(1001);
            uiHandler.sendEmptyMessageDelayed(1001, EXIT_TESTING_DELAY);
        }
    }

    /**
     * checkCaptureCondition runs first and clears firstTakePicture even if this method then
     * returns early. In verification mode the stored stereo params are loaded into calibFileData
     * before capture. If they are missing, nothing is captured.
     */
    final void takePicture() {
        if (cameraController != null && checkCaptureCondition()) {
            String picPath;
            if (verificationMode) {
                picPath = DUAL_VERIFICATION_PATH + VERI_PIC_NAME;
            } else {
                picPath = DUAL_CALIBRATION_PATH + CALI_PIC_NAME;
            }
            if (!checkCalibrationData()) {
                Logger.debug(TAG, "handleTakePicture, Calibration data does not exist");
                return;
            }
            cameraController.takePicture(picPath);
        }
    }

    final void setResultText() {
        if (verificationMode) {
            tipsView.setText(getString(R.string.camera_verification_result));
        } else {
            tipsView.setText(getString(R.string.camera_calibration_result));
        }
    }

    /**
     * dualMode needs both the calibration and the verification flag. Camera2Characteristics is
     * initialized here because every later camera id lookup depends on it.
     */
    private void initFields() {
        boolean calSupported = CameraConfig.getBoolean(
                "com.oplus.engineercamera.configure.arcsoft.dual.cal.support");
        boolean verSupported = CameraConfig.getBoolean(
                "com.oplus.engineercamera.configure.arcsoft.dual.ver.support");
        dualMode = calSupported && verSupported;
        Camera2Characteristics.initialize(this);
        dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        arcSoftJni = new CameraArcSoftCalibrationJNI();
        cameraIds = new ArrayList();
        cameraPassedMap = new HashMap();
    }

    /**
     * The chart string must hold three x-separated integers; for example, "12x9x1" gives row 12,
     * col 9 and ver 1. Fewer parts or non-numbers throw during onCreate.
     */
    private void initJni() {
        String params = CalibrationConfig.arcsoftChartParams;
        int row = Integer.parseInt(params.split("x")[0]);
        int col = Integer.parseInt(params.split("x")[1]);
        int ver = Integer.parseInt(params.split("x")[2]);
        if (arcSoftJni != null) {
            arcSoftJni.setArcSoftChartParams(row, col, ver);
        }
    }

    /**
     * Sizes are refreshed on every call because cameraId and the parsed sizes may have changed.
     * Calibration buffers are created once, when both are null, and reused on later runs.
     * Thresholds are reapplied for the current camera.
     */
    private void prepareBuffers() {
        if (wideSize == null) {
            wideSize = new int[2];
        }
        wideSize[0] = wideWidth;
        wideSize[1] = wideHeight;
        if (teleSize == null) {
            teleSize = new int[2];
        }
        teleSize[0] = teleWidth;
        teleSize[1] = teleHeight;
        if (verificationMode) {
            if (verificationResults == null) {
                verificationResults = new double[3];
            }
        } else if (calibData == null && calibResults == null) {
            calibData = new byte[2048];
            calibResults = new double[26];
        }
        applyThresholdsForCamera();
    }

    /**
     * Both threads must be running before initImageReaders, which attaches the reader listeners to
     * these handlers.
     */
    private void startBackgroundThreads() {
        Logger.debug(TAG, "startDualBackgroundThread");
        wideThread = new HandlerThread("CameraWideBackground");
        wideThread.start();
        wideHandler = new Handler(wideThread.getLooper());
        teleThread = new HandlerThread("CameraTeleBackground");
        teleThread.start();
        teleHandler = new Handler(teleThread.getLooper());
    }

    /**
     * A list of cameras to test is built only when the intent id is 0 or absent. The order (rear
     * wide, rear tele, front) sets the test sequence and decides which camera isLastCamera
     * reports. Any other id is used directly with an empty list, and the map holds only that id.
     */
    private void initCameraIds() {
        // Without the extra, the id is -1, so the configured list is built. If no flag is set, the
        // list stays empty and cameraId stays 0 or -1.
        Intent intent = getIntent();
        int initCamId = intent.getIntExtra("dual_camera_extra_id", -1);
        cameraId = initCamId;
        if (initCamId == 0 || -1 == initCamId) {
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dualcam.calibrate.rear.wide.support")) {
                int id = Camera2Characteristics.getDualRearCameraId();
                cameraIds.add(id);
                cameraPassedMap.put(id, false);
            }
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dualcam.calibrate.rear.tele.support")) {
                int id = Camera2Characteristics.getSecondDualRearCameraId();
                cameraIds.add(id);
                cameraPassedMap.put(id, false);
            }
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.dualcam.calibrate.front.wide.support")) {
                int id = Camera2Characteristics.getDualFrontCameraId();
                cameraIds.add(id);
                cameraPassedMap.put(id, false);
            }
            if (cameraIds.size() != 0) {
                cameraId = (int) cameraIds.get(0);
            }
            Logger.debug(TAG, "initCameraId, test cameraID size:" + cameraIds.size());
        } else {
            cameraPassedMap.put(initCamId, false);
        }
        // The size extra is "WxH,WxH", main first. For example, "4000x3000,1920x1080" gives a wide
        // size of 4000x3000 and a tele size of 1920x1080. setSizesForCamera may later replace
        // these.
        String dualCameraSize = intent.getStringExtra("dual_camera_extra_size");
        if (dualCameraSize != null) {
            Logger.info(TAG, "initCameraId, dualCameraSize: " + dualCameraSize);
            wideWidth = Integer.parseInt(dualCameraSize.split(",")[0].split("x")[0]);
            wideHeight = Integer.parseInt(dualCameraSize.split(",")[0].split("x")[1]);
            teleWidth = Integer.parseInt(dualCameraSize.split(",")[1].split("x")[0]);
            teleHeight = Integer.parseInt(dualCameraSize.split(",")[1].split("x")[1]);
        }
        Logger.info(TAG, "initCameraId, getDualRearCameraId: " + Camera2Characteristics.getDualRearCameraId()
                + ", getSecondDualRearCameraId: " + Camera2Characteristics.getSecondDualRearCameraId()
                + ", getDualFrontCameraId: " + Camera2Characteristics.getDualFrontCameraId());
    }

    private void initCameraController() {
        cameraController = new EngineerCameraManager(this, previewView, null, null, captureCallback);
        cameraController.setCameraEventListener(cameraStateListener);
        // Operation mode for dual, verification or calibration capture
        if (dualMode) {
            cameraController.setOperationMode(36865);
        } else if (verificationMode) {
            cameraController.setOperationMode(32804);
        } else {
            cameraController.setOperationMode(32802);
        }
        // When this flag is set it replaces whichever mode was chosen above.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.calibrate.force.operation.support")) {
            cameraController.setOperationMode(32785);
        }
    }

    /**
     * Chooses the main and sub capture sizes by camera type; the two rear types share the main
     * size. For any other camera it returns early and keeps the current sizes.
     */
    final void setSizesForCamera() {
        String mainSizeStr = "";
        String subSizeStr = "";
        if (cameraId == Camera2Characteristics.findCameraIdByType(8)) {
            mainSizeStr = CalibrationConfig.rearCalibrationSize;
            subSizeStr = CalibrationConfig.secondRearCalibrationSize;
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(11)) {
            mainSizeStr = CalibrationConfig.rearCalibrationSize;
            subSizeStr = CalibrationConfig.thirdRearCalibrationSize;
        } else if (cameraId == Camera2Characteristics.findCameraIdByType(10)) {
            mainSizeStr = CalibrationConfig.firstFrontCalibrationSize;
            subSizeStr = CalibrationConfig.secondFrontCalibrationSize;
        } else {
            return;
        }
        parseSizes(mainSizeStr, subSizeStr);
    }

    /**
     * This also runs on every onResume and camera switch, so fresh readers replace the old ones
     * before the camera resumes. The main physical id gets wideReader and the sub id gets teleReader.
     */
    final void initImageReaders() {
        if (wideReader != null) {
            wideReader.close();
        }
        if (teleReader != null) {
            teleReader.close();
        }
        // ImageReader.newInstance rejects a width or height below 1, so sizes from the intent or
        // the config must be set before this point. Each reader holds up to three images.
        wideReader = ImageReader.newInstance(wideWidth, wideHeight,
                ImageFormat.YUV_420_888, 3);
        wideReader.setOnImageAvailableListener(wideImageListener, wideHandler);
        teleReader = ImageReader.newInstance(teleWidth, teleHeight,
                ImageFormat.YUV_420_888, 3);
        teleReader.setOnImageAvailableListener(teleImageListener, teleHandler);
        String[] physicalIds = Camera2Characteristics.getPhysicalCameraIds(String.valueOf(cameraId));
        String mainId = Camera2Characteristics.getMainPhysicalId(physicalIds);
        String subId = Camera2Characteristics.getSubPhysicalId(physicalIds);
        cameraController.setSlotReaders(mainId, wideReader, subId, teleReader, null, null);
    }

    /**
     * The triple-camera key sets verification mode first; in dual mode the dual key replaces it.
     * The model-test flag decides whether onTestPassed or onTestFailed reports the result.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            verificationMode = intent.getBooleanExtra("triple_camera_verification", false);
            modelTestMode = intent.getBooleanExtra("model_test", false);
            if (dualMode) {
                verificationMode = intent.getBooleanExtra("dual_camera_verification", false);
            }
            Logger.info(TAG, "initIntent, mbInVerificationMode: " + verificationMode
                    + ", mbInModelTest: " + modelTestMode);
        }
    }

    /**
     * Creates both folders and deletes the current camera's leftover main calibration and sub
     * verification YUV files. When a path is empty, no file exists at it and nothing is deleted.
     */
    private void createDirectories() {
        File calDir = new File("/sdcard/dual_calibration/");
        if (!calDir.exists()) {
            calDir.mkdirs();
        }
        File verDir = new File("/sdcard/dual_verification/");
        if (!verDir.exists()) {
            verDir.mkdirs();
        }
        File calYuv = new File(getCalibrationYuvPath());
        if (calYuv.exists()) {
            calYuv.delete();
        }
        File verYuv = new File(getVerificationYuvPath());
        if (verYuv.exists()) {
            verYuv.delete();
        }
    }

    /**
     * quitSafely lets messages already queued on each looper finish before the thread ends. The
     * handlers are cleared together with their threads.
     */
    public void stopBackgroundThreads() {
        if (wideThread != null) {
            Logger.debug(TAG, "stopWideBackgroundThread");
            wideThread.quitSafely();
            wideThread = null;
            wideHandler = null;
        }
        if (teleThread != null) {
            Logger.debug(TAG, "stopTeleBackgroundThread");
            teleThread.quitSafely();
            teleThread = null;
            teleHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops a running algorithm thread before the activity closes.
        if (algoThread != null) {
            algoThread.interrupt();
            algoThread = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the background threads stop.
        super.onDestroy();
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        stopBackgroundThreads();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When volume-key capture is enabled, key-down events for the volume keys are consumed so
        // the system volume does not change; the action happens on key-up.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.cal.volume.button.capture.support")
                && (KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing either volume key or key code 319 sends message 1001 at once when volume-key
        // capture is enabled.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.arcsoft.dual.cal.volume.button.capture.support")
                && (319 == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode || KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)) {
            Logger.debug(TAG, "onKeyUp, mCameraId: " + cameraId + ", mbVerificationMode: " + verificationMode);
            uiHandler.sendEmptyMessage(1001);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The camera is paused first, then every pending message that could fire while the
        // activity is hidden is removed.
        if (cameraController != null) {
            cameraController.pause();
        }
        uiHandler.removeMessages(1004);
        uiHandler.removeMessages(1003);
        uiHandler.removeMessages(1006);
        uiHandler.removeMessages(1001);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume, mbVerificationMode: " + verificationMode);
        // Fresh readers are built for the current cameraId before it is set on the controller and
        // the camera resumes.
        if (cameraController != null) {
            initImageReaders();
            cameraController.setCameraId(String.valueOf(cameraId));
            cameraController.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Every stop reports a result and ends the activity: all cameras passed gives 1, otherwise
        // 3. A model test reports through onTestPassed or onTestFailed instead.
        super.onStop();
        if (allCamerasPassed()) {
            if (modelTestMode) {
                onTestPassed();
            } else {
                CameraUtil.saveSingleItemTestResultA(
                        getIntent(), TestItem.DUAL_CAMERA_VERIFICATION, 1);
                finish();
            }
        } else {
            if (modelTestMode) {
                onTestFailed();
            } else {
                CameraUtil.saveSingleItemTestResultA(
                        getIntent(), TestItem.DUAL_CAMERA_VERIFICATION, 3);
                finish();
            }
        }
    }
}
